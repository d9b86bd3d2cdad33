/*
 * Builds TaskConstraints for an event from its place, arrival time, duration and preferred
 * transport. The event overload chooses the place data according to the event type. It fills in a
 * default transport from SDK preferences when the event has none, then passes everything to the
 * six-argument overload, which creates the place, time and movement constraints.
 */
package com.intel.wearable.platform.timeiq.sinc.constraints;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.TransportType;
import com.intel.wearable.platform.timeiq.api.events.CalendarEvent;
import com.intel.wearable.platform.timeiq.api.events.IEvent;
import com.intel.wearable.platform.timeiq.api.events.TSOEventType;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.resolver.LocationType;
import com.intel.wearable.platform.timeiq.api.resolver.ResolvedLocation;
import com.intel.wearable.platform.timeiq.api.resolver.ResolvedLocationsResponse;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.preferences.ISdkDefaultPrefs;
import com.intel.wearable.platform.timeiq.events.EventsUtils;
import com.intel.wearable.platform.timeiq.route.RouteUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EventConstarintsFactory implements IEventConstraintsFactory {

    /**
     * Read only when an event has no preferred transport, to get the default.
     */
    private ISdkDefaultPrefs sdkDefaultPrefs;

    public EventConstarintsFactory() {
        // Resolves the preferences from the shared ClassFactory; the other constructor takes them
        // directly.
        this(ClassFactory.getInstance().resolve(ISdkDefaultPrefs.class));
    }

    public EventConstarintsFactory(ISdkDefaultPrefs sdkDefaultPrefs) {
        this.sdkDefaultPrefs = sdkDefaultPrefs;
    }

    @Override
    public TaskConstraints createConstraints(TSOPlace principalPlace, List<TSOPlace> possiblePlaces, String locationString, long arrivalTime, long duration,TransportType transportType) {
        PlaceConstraint placeConstraint = null;

        // A principal place wins, and possiblePlaces and locationString are then dropped, since
        // the one-argument PlaceConstraint keeps an empty list and no location string. With no
        // principal place, no possible places and a null or empty string, the place constraint
        // stays null.
        if (principalPlace != null) {
            placeConstraint = new PlaceConstraint(principalPlace);
        }
        else if (possiblePlaces != null && !possiblePlaces.isEmpty() || locationString != null && !locationString.isEmpty()) {
            //in case principal place doesn't exist the constraint holds the possible places and the location string
            placeConstraint = new PlaceConstraint(null, TransitionType.STAY, possiblePlaces, locationString);
        }

        // An arrivalTime of TimeConstraint.UNDEFINED_TIME gives a constraint with no start.
        TimeConstraint timeConstraint = new TimeConstraint(arrivalTime, duration);
        // Every result allows being stationary and walking, whatever the transport type.
        Set<MotConstraint> motConstraints = new HashSet<MotConstraint>();
        motConstraints.add(new MotConstraint(MotType.STATIONARY));
        motConstraints.add(new MotConstraint(MotType.WALK));

        MotConstraint motConstraint = null;
        // A null transport type, or one other than CAR, WALK and PUBLIC, leaves the transport
        // constraint null.
        if (transportType != null) {
            switch (transportType) {
                case CAR:
                    motConstraint = new MotConstraint(MotType.CAR);
                    break;
                case WALK:
                    motConstraint = new MotConstraint(MotType.WALK);
                    break;
                case PUBLIC:
                    motConstraint = new MotConstraint(MotType.PUBLIC_TRANSPORT);
                    break;
            }
        }

        return new TaskConstraints(placeConstraint, timeConstraint, motConstraints, motConstraint);
    }

    @Override
    public TaskConstraints createConstraints(IEvent event) {
        String locationString = null;
        List<TSOPlace> possiblePlaces = new ArrayList<>();
        TSOPlace principalPlace = null;
        // Calendar events are split into located events and online or phone events; any other
        // event type just uses its own location.
        if (event.getEventType() == TSOEventType.CALENDAR){
            CalendarEvent calendarEvent = (CalendarEvent) event;
            boolean isNonGeoEvent = EventsUtils.isDefiniteLocationType(calendarEvent, LocationType.ONLINE) || EventsUtils.isDefiniteLocationType(calendarEvent, LocationType.PHONE);
            if (!isNonGeoEvent) {
                ResolvedLocationsResponse locationResponse = calendarEvent.getResolvedLocationsResponse();

                if (locationResponse != null) {
                    List<ResolvedLocation> definiteResolvedLocations = locationResponse.getDefiniteResults();
                    List<ResolvedLocation> plausibleResolvedLocations = locationResponse.getPlausibleResults();

                    // Definite results are added before plausible ones, but the list only reaches
                    // the constraint when the event has no principal location.
                    possiblePlaces.addAll(extractPlaces(definiteResolvedLocations));
                    possiblePlaces.addAll(extractPlaces(plausibleResolvedLocations));
                }
                locationString = calendarEvent.getLocationField();
                principalPlace = calendarEvent.getLocation();
            } else if (calendarEvent.getLocation() != null) {
                //a non geo event is used only when it has a location
                locationString = calendarEvent.getLocationField();
                principalPlace = calendarEvent.getLocation();
            }

        }
        else { /* GeoEvent */
            principalPlace = event.getLocation();
        }

        // The event's own transport takes precedence over the preference default.
        TransportType transportType = event.getPreferredTransportType() != null ? event.getPreferredTransportType() : RouteUtils.getDefaultPreferredMot(sdkDefaultPrefs);
        return createConstraints(principalPlace, possiblePlaces, locationString, event.getArrivalTime(), event.getDuration(),transportType);
    }

    /**
     * Returns a new list of the non-null places from the given resolved locations, in their order;
     * a null list gives an empty one.
     */
    List<TSOPlace> extractPlaces(List<ResolvedLocation> plausibleResolvedLocations) {
        List<TSOPlace> places = new ArrayList<>();
        if (plausibleResolvedLocations != null){
            for (ResolvedLocation resolvedLocation : plausibleResolvedLocations) {
                if (resolvedLocation.getTsoPlace() != null){
                    places.add(resolvedLocation.getTsoPlace());
                }
            }
        }
        return places;
    }


}
