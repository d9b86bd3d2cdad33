/*
 * Groups events that describe one occurrence under different event types and presents the group as
 * a single ITSOEvent. The event given to the constructor is the reference: it is the first member,
 * and most ITSOEvent getters forward to it. add accepts a new member only when it matches every
 * current member on id, arrival time, duration and location while differing in type, so members
 * added this way never repeat a type. getEventType and the last-update accessors throw
 * UnsupportedOperationException, so type and update time must be read from the individual members.
 */
package com.intel.wearable.platform.timeiq.events;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.TransportType;
import com.intel.wearable.platform.timeiq.api.events.EventSource;
import com.intel.wearable.platform.timeiq.api.events.TSOEventType;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TSOCompositeEvent implements ITSOEvent {

    /**
     * Fixed at construction; it stays the source of the forwarded getters even after remove takes
     * it out of the events list.
     */
    private final ITSOEvent refEvent;
    private List<ITSOEvent> events;

    public TSOCompositeEvent(ITSOEvent compositeEvent) {
        this.refEvent = compositeEvent;
        this.events = new ArrayList<>();
        this.events.add(compositeEvent);
    }

    /**
     * Returns false for null, or when any member fails the match, and then leaves the list
     * unchanged. For example, a second event of the reference's type is rejected because the types
     * must differ.
     */
    public boolean add(ITSOEvent event) {
        if (event != null) {
            for (ITSOEvent e : events) {
                if (!isSameEventButDifferentType(event, e)) {
                    return false;
                }
            }
            events.add(event);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Runs the same test as add without adding. The loop visits every member, but && stops calling
     * the check after the first failure. The candidate is the second argument here and the first
     * in add, which matters because only the first argument's coordinate is tested for null.
     */
    public boolean canAddEvent(ITSOEvent event) {
        boolean result = true;
        for(ITSOEvent eventListItem :events){
            result = result && isSameEventButDifferentType(eventListItem, event);
        }
        return result;
    }

    public List<ITSOEvent> getEvents() {
        // Returns the live list, so callers who change it skip the checks in add.
        return events;
    }

    public ITSOEvent getRefEvent() {
        return refEvent;
    }

    /**
     * True once remove has taken out every member; the constructor starts the list with one.
     */
    public boolean isEmpty() {
        return events.isEmpty();
    }

    /**
     * Acts only when eventId equals the reference id, then removes the first member whose type
     * matches, at most one per call. For example, remove(refId, CALENDAR) on a group holding a
     * CALENDAR member drops it and returns true, while any other id returns false.
     */
    public boolean remove(String eventId, TSOEventType eventType) {
        if (refEvent.getEventId().equals(eventId)){
            for (Iterator<ITSOEvent> iter = events.iterator(); iter.hasNext(); ) {
                if (iter.next().getEventType().equals(eventType)){
                    iter.remove();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Types must differ while arrival time, duration and id match, and the ids may both be null.
     * The two middle location clauses together require both places to be null or both non-null.
     * The last clause then accepts equal addresses, equal names, a null first coordinate or equal
     * coordinates. For example, two events with id e1, arrival 1000, duration 60000, different
     * types and places with the same address match.
     */
    private boolean isSameEventButDifferentType(ITSOEvent event1, ITSOEvent event2){
        String event1Id = event1.getEventId();
        String event2Id = event2.getEventId();
        TSOPlace event1Location = event1.getLocation();
        TSOPlace event2Location = event2.getLocation();
        boolean sameEventButDifferentType;

        sameEventButDifferentType = (event1.getEventType() != event2.getEventType()) &&
                (event1.getArrivalTime() == event2.getArrivalTime()) &&
                (event1.getDuration() == event2.getDuration()) &&
                (event1Id == null ? event2Id == null : event1Id.equals(event2Id)) &&
                (event1Location == null || event2Location != null) &&
                (event1Location != null || event2Location == null) &&
                (event1Location == null || event2Location == null ||
                        event1Location.getAddress().equals(event2Location.getAddress())||
                            event1Location.getName().equals(event2Location.getName())||
                                event1Location.getCoordinate() == null || event1Location.getCoordinate().equals(event2Location.getCoordinate()));

        return sameEventButDifferentType;
    }

    @Override
    public TSOEventAttendanceType getAttendanceType() {
        return refEvent.getAttendanceType();
    }

    @Override
    public String getEventId() {
        return refEvent.getEventId();
    }

    @Override
    public TSOPlace getLocation() {
        return refEvent.getLocation();
    }

    @Override
    public long getArrivalTime() {
        return refEvent.getArrivalTime();
    }

    @Override
    public TSOEventType getEventType() {
        throw new UnsupportedOperationException();
    }

    @Override
    public long getDuration() {
        return refEvent.getDuration();
    }

    @Override
    public boolean isAllDayEvent() {
        return refEvent.isAllDayEvent();
    }

    @Override
    public long getEndTime() {
        return refEvent.getEndTime();
    }

    @Override
    public long getLastUpdateTime() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setLastUpdateTime(long lastUpdateTime) {
        throw new UnsupportedOperationException();
    }

    @Override
    public long getGeneralAlarmTime() {
        return refEvent.getGeneralAlarmTime();
    }

    @Override
    public String getCalendarId() {
        return refEvent.getCalendarId();
    }

    @Override
    public String getSubject() {
        return refEvent.getSubject();
    }

    @Override
    public String getDescription() {
        return refEvent.getDescription();
    }

    @Override
    public long getReminderTimeBeforeTTL() {
        return refEvent.getReminderTimeBeforeTTL();
    }

    @Override
    public boolean isDisableTTLAlerts() {
        return refEvent.isDisableTTLAlerts();
    }

    @Override
    public boolean isDisableGeneralReminderAlerts() {
        return refEvent.isDisableGeneralReminderAlerts();
    }

    @Override
    public boolean isAlertOnEventStart() {
        return refEvent.isAlertOnEventStart();
    }

    @Override
    public boolean isAlertOnEventEnd() {
        return refEvent.isAlertOnEventEnd();
    }

    @Override
    public TransportType getPreferredTransportType() {
        return refEvent.getPreferredTransportType();
    }

    @Override
    public String getTag() {
        return refEvent.getTag();
    }

    @Override
    public String getTimeZone() {
        return refEvent.getTimeZone();
    }

    @Override
    public EventSource getEventSource() {
        return refEvent.getEventSource();
    }

    /**
     * Fixed at false, as is isOnlineMeeting, so isRealWorldMeeting always returns true for a group
     * whatever its members are.
     */
    @Override
    public boolean isPhoneMeeting() {
        return false;
    }

    @Override
    public boolean isOnlineMeeting() {
        return false;
    }

    @Override
    public boolean isRealWorldMeeting() {
        return !isPhoneMeeting() && !isOnlineMeeting();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("TSOCompositeEvent{");
        sb.append("refEvent : ").append(refEvent);
        sb.append("events : ").append(events);
        sb.append("}");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact class and compares members in list order, so the same events added in
        // a different order make unequal groups.
        if (o == null || getClass() != o.getClass()) return false;

        TSOCompositeEvent that = (TSOCompositeEvent) o;

        return (refEvent != null ? refEvent.equals(that.refEvent) : that.refEvent == null) && events.equals(that.events);
    }

    @Override
    public int hashCode() {
        // Built from the reference event and the ordered member list, the same parts equals uses.
        int result = refEvent != null ? refEvent.hashCode() : 0;
        result = 31 * result + events.hashCode();
        return result;
    }
}
