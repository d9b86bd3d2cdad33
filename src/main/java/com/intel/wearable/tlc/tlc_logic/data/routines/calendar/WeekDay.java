/*
 * Seven constants, each with an ordinal one less than its Calendar day number.
 */
package com.intel.wearable.tlc.tlc_logic.data.routines.calendar;

/**
 * The days of the week in Calendar.DAY_OF_WEEK order (SUNDAY is 1): values()[dayOfWeek - 1].
 */
public enum WeekDay {
    SUNDAY,
    MONDAY,
    TUESDAY,
    WEDNESDAY,
    THURSDAY,
    FRIDAY,
    SATURDAY
}
