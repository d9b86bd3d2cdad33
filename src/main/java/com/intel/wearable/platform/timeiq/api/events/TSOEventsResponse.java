package com.intel.wearable.platform.timeiq.api.events;

import java.util.List;

/**
 * The events that an events engine query returns.
 */
public class TSOEventsResponse {

    private final List<IEvent> eventsList;

    public TSOEventsResponse(List<IEvent> eventsList) {
        this.eventsList = eventsList;
    }

    public List<IEvent> getEventsList() {
        return eventsList;
    }

    @Override
    public String toString() {
        return "TSOEventsResponse{" +
                "eventsList=" + eventsList +
                '}';
    }
}
