/*
 * Wraps a list of calendar events in one object; the list reference is stored and returned as
 * given, so changes made through either side are shared.
 */
package com.intel.wearable.platform.timeiq.insights.dataObjects;

import com.intel.wearable.platform.timeiq.api.events.CalendarEvent;

import java.util.List;

public class NoLocationMeetingsInsightDataItem {
    private List<CalendarEvent> events;

    public NoLocationMeetingsInsightDataItem(List<CalendarEvent> events) {
        this.events = events;
    }

    public List<CalendarEvent> getEvents() {
        return events;
    }
}
