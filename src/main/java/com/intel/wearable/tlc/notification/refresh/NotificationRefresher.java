/*
 * Decides after each action on an event whether its notification stays. It asks the events engine
 * for the event's current action type and removes the notification from the store when the lookup
 * fails or the type is anything other than TRIGGERED. The no-argument constructor takes both
 * collaborators from the class factory.
 */
package com.intel.wearable.tlc.notification.refresh;

import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.events.EventActionType;
import com.intel.wearable.platform.timeiq.api.events.IEventsEngine;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.tlc.tlc_logic.store.NotificationStore;

/**
 * After an action on an event's notification: the notification stays only while the event still
 * waits for the user (its action is still TRIGGERED).
 */
public class NotificationRefresher {

    private final IEventsEngine eventsEngine;
    private final NotificationStore notificationStore;

    public NotificationRefresher() {
        this(ClassFactory.getInstance().resolve(IEventsEngine.class), ClassFactory.getInstance().resolve(NotificationStore.class));
    }

    public NotificationRefresher(IEventsEngine eventsEngine, NotificationStore notificationStore) {
        this.eventsEngine = eventsEngine;
        this.notificationStore = notificationStore;
    }

    public void refresh(String eventId) {
        ResultData<EventActionType> actionType = eventsEngine.getEventActionType(eventId);
        // A failed lookup is treated like a finished event, so an event the engine cannot report
        // on never keeps its notification.
        if (!actionType.isSuccess() || actionType.getData() != EventActionType.TRIGGERED) {
            notificationStore.remove(eventId);
        }
    }
}
