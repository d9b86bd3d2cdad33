package com.intel.wearable.platform.timeiq.common.calendar;

/**
 * <i>CalendarMode</i> this enum will define the Modes in which calendars can work
 *
 */
public enum CalendarMode {
    /** Calendar is not activated in any way*/
    DEACTIVATED,
    /** Calendar will read information from the calendar but not write*/
    READ,
    /** Calendar will write information to  the calendar but not read*/
    WRITE,
    /** Calendar will write and read information to the calendar*/
    READ_WRITE;
}
