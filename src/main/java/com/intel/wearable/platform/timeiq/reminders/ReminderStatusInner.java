/*
 * Enumerates five internal reminder status values; their ordinals follow declaration order.
 */
package com.intel.wearable.platform.timeiq.reminders;

/**
 * reminder statuses
 */
public enum ReminderStatusInner {

    New,
    Registered,
    Triggered,
    Ended,
    Overdue

}
