/*
 * Checked exception thrown when a reminder fails a build check; it carries the failing
 * ReminderBuildExceptionType, whose name also becomes the exception message.
 */
package com.intel.wearable.platform.timeiq.api.reminders;

public class ReminderBuildException extends Exception {
    private ReminderBuildExceptionType m_reminderBuildExceptionType;
    public ReminderBuildException(ReminderBuildExceptionType reminderBuildExceptionType) {
        super(reminderBuildExceptionType.name());
        m_reminderBuildExceptionType = reminderBuildExceptionType;
    }

    public ReminderBuildExceptionType getReminderBuildExceptionType() {
        return m_reminderBuildExceptionType;
    }
}
