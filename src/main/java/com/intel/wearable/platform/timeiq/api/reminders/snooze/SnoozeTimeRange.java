/*
 * Named windows that a TimeRangeSnoozeOption carries; maps store them by name.
 */
package com.intel.wearable.platform.timeiq.api.reminders.snooze;

public enum SnoozeTimeRange {
    THIS_MORNING,
    TODAY,
    THIS_EVENING,
    THIS_NIGHT,
    TOMORROW_MORNING
}
