/*
 * Names five repetition patterns. RecurrenceDetails writes one to maps by name and reads it back
 * with valueOf.
 */
package com.intel.wearable.platform.timeiq.api.common.recurrence;

public enum RecurrenceType {
    DAILY,
    WEEKDAY,
    WEEKLY,
    MONTHLY,
    YEARLY
}
