package com.intel.wearable.platform.timeiq.reminders;

/**
 * types of reminder changes
 */
public enum ReminderChangeType {

    /**
     * The kinds of change carried by ReminderChangeMsg and recorded in audits.
     */
    ADDED,
    UPDATED,
    REMOVED,
    REMOVED_ALL

}
