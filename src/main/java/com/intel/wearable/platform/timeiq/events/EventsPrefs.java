/*
 * Names the preference keys for the events insert timeframe, in hours, and for notifications on
 * event start and end.
 */
package com.intel.wearable.platform.timeiq.events;

public class EventsPrefs {
    //timeframe in hours for events insert
    public static final String INT_EVENTS_MANAGER_INSERT_TIMEFRAME_HOURS = "EventsPrefs.INT_EVENTS_MANAGER_INSERT_TIMEFRAME_HOURS";
    public static final String NOTIFICATION_ON_START_END_EVENT = "EventsPrefs.NOTIFICATION_ON_START_END_EVENT";
}
