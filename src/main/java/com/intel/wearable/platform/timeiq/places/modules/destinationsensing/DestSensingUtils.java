/*
 * Converts events and places into destination candidates. Events always become
 * MeetingDestinationCandidate, using the event id and a meeting window from the arrival time to
 * the arrival time plus the duration. Places become a plain DestinationCandidate of the type the
 * caller passes.
 */
package com.intel.wearable.platform.timeiq.places.modules.destinationsensing;

import com.intel.wearable.platform.timeiq.api.events.BeEvent;
import com.intel.wearable.platform.timeiq.api.events.CalendarEvent;
import com.intel.wearable.platform.timeiq.api.events.IEvent;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.common.utils.uuid.UUIDGenerator;

public class DestSensingUtils {

    /**
     * The name depends on the event class: a BeEvent uses the location address, a CalendarEvent
     * uses its location field when non-empty and otherwise the location name, and any other event
     * uses its subject. For example, an arrival of 1000 and a duration of 500 give a window from
     * 1000 to 1500.
     */
    public static DestinationCandidate EventToCandidate(final IEvent event){
        if (event instanceof BeEvent) {

            return new MeetingDestinationCandidate(event.getId(),
                    event.getLocation() != null ? event.getLocation().getAddress() : null, event.getArrivalTime(),
                    event.getArrivalTime() + event.getDuration(), event.getLocation());
        }else if (event instanceof CalendarEvent) {
            return new MeetingDestinationCandidate(event.getId(), ((CalendarEvent) event).getLocationField()!=null && !((CalendarEvent) event).getLocationField().isEmpty() ?
                    ((CalendarEvent) event).getLocationField() : (event.getLocation() != null ? event.getLocation().getName() : null),
                    event.getArrivalTime(),
                    event.getArrivalTime() + event.getDuration(),
                    event.getLocation());
        }else{
            return new MeetingDestinationCandidate(event.getId(), event.getLocation()==null && event.getSubject().isEmpty() ? "" : event.getSubject(),
                    event.getArrivalTime(),
                    event.getArrivalTime()+event.getDuration(),
                    event.getLocation());
        }
    }

    /**
     * Uses the place's own identifier when it has one and otherwise a newly generated id. Two
     * calls for the same place without an id therefore give candidates that are not equal.
     */
    public static DestinationCandidate PlaceToCandidate(final TSOPlace place, final DestinationCandidateType type){
        return (place.getPlaceId() != null) ? new DestinationCandidate(place.getPlaceId().getIdentifier(), place.getName(), place, type) :
                new DestinationCandidate(UUIDGenerator.getNewId(), place.getName(), place, type);
    }
}
