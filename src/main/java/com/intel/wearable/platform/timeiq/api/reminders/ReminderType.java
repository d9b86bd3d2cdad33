/*
 * Kind of reminder; ReminderBuilderUtils maps each value to its builder class.
 */
package com.intel.wearable.platform.timeiq.api.reminders;

public enum ReminderType {

    CALL,
    NOTIFY,
    DO,
    REFERENCE
}
