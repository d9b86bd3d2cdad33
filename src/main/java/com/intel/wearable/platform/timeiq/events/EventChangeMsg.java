/*
 * Carries one notification about events: a time-frame flag, an event type, a change type and a set
 * of per-event details (arrival time, location name, event id). Each constructor fills the scalar
 * fields and then adds to the same HashSet, using a single event's values, a collection of IEvent,
 * or an existing set of details. Because EventInfo compares all three of its fields, details that
 * agree in value collapse to one set entry, whichever constructor adds them.
 */
package com.intel.wearable.platform.timeiq.events;

import com.intel.wearable.platform.timeiq.api.events.IEvent;
import com.intel.wearable.platform.timeiq.api.events.TSOEventType;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class EventChangeMsg {
    /**
     * Boxed, so it can be null; getInTimeFrame returns it as it is.
     */
    private Boolean isInTimeFrame;
    private TSOEventType tsoEventType;
    private TSOEventChangeType tsoEventChangeType;
    /**
     * Created with the object, so it is never null, and each constructor adds to it rather than
     * replacing it.
     */
    private Set<EventInfo> eventsInfo = new HashSet<>();

    /**
     * Leaves the change type null and the detail set empty.
     */
    public EventChangeMsg(Boolean isInTimeFrame, TSOEventType tsoEventType) {
        this.isInTimeFrame = isInTimeFrame;
        this.tsoEventType = tsoEventType;
    }

    public EventChangeMsg(Boolean isInTimeFrame, TSOEventType tsoEventType, TSOEventChangeType tsoEventChangeType,
                          long arrivalTime, String locationName, String eventId) {
        this.isInTimeFrame = isInTimeFrame;
        this.tsoEventType = tsoEventType;
        this.tsoEventChangeType = tsoEventChangeType;
        eventsInfo.add(new EventInfo(arrivalTime, locationName, eventId));
    }

    public EventChangeMsg(Boolean isInTimeFrame, TSOEventType tsoEventType, TSOEventChangeType tsoEventChangeType,
                          Collection<IEvent> eventsArray) {
        this.isInTimeFrame = isInTimeFrame;
        this.tsoEventType = tsoEventType;
        this.tsoEventChangeType = tsoEventChangeType;
        // A null collection leaves the set empty; each event inside it must return a non-null
        // location, since its name is read directly.
        if (eventsArray != null) {
            for (IEvent event : eventsArray) {
                // Two events with the same arrival time, location name and id give equal EventInfo
                // objects, so the set keeps only one of them.
                eventsInfo.add(new EventInfo(event.getArrivalTime(), event.getLocation().getName(), event.getId()));
            }
        }
    }

    public EventChangeMsg(Boolean isInTimeFrame, TSOEventType tsoEventType, TSOEventChangeType tsoEventChangeType,
                          Set<EventInfo> info) {
        this.isInTimeFrame = isInTimeFrame;
        this.tsoEventType = tsoEventType;
        this.tsoEventChangeType = tsoEventChangeType;
        // Copies the given details into this message's own set, so later changes to the caller's
        // set do not reach it; a null set makes addAll throw NullPointerException.
        this.eventsInfo.addAll(info);
    }

    public Boolean getInTimeFrame() {
        return isInTimeFrame;
    }

    public TSOEventType getTsoEventType() {
        return tsoEventType;
    }

    public void setTsoEventType(TSOEventType tsoEventType) {
        this.tsoEventType = tsoEventType;
    }

    public TSOEventChangeType getTsoEventChangeType() {
        return tsoEventChangeType;
    }

    public void setTsoEventChangeType(TSOEventChangeType tsoEventChangeType) {
        this.tsoEventChangeType = tsoEventChangeType;
    }

    public void setInTimeFrame(Boolean inTimeFrame) {
        isInTimeFrame = inTimeFrame;
    }

    /**
     * Returns the message's own set, not a copy, so anything a caller adds or removes changes this
     * message.
     */
    public Set<EventInfo> getEventsInfo() {
        return eventsInfo;
    }

    /**
     * Value holder for one event; equality and hash cover all three fields so that it can serve as
     * a HashSet element.
     */
    public static class EventInfo {
        private long arrivalTime;
        private String locationName;
        private String eventId;

        public EventInfo(long arrivalTime, String locationName, String eventId) {
            this.arrivalTime = arrivalTime;
            this.locationName = locationName;
            this.eventId = eventId;
        }

        public long getArrivalTime() {
            return arrivalTime;
        }

        public void setArrivalTime(long arrivalTime) {
            this.arrivalTime = arrivalTime;
        }

        public String getLocationName() {
            return locationName;
        }

        public void setLocationName(String locationName) {
            this.locationName = locationName;
        }

        public String getEventId() {
            return eventId;
        }

        public void setEventId(String eventId) {
            this.eventId = eventId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            EventInfo eventInfo = (EventInfo) o;

            if (arrivalTime != eventInfo.arrivalTime) {
                return false;
            }
            // Null-safe comparison: two null location names count as equal, while a null and a
            // non-null one do not.
            if (locationName != null ? !locationName.equals(eventInfo.locationName) : eventInfo.locationName != null) {
                return false;
            }
            return eventId != null ? eventId.equals(eventInfo.eventId) : eventInfo.eventId == null;

        }

        @Override
        public int hashCode() {
            // Folds the 64-bit time into an int by XORing its high half into its low half, which
            // gives the same result as Long.hashCode; for example, 5 gives 5 and 2^32 gives 1.
            int result = (int) (arrivalTime ^ (arrivalTime >>> 32));
            // The 31 multiplier mixes the fields in order, and null fields contribute 0, matching
            // the null handling in equals.
            result = 31 * result + (locationName != null ? locationName.hashCode() : 0);
            result = 31 * result + (eventId != null ? eventId.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("EventInfo{");
            sb.append("arrivalTime=").append(arrivalTime);
            sb.append(", locationName='").append(locationName).append('\'');
            sb.append(", eventId='").append(eventId).append('\'');
            sb.append('}');
            return sb.toString();
        }
    }

    @Override
    public String toString() {
        // The detail set prints through its own toString, which lists each EventInfo in turn.
        final StringBuilder sb = new StringBuilder("EventChangeMsg{");
        sb.append("isInTimeFrame=").append(isInTimeFrame);
        sb.append(", tsoEventType=").append(tsoEventType);
        sb.append(", tsoEventChangeType=").append(tsoEventChangeType);
        sb.append(", eventsInfo=").append(eventsInfo);
        sb.append('}');
        return sb.toString();
    }
}
