/*
 * Contract for turning either an event, or its place, possible places, location text, arrival
 * time, duration and transport, into TaskConstraints.
 */
package com.intel.wearable.platform.timeiq.sinc.constraints;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.TransportType;
import com.intel.wearable.platform.timeiq.api.events.IEvent;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;

import java.util.List;

public interface IEventConstraintsFactory {

    TaskConstraints createConstraints(IEvent event);

    /**
     * @param tsoPlace - the resolved location
     * @param locationString - the event location string
     */
    TaskConstraints createConstraints(TSOPlace tsoPlace, List<TSOPlace> possiblePlaces, String locationString, long arrivalTime, long duration, TransportType mot);

}
