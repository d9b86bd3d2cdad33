/*
 * Builds and serializes moments tied to calendar events, in one of two forms chosen by
 * EventMomentType: during a given event, which carries its id, or time-to-leave, which carries no
 * id. Instances come from the static factories, or from the public no-argument constructor
 * followed by initObjectFromMap. initObjectFromMap restores what objectToMap wrote under the
 * subType and eventId keys, on top of the base type entry. Equality and hashing combine the base
 * moment type with the subtype and the id.
 */
package com.intel.wearable.platform.timeiq.momentos.moments;

import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;

import java.util.Map;

/**
 * represent an eventId-based moment
 * 
 */
public class EventMoment extends Moment {

    private static final String SUB_TYPE = "subType";
    private static final String EVENT_ID = "eventId";

    /**
     * Set only by the factories or by initObjectFromMap; hashCode and objectToMap call methods on
     * it, so it must be set before either is used.
     */
    private EventMomentType subType;
    /**
     * Stays null for time-to-leave moments.
     */
    private String eventId;

    // for reflection
    public EventMoment() {
        super(MomentType.EVENT);
    }

    /**
     * create a moment that is active only during an event
     * @param eventId not null
     * @return an EventMoment
     */
    public static EventMoment during(String eventId) {
        if (eventId == null) {
            throw new IllegalArgumentException("eventId cannot be null");
        }
        final EventMoment eventMoment = new EventMoment();
        eventMoment.subType = EventMomentType.DURING_EVENT;
        eventMoment.eventId = eventId;
        return eventMoment;
    }
    /**
     * create a moment that is aligned to the time the user will need to travel to the next event
     * @return an EventMoment
     */
    public static EventMoment timeToLeave() {
        final EventMoment eventMoment = new EventMoment();
        eventMoment.subType = EventMomentType.TIME_TO_LEAVE;
        return eventMoment;
    }

    public EventMomentType getSubType() {
        return subType;
    }

    public String getEventId() {
        return eventId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        EventMoment that = (EventMoment) o;

        if (subType != that.subType) return false;
        // A null id equals only another null id, so any two time-to-leave moments compare equal.
        return eventId != null ? eventId.equals(that.eventId) : that.eventId == null;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + subType.hashCode();
        result = 31 * result + (eventId != null ? eventId.hashCode() : 0);
        return result;
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = super.objectToMap();
        // Stored as the enum name so MapConversionUtils.getEnum can read it back.
        map.put(SUB_TYPE, subType.name());
        map.put(EVENT_ID, eventId);

        return map;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        // A null map leaves the moment as it was.
        if (map != null) {
            super.initObjectFromMap(map);
            subType = MapConversionUtils.getEnum(map, SUB_TYPE, EventMomentType.class);
            eventId = (String) map.get(EVENT_ID);
        }
    }

    @Override
    public String toString() {
        return "EventMoment{" +
                "subType=" + subType +
                ", eventId='" + eventId + '\'' +
                "} " + super.toString();
    }
}
