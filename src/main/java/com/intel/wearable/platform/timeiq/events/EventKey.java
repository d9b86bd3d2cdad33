/*
 * Builds a comparison key from an IEvent's arrival time, duration, place, free-text calendar
 * location and subject, and defines equality over those values so that two events for the same
 * appointment match even when their places differ slightly. The constructor copies the values
 * once. The setters can overwrite them later, which changes the equals and hashCode results of a
 * key already held in a hash collection.
 */
package com.intel.wearable.platform.timeiq.events;

import com.intel.wearable.platform.timeiq.api.events.CalendarEvent;
import com.intel.wearable.platform.timeiq.api.events.IEvent;
import com.intel.wearable.platform.timeiq.api.events.TSOEventType;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.common.utils.geo.TSOCoordinateUtils;

/**
 * Used as a key for comparing events.
 *
 */
public class EventKey {

    private TSOPlace location;
    private long arrivalTime;
    private long duration;
    private String locationField;
    private String subject;

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public EventKey(IEvent event) {
        this.location = event.getLocation();
        this.arrivalTime = event.getArrivalTime();
        this.duration = event.getDuration();

        // A free-text location is kept only for calendar events that have no place. The cast is
        // guarded by the CALENDAR type check, and in every other case locationField stays null.
        if ((location == null) && event.getEventType().equals(TSOEventType.CALENDAR)) {
            CalendarEvent calEvent = (CalendarEvent) event;
            this.locationField = calEvent.getLocationField();
        }

        // subjects containing "Be at " are ignored when matching
        if (event.getSubject() != null && event.getSubject().contains("Be at ")) {
            // A null subject makes equals skip the subject comparison when this key is the
            // receiver.
            this.subject = null;
        } else {
            this.subject = event.getSubject();
        }

    }

    public String getLocationField() {
        return locationField;
    }

    public void setLocationField(String locationField) {
        this.locationField = locationField;
    }

    public TSOPlace getLocation() {
        return this.location;
    }

    public void setLocation(TSOPlace location) {
        this.location = location;
    }

    public long getArrivalTime() {
        return this.arrivalTime;
    }

    public void setArrivalTime(long arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public long getDuration() {
        return this.duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        EventKey eventExt = (EventKey) obj;

        // Arrival time and duration must be identical, and locationField must be equal or null on
        // both sides. Subject counts only when this key has one. A non-null location must pass
        // isSamePlace, while a null location requires the other key's location to be null too.
        return ((this.arrivalTime == eventExt.arrivalTime) && (this.duration == eventExt.duration)
                && ((this.locationField == null) || (this.locationField.equals(eventExt.locationField)))
                && ((this.subject == null) || (this.subject.equals(eventExt.subject)))
                && (locationField != null ?
                locationField.equals(eventExt.locationField) :
                eventExt.locationField == null)

                && (location != null ?
                isSamePlace(location, eventExt.location) :
                eventExt.location == null)
        );
    }

    /**
     * Two places match when their names are equal (both null counts as equal) and their
     * coordinates lie less than 1000 metres apart by haversine distance. For example, the same
     * name at 800 m matches, but at 1200 m it does not. A null l2 never matches.
     */
    private boolean isSamePlace(TSOPlace l1, TSOPlace l2) {
        boolean isSamePlace = true;

        if (l2 != null) {
            //check name
            final boolean isSameName = l1.getName() != null ?
                    l1.getName().equals(l2.getName())
                    : l2.getName() == null;

            if (isSameName) {
                final double distance = TSOCoordinateUtils.getHaversineDistanceInMeters(l1.getCoordinate(), l2.getCoordinate());
                isSamePlace = distance < 1000;
            } else {
                isSamePlace = false;
            }
        } else {
            isSamePlace = false;
        }

        return isSamePlace;
    }

    @Override
    public int hashCode() {
        // Hashes only arrival time, duration and locationField, since equals requires all three to
        // match exactly. Location and subject are left out because their comparison is approximate
        // or one-sided.
        int result = 31 + (int) (arrivalTime ^ (arrivalTime >>> 32));
        result = 31 * result + (int) (duration ^ (duration >>> 32));
        result = 31 * result + (locationField != null ? locationField.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("EventKey{");
        sb.append("location=").append(location);
        sb.append(", arrivalTime=").append(arrivalTime);
        sb.append(", duration=").append(duration);
        sb.append(", locationField='").append(locationField).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
