/*
 * Event task for calendar events, narrowing getEvent to CalendarEvent and flagging online or phone
 * meetings.
 */
package com.intel.wearable.platform.timeiq.api.timeline;

import com.intel.wearable.platform.timeiq.api.events.CalendarEvent;

public interface ICalendarEventTask extends IEventTask {
    CalendarEvent getEvent();

    boolean isOnlineMeeting();

    boolean isPhoneMeeting();


}
