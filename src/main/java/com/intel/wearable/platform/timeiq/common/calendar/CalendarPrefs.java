package com.intel.wearable.platform.timeiq.common.calendar;

/**
 * These keys name entries in IUserPrefs. Renaming a value orphans data already stored under the
 * old key. WRITE_CALENDAR holds one id, or "" for none. READ_CALENDARS_LIST holds a string array
 * of ids.
 */
public final class CalendarPrefs {
    /**
     *  The information regarding whether to display calendar change notification, i.e. toast.
     */
    public static final String SHOW_EVENT_CHANGED_NOTIFICATION = "CalendarPrefs.SHOW_EVENT_CHANGED_NOTIFICATION";


    /////////// used by CalendarDetailsProviderModule ///////

    /**  the calendarId of the calendar to which writes should happen**/
    public static final String WRITE_CALENDAR = "CalendarPrefs.WRITE_CALENDAR";
    /**  list of calendar ids we want to read from**/
    public static final String READ_CALENDARS_LIST = "CalendarPrefs.READ_CALENDARS_LIST";

}
