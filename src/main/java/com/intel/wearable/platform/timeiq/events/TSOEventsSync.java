/*
 * Passes event changes between event types: a BE event marked for adding to the calendar notifies
 * the listener registered for CALENDAR, and a calendar event marked as coming from BE notifies the
 * listener registered for BE. The routing table is static and shared, while listeners are stored
 * per instance.
 */
package com.intel.wearable.platform.timeiq.events;

import com.intel.wearable.platform.timeiq.api.events.TSOEventType;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TSOEventsSync {

    private static final String TAG = TSOEventsSync.class.getSimpleName();
    public static final String BE_IN_CALENDAR = "BE_IN_CALENDAR";
    public static final String CALENDAR_FROM_BE = "CALENDAR_FROM_BE";

    // following map contains key as the type of the event e.g. BE_IN_CALENDAR, and the value will be list of the
    // types to be notified e.g. CALENDAR
    private static Map<String, List<TSOEventType>> updateRelations;

    /**
     * Holds one listener per event type. Registering again for the same type replaces the earlier
     * listener.
     */
    private Map<TSOEventType, IEventSyncListener> listenersMap;

    static {
        updateRelations = new HashMap<>();

        updateRelations.put(BE_IN_CALENDAR, Arrays.asList(TSOEventType.CALENDAR));
        updateRelations.put(CALENDAR_FROM_BE, Arrays.asList(TSOEventType.BE));
    }

    public TSOEventsSync() {
        this.listenersMap = new HashMap<>();
    }

    public void registerForNotifications(TSOEventType eventType, IEventSyncListener listener) {
        listenersMap.put(eventType, listener);
    }

    /**
     * Wraps the single event in a set so it goes through the same routing path.
     */
    public void notifyChange(ITSOEvent event, TSOEventChangeType changeType) {
        Set<ITSOEvent> events = new HashSet<>();
        events.add(event);
        notifyChange(events, changeType);
    }

    public <T extends ITSOEvent> void notifyChange(Set<T> events, TSOEventChangeType changeType) {
        if ((events == null) || events.isEmpty()) {
            return;
        }

        // Routing is decided by whichever element the set's iterator yields first, and the whole
        // set then goes to that element's targets.
        final String syncType = getSyncType(events.iterator().next());

        if (syncType == null) {
            return;
        }

        List<TSOEventType> updateList = updateRelations.get(syncType);
        if ((updateList == null) || updateList.isEmpty()) {
            return;
        }

        // Event types with no registered listener are skipped without any error.
        for (TSOEventType updateType : updateList) {
            IEventSyncListener listener = listenersMap.get(updateType);
            if (null != listener) {
                listener.onEventUpdate(events, changeType);
            }
        }
    }

    /**
     * Returns null for events that are not flagged, and for types other than BE and CALENDAR.
     */
    private String getSyncType(ITSOEvent event) {
        String res = null;
        TSOEventType eventType = event.getEventType();
        switch (eventType) {
            case BE:
                // Assumes a BE-typed event is a TSOBeEvent. Any other class throws
                // ClassCastException.
                if (((TSOBeEvent) event).isAddToCalendar()) {
                    res = BE_IN_CALENDAR;
                }
                break;

            case CALENDAR:
                if (((TSOCalendarEvent) event).isFromBe()) {
                    res = CALENDAR_FROM_BE;
                }
                break;

        }

        return res;
    }
}
