package com.intel.wearable.platform.timeiq.events;

import java.util.Set;

/**
 * Event Sync listener, interface for receiving events which were changed in other device
 */

public interface IEventSyncListener {
    /**
     * Inform upper layer about new event
     *
     * @param event      A TSO format event object
     * @param changeType Change type like: delete, update etc
     */
    void onEventUpdate(ITSOEvent event, TSOEventChangeType changeType);

    /**
     * Inform upper layer about new event
     *
     * @param eventList  A list of TSO format event objects
     * @param changeType Change type like: delete, update etc
     */
    <T extends ITSOEvent> void onEventUpdate(Set<T> eventList, TSOEventChangeType changeType);

}
