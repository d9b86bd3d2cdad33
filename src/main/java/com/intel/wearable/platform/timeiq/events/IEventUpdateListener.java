package com.intel.wearable.platform.timeiq.events;

import com.intel.wearable.platform.timeiq.api.events.TriggeredEventType;
import com.intel.wearable.platform.timeiq.api.route.IRouteData;

/**
 * Event update listener, interface for important events change
 */

public interface IEventUpdateListener {

    /**
     * Inside the method we have enriched event with location and TTL
     *
     * @param tsoEvent             A TSO format event object
     * @param triggeredEventTypeKey - event type, deciding what kind of 'enrichment' we do
     * @param destinationRouteData - event enriched data (i.e. location, TTL)
     */
    void onTriggeredEvent(ITSOEvent tsoEvent, TriggeredEventType triggeredEventTypeKey, IRouteData destinationRouteData);

}
