/*
 * Lifecycle state of a reminder; a new builder starts at NA.
 */
package com.intel.wearable.platform.timeiq.api.reminders;

public enum ReminderStatus {
    NA,
    ACTIVE,
    TRIGGERED,
    DONE,
    DISMISSED,
		OVERDUE
}
