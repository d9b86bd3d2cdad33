/*
 * Task wrapping a reminder, giving its reminder type and whether it is one instance of a recurring
 * reminder.
 */
package com.intel.wearable.platform.timeiq.api.timeline;

import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderType;

public interface IReminderTask extends ITask {
    IReminder getReminder();

    boolean isRecurrentInstance();

    ReminderType getReminderType();
}
