/*
 * Restores event state after the storage layer reports a restore from backup, then announces
 * events that only the restore brought in. The constructor registers the listener with the
 * internal message engine. onReceive reacts to DAO_RESTORED_FROM_BACKUP at most once per instance.
 * restoreFromBackup takes a snapshot of current BE events, reloads the engine and BE manager from
 * persistence, passes the restored ids to the id manager and alert data, and takes a second
 * snapshot. The difference between the two snapshots is sent as an ADD change to both the internal
 * and the external message engines.
 */
package com.intel.wearable.platform.timeiq.events;

import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessage;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessageListener;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.MessageType;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.events.IEvent;
import com.intel.wearable.platform.timeiq.api.events.TSOEventType;
import com.intel.wearable.platform.timeiq.api.events.TSOEventsResponse;
import com.intel.wearable.platform.timeiq.common.factory.CommonClassPool;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.messagehandler.IExternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.messagehandler.IInternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.messagehandler.InnerMessageType;
import com.intel.wearable.platform.timeiq.common.messagehandler.MessageImpl;
import com.intel.wearable.platform.timeiq.events.factory.EventsClassPool;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class RestoreEventFromBackupListener implements IMessageListener {
    private final String TAG = "RestoreEventFromBackupListener";
    private final IInternalMessageEngine internalMessageEngine;
    private final IExternalMessageEngine externalMessageEngine;
    private final ITSOLogger logger;
    private final EventsEngineModule eventsEngineModule;
    private final BeManager beManager;
    private final EventIdManager eventIdManager;
    private final EventsManager eventsManager;
    /**
     * Starts false and is set true by the first restore message. It is never reset, so later
     * restore messages on the same instance do nothing.
     */
    private final AtomicBoolean restored;

    public RestoreEventFromBackupListener() {
        this((EventsEngineModule) EventsClassPool.getEventsEngine(), EventsClassPool.getBeManager(),
                EventsClassPool.getEventIdManager(), EventsClassPool.getEventsManager(),
                ClassFactory.getInstance().resolve(IInternalMessageEngine.class),
                ClassFactory.getInstance().resolve(IExternalMessageEngine.class),
                CommonClassPool.getTSOLogger());
    }

    public RestoreEventFromBackupListener(EventsEngineModule eventsEngine, BeManager beManager, EventIdManager eventIdManager, EventsManager eventsManager, IInternalMessageEngine internalMessageEngine,
                                          IExternalMessageEngine externalMessageEngine, ITSOLogger logger) {
        this.eventsEngineModule = eventsEngine;
        this.beManager = beManager;
        this.eventIdManager = eventIdManager;
        this.eventsManager = eventsManager;
        this.internalMessageEngine = internalMessageEngine;
        this.externalMessageEngine = externalMessageEngine;
        this.logger = logger;
        restored = new AtomicBoolean(false);
        // Registration happens at the end of construction, so messages can arrive as soon as this
        // returns.
        internalMessageEngine.register(this);
    }

    @Override
    public void onReceive(IMessage message) {
        if (message.getType() == InnerMessageType.DAO_RESTORED_FROM_BACKUP) {
            // compareAndSet lets exactly one caller run the restore, even if messages arrive on
            // several threads at once.
            if (restored.compareAndSet(false, true)) {
                logger.d(TAG, "got DAO_RESTORED_FROM_BACKUP message");
                restoreFromBackup();
            }
        }
    }

    private void restoreFromBackup() {
        //action communication
        final ResultData<TSOEventsResponse> eventsBeforeData = eventsEngineModule.getCurrentEvents(TSOEventType.BE);

        //actual restore
        eventsEngineModule.loadFromPersistence();
        // The BE events returned here supply the ids that the later managers reload.
        final List<TSOBeEvent> events = beManager.reloadFromPersistenceBackup();

        // extract ids
        final List<String> eventIds = new ArrayList<>();
        for (final TSOBeEvent event : events) {
            eventIds.add(event.getEventId());
        }

        //inform managers in order of interest
        eventIdManager.reloadFromPersistenceBackup(eventIds);
        eventsManager.alertsData.loadFromPersistenceBackup(eventIds);
        beManager.onAlarm(null, null, null);

        //action communication
        final ResultData<TSOEventsResponse> eventsAfterData = eventsEngineModule.getCurrentEvents(TSOEventType.BE);
        if (eventsAfterData.isSuccess()) {
            List<IEvent> eventList = eventsAfterData.getData().getEventsList();
            if (eventList != null && !eventList.isEmpty()) {
                final List<IEvent> eventsBefore = new ArrayList<>();

                // If the earlier snapshot failed, eventsBefore stays empty and every current event
                // is treated as newly restored.
                if (eventsBeforeData.isSuccess()) {
                    List<IEvent> eventBeforeList = eventsBeforeData.getData().getEventsList();
                    if (eventBeforeList != null) {
                        eventsBefore.addAll(eventBeforeList);
                    }
                }

                // Uses IEvent equality to keep only events that appeared during the restore.
                // Example: before {A, B} and after {A, B, C} leave [C] to announce.
                eventList.removeAll(eventsBefore);
                logger.d(TAG, "loaded " + eventList.size() + " events from backup");
                if (!eventList.isEmpty()) {
                    //Server
                    EventChangeMsg eventChangeMsg = new EventChangeMsg(true, TSOEventType.BE, TSOEventChangeType.ADD, eventList);
                    final IMessage<InnerMessageType, EventChangeMsg> internalMessage = new MessageImpl<>(InnerMessageType.EVENTS_CHANGE, eventChangeMsg);
                    internalMessageEngine.addMessage(internalMessage);

                    //Client
                    final IMessage<MessageType, EventChangeMsg> externalMessage = new MessageImpl<>(MessageType.EVENTS_CHANGE, eventChangeMsg);
                    externalMessageEngine.addMessage(externalMessage);
                }
            }
        }
    }
}
