/*
 * Keeps the user's "be somewhere" events: it takes them from the API, stores them, and feeds the
 * ones inside the near-term window to the EventsManager. beEvents, the priority queue, is the
 * in-memory store, and each change is also written to persistence, mapped between client ids and
 * internal event ids, and audited. Changes are also reported to the sync layer and to listeners on
 * both the internal and external message engines. A single repeating alarm prunes ended events,
 * pushes events that have come into the window, and then reschedules itself. Place-change messages
 * are handled on a worker thread and rewrite the locations of affected future events through
 * updateBe.
 */
package com.intel.wearable.platform.timeiq.events;

import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessage;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessageListener;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.MessageType;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SemanticTag;
import com.intel.wearable.platform.timeiq.api.events.BeEvent;
import com.intel.wearable.platform.timeiq.api.events.TSOEventType;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.common.factory.CommonClassPool;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.messagehandler.IExternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.messagehandler.IInternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.messagehandler.InnerMessageType;
import com.intel.wearable.platform.timeiq.common.messagehandler.MessageImpl;
import com.intel.wearable.platform.timeiq.common.preferences.ISdkDefaultPrefs;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmListener;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmManager;
import com.intel.wearable.platform.timeiq.common.utils.PersistenceUtil;
import com.intel.wearable.platform.timeiq.common.utils.SDKUtils;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.events.audit.EventsAudit;
import com.intel.wearable.platform.timeiq.events.audit.TSOBeAuditObj;
import com.intel.wearable.platform.timeiq.events.audit.TSOEventAuditObj;
import com.intel.wearable.platform.timeiq.events.audit.TSOEventAuditObjectFactory;
import com.intel.wearable.platform.timeiq.events.factory.EventsClassPool;
import com.intel.wearable.platform.timeiq.places.repo.PlaceChangeTagMsg;
import com.intel.wearable.platform.timeiq.places.repo.PlaceReplaceMsg;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class BeManager implements IMessageListener, ITSOAlarmListener, IEventSyncListener {

    /**
     * Id of the single pending alarm. reScheduleAlarm cancels any alarm with this id before
     * setting a new one, so at most one is pending.
     */
    protected static final String ALARM_ID = "EVENTS_BeManagerAlarmId";
    /**
     * One day in milliseconds. calculateNextDelay uses it as the fallback horizon when no event
     * lies beyond the window.
     */
    private static final long DAY = 86400000;
    private static final String TAG = "EVENTS_BeManager";
    /**
     * Margin added to each alarm delay so the alarm fires just after an event enters the window
     * rather than just before.
     */
    private static final long ONE_MINUTE = 60000;


    private final EventsManager eventManager;
    private final PersistenceUtil eventsPersistence;
    private final EventsAudit eventsAuditManager;
    private final EventIdManager eventIdManager;
    private final ITSOAlarmManager alarmManager;

    private TSOEventsSync sync;
    /**
     * In-memory store of all known events, keyed by internal event id and ordered so they can be
     * read sorted by arrival time.
     */
    private EventsPriorityQueue<TSOBeEvent> beEvents;
    /**
     * Length in milliseconds of the look-ahead window. Events arriving up to now plus timeFrame
     * are pushed to the EventsManager.
     */
    private long timeFrame;
    /**
     * High-water mark: the latest arrival time already pushed to the EventsManager.
     * updateEventsManager skips events at or before it, so an event is not added twice.
     */
    private long lastEventInTimeFrameTime = 0;
    private final IInternalMessageEngine internalMsgHandler;
    private final IExternalMessageEngine externalMsgHandler;
    private final ITSOTimeUtil timerUtil;
    private final ITSOLogger logger;
    private static final long SIX_HOURS = 6 * 60 * 60 * 1000;

    /**
     * Default wiring: every dependency is taken from the class pools and the IoC factory, then
     * passed to the full constructor.
     */
    public BeManager() {
        this(EventsClassPool.getEventsManager(), EventsClassPool.getEventsPersistenceUtil(),
                ClassFactory.getInstance().resolve(ISdkDefaultPrefs.class), EventsClassPool.getEventsAuditManager(),
                EventsClassPool.getEventIdManager(), EventsClassPool.getTSOEventsSync(), ClassFactory.getInstance().resolve(ITSOAlarmManager.class),
                ClassFactory.getInstance().resolve(IInternalMessageEngine.class), ClassFactory.getInstance().resolve(IExternalMessageEngine.class),
                ClassFactory.getInstance().resolve(ITSOTimeUtil.class), CommonClassPool.getTSOLogger());
    }

    public BeManager(final EventsManager eventsManager, final PersistenceUtil eventPersistence, final ISdkDefaultPrefs prefs,
                     final EventsAudit events_audit, final EventIdManager eventIdManager, final TSOEventsSync sync, final ITSOAlarmManager alarmManager,
                     final IInternalMessageEngine iInternalMessageEngine, final IExternalMessageEngine externalMsgHandler,
                     final ITSOTimeUtil timerUtil, ITSOLogger logger) {
        this.eventManager = eventsManager;
        this.eventsPersistence = eventPersistence;
        this.eventsAuditManager = events_audit;
        this.eventIdManager = eventIdManager;
        this.alarmManager = alarmManager;
        this.sync = sync;
        this.internalMsgHandler = iInternalMessageEngine;
        this.externalMsgHandler = externalMsgHandler;
        this.timerUtil = timerUtil;
        this.logger = logger;

        // Order matters from here. timeFrame must be set before onAlarm uses it, beEvents must be
        // loaded before onAlarm reads it, and the message engine registration comes last, once the
        // object is fully ready.
        lastEventInTimeFrameTime = 0;
        this.timeFrame = EventsUtils.getInsertTimeframeFromBuildPrefs(prefs);
        this.sync.registerForNotifications(TSOEventType.BE, this);

        // Loads the persisted events so the manager picks up where it left off.
        beEvents = getPersistentEvents();
        // Runs the alarm logic once by hand: ended events are pruned, in-window events are pushed
        // to the EventsManager, and the first real alarm is scheduled.
        onAlarm(null, null, null);// prepare the eventsManager for the first
        // time
        iInternalMessageEngine.register(this);
    }



    /**
     * Reads the persisted events again into a fresh queue and adds them to beEvents. Any event
     * flagged addToCalendar goes in as a copy with that flag cleared, and other events go in as
     * they are. Returns the list that was added.
     */
    List<TSOBeEvent> reloadFromPersistenceBackup() {
        List<TSOBeEvent> persistentEvents = getPersistentEvents().getAllEventsUnsorted();
        List<TSOBeEvent> handledEvents = new ArrayList<>();
        for (TSOBeEvent event : persistentEvents){
            if (event.isAddToCalendar()){
                TSOBeEvent.TSOBeEventBuilder builder = new TSOBeEvent.TSOBeEventBuilder(event);
                builder.addToCalendar(false);
                handledEvents.add(builder.build());
            } else {
                handledEvents.add(event);
            }
        }
        beEvents.addAll(handledEvents);
        return handledEvents;
    }

    /**
     * Builds a new queue from every event stored in persistence. It does not touch beEvents.
     */
    private EventsPriorityQueue<TSOBeEvent> getPersistentEvents() {
        EventsPriorityQueue<TSOBeEvent> existing = new EventsPriorityQueue<>();
        List<TSOBeEvent> beFromPersistence = eventsPersistence.getFromPersistence(TSOBeEvent.class);
        existing.addAll(beFromPersistence);
        return existing;
    }

    public List<ITSOEvent> getAllEvents() {
        // Wraps the sorted list in a new ArrayList, so callers can change the returned list
        // without altering the queue's own list.
        return new ArrayList<>(beEvents.getAllEventsSorted());
    }

    public List<TSOBeEvent> getEventsByDates(final long startTime, final long endTime) {
        return beEvents.getEventsByDates(startTime, endTime);
    }

    /**
     * Wraps a single event in a one-element set so adding one event and adding many share the same
     * path.
     */
    public boolean addBe(final BeEvent be) {
        Set<BeEvent> bes = new HashSet<>();
        bes.add(be);
        return addBes(bes);
    }


    /**
     * Adds each event whose client id is not yet known and returns false if any event was a
     * duplicate or any add step failed. A duplicate does not stop the rest of the set from being
     * added. Events in the timeframe are announced one by one, and the others are announced
     * together in one batch at the end.
     */
    public boolean addBes(Set<BeEvent> bes){
        Set<TSOBeEvent> addedEvents = new LinkedHashSet<>();
        Set<TSOBeEvent> eventsOutOfTimeframe = new LinkedHashSet<>();
        boolean result = true;
        for (BeEvent be : bes){

            // get the eventID of this event
            String eventID = eventIdManager.getEventIdByClientId(be.getId());
            logger.d(TAG, "addBe " + be + " got eventId: " + eventID);
            // The lookup above can return null for an unknown client id. contains then decides
            // whether the event is new.
            if (!beEvents.contains(eventID)) {
                TSOBeEvent newEvent = new TSOBeEvent.TSOBeEventBuilder(be).build();
                beEvents.add(newEvent);
                // Records the mapping between the new internal id and the caller's client id. The
                // message senders and the delete paths depend on it to find the client id again.
                result &= eventIdManager.addClientId(newEvent.getEventId(), be.getId());

                final long currentTime = timerUtil.getCurrentTimeMillis();
                // Only events arriving within the window go to the EventsManager now. Later ones
                // are pushed by updateEventsManager once the alarm brings them into range.
                if (be.getArrivalTime() <= currentTime + timeFrame) {
                    result &= eventManager.pushChanges(newEvent, TSOEventChangeType.ADD);
                    // Raises the high-water mark so the next updateEventsManager pass does not
                    // push this event a second time.
                    if (lastEventInTimeFrameTime < be.getArrivalTime()) {
                        lastEventInTimeFrameTime = be.getArrivalTime();
                    }
                }
                addedEvents.add(newEvent);
                eventsPersistence.addToPersistence(newEvent);

                // Events in the timeframe get their own listener message right away. The rest are
                // collected and sent in one batch after the loop.
                if (EventsUtils.isEventArrivalTimeInTimeframe(newEvent.getArrivalTime(), timerUtil.getCurrentTimeMillis(), timeFrame)){
                    sendUpdateToListeners(null, newEvent, TSOEventChangeType.ADD);
                }else {
                    eventsOutOfTimeframe.add(newEvent);
                }

                // audit the added event
                TSOEventAuditObj auditObj = TSOEventAuditObjectFactory.getTSOBeEventAuditObj(be.getId(), newEvent,
                        TSOEventChangeType.ADD, null);
                EventsAudit.sendEventAudit(auditObj);
            } else {
                logger.d(TAG, "trying to add an existing event, ignoring");
                // A duplicate makes the overall result false but leaves the existing event as it
                // is.
                result = false;
            }

        }
        //send update on batch with all changed events
        sendUpdateToListeners(eventsOutOfTimeframe, TSOEventChangeType.ADD);
        // A new event may arrive sooner than the scheduled alarm, so the alarm is recomputed after
        // each batch.
        reScheduleAlarm();
        // The sync layer gets one notification holding all added events. Duplicates are not
        // included.
        sync.notifyChange(addedEvents, TSOEventChangeType.ADD);
        logger.d(TAG, "addBe success= " + result);
        return result;
    }

    /**
     * Sends one EVENTS_CHANGE message for a batch of events to both the internal and the external
     * message engine. A null or empty set sends nothing. The in-timeframe flag is true if any
     * event in the batch is in the timeframe. Events with no client id mapping still count toward
     * that flag but are left out of the event list.
     */
    private void sendUpdateToListeners(Set<TSOBeEvent> events, TSOEventChangeType changeType) {

        Set<EventChangeMsg.EventInfo> eventInfos = new LinkedHashSet<>();
        if(events == null || events.isEmpty()){
            return;
        }
        boolean inTimeFrame = false;
        for (TSOBeEvent event : events){
            inTimeFrame |= EventsUtils.isEventArrivalTimeInTimeframe(event.getArrivalTime(),
                    timerUtil.getCurrentTimeMillis(), timeFrame);
            final String clientIdByEventId = eventIdManager.getClientIdByEventId(event.getEventId());
            if (clientIdByEventId != null){
                String eventClientID = clientIdByEventId;
                eventInfos.add(new EventChangeMsg.EventInfo(event.getArrivalTime(), event.getLocation().getName(), eventClientID));
            }
        }
        // Each engine gets its own EventChangeMsg instance. Both are built from the same
        // eventInfos set.
        MessageImpl<InnerMessageType, EventChangeMsg> eventChangeMessage = new MessageImpl<>(
                InnerMessageType.EVENTS_CHANGE, new EventChangeMsg(inTimeFrame,
                TSOEventType.BE, changeType, eventInfos));
        internalMsgHandler.addMessage(eventChangeMessage);
        logger.d(TAG, eventChangeMessage.getData().toString());

        MessageImpl<MessageType, EventChangeMsg> externalEventChangeMessage = new MessageImpl<>(
                MessageType.EVENTS_CHANGE, new EventChangeMsg(inTimeFrame,
                TSOEventType.BE, changeType, eventInfos));
        externalMsgHandler.addMessage(externalEventChangeMessage);
        logger.d(TAG, externalEventChangeMessage.getData().toString());
    }

    /**
     * Updates each event found by client id. Per-event messages go out when either the old or the
     * new arrival time is in the timeframe, and the remaining updated events are announced in one
     * batch. Returns false if any event was unknown or any update step failed.
     */
    public boolean updateBes(Set<BeEvent> bes, Boolean fromReco){

        boolean result = true;
        boolean beEventConcreteResult;
        Set<TSOBeEvent> inEventsArrivalTime = new HashSet<>();
        for (BeEvent be : bes){
            // get the event id of this client id
            String eventID = eventIdManager.getEventIdByClientId(be.getId());

            if(beEvents.contains(eventID)) {
                TSOBeEvent beRemoved = beEvents.getEventById(eventID);
                // A copy is taken before updateBeEventConcrete changes the stored event in place.
                // Without it, the old arrival time needed for the relevance check would already be
                // overwritten.
                beRemoved = new TSOBeEvent.TSOBeEventBuilder(beRemoved).build();

                beEventConcreteResult = updateBeEventConcrete(be, fromReco);
                if(beEventConcreteResult) {
                    TSOBeEvent currEvent = beEvents.getEventById(eventID);
                    final boolean newOrOldEventArrivalTimeInTimeframe = EventsUtils.isEventArrivalTimeInTimeframe(currEvent.getArrivalTime(),
                            timerUtil.getCurrentTimeMillis(), timeFrame) || EventsUtils.isEventArrivalTimeInTimeframe(beRemoved.getArrivalTime(),
                            timerUtil.getCurrentTimeMillis(), timeFrame);
                    if (newOrOldEventArrivalTimeInTimeframe){
                        // The third argument is not a removal: the copy is passed so its old
                        // arrival time can make the change relevant.
                        sendUpdateToListeners(beRemoved, currEvent, TSOEventChangeType.UPDATE);
                    }else {
                        inEventsArrivalTime.add(currEvent);
                    }
                }
            } else {
                beEventConcreteResult = false;
            }

            result &= beEventConcreteResult;
        }
        sendUpdateToListeners(inEventsArrivalTime, TSOEventChangeType.UPDATE);
        return result;
    }

    public boolean updateBe(final BeEvent be){
        // A null fromReco is passed straight through to the audit record.
        return updateBe(be, null);
    }

    /**
     * Updates one event and sends one listener message, but only when the update returned true. An
     * unknown client id gives false and sends no message.
     */
    public boolean updateBe(final BeEvent be, Boolean fromReco) {

        boolean result;
        TSOBeEvent beRemoved = null;

        // get the event id of this client id
        String eventID = eventIdManager.getEventIdByClientId(be.getId());
        if(beEvents.contains(eventID)) {
            beRemoved = beEvents.getEventById(eventID);
            // Copies the state from before the update, because updateBeEventConcrete changes the
            // stored instance in place.
            beRemoved = new TSOBeEvent.TSOBeEventBuilder(beRemoved).build();
        }

        result = updateBeEventConcrete(be, fromReco);
        TSOBeEvent newEvent = null;
        if(beEvents.contains(eventID)) {
            newEvent = beEvents.getEventById(eventID);
            // Copies the state after the update, so the message reflects the event as it was just
            // changed.
            newEvent = new TSOBeEvent.TSOBeEventBuilder(newEvent).build();
        }

        //send update only when we updated something in the event
        if(result) {
            sendUpdateToListeners(beRemoved, newEvent, TSOEventChangeType.UPDATE);
        }
        return result;
    }

    /**
     * Applies a BeEvent to the stored event in place. It then brings the EventsManager in line
     * with the new arrival time, persists the event, notifies sync, audits the change and
     * reschedules the alarm. Returns false when the event is unknown or a pushChanges call fails.
     */
    private boolean updateBeEventConcrete(BeEvent be, Boolean fromReco) {
        boolean result = true;

        // get the event id of this client id
        String eventID = eventIdManager.getEventIdByClientId(be.getId());
        logger.d(TAG, "updateBe, update beEvent: " + be.getId() + " got eventId: " + eventID);
        if (beEvents.contains(eventID)) {
            TSOBeEvent existingBeEvent = null;
            // update the event
            existingBeEvent = beEvents.getEventById(eventID);
            if (be.getLocation() != null) {
                if(!be.getLocation().getCoordinate().equals(existingBeEvent.getLocation().getCoordinate())) {
                }
            }
            // Changes the object held in beEvents directly, which is why the callers copy it
            // beforehand.
            existingBeEvent.update(be);

            // get the updated clientID of this event
            final String newClientId = be.getId();
            final String oldClientId = eventIdManager.getClientIdByEventId(eventID);

            logger.d(TAG, "updateBe, newClientId: " + newClientId + " oldClientId: " + oldClientId);

            // if the new clientID doesn't match the old one, update the clientID
            if(oldClientId != null && !oldClientId.equals(newClientId)) {
                eventIdManager.updateClientId(eventID, oldClientId, newClientId);
            }

            // update the eventsManager
            if(eventManager.contains(eventID)) {
                if (be.getArrivalTime() <= timerUtil.getCurrentTimeMillis() + timeFrame) {
                    result &= eventManager.pushChanges(existingBeEvent, TSOEventChangeType.UPDATE);
                    if (lastEventInTimeFrameTime < be.getArrivalTime()) {
                        lastEventInTimeFrameTime = be.getArrivalTime();
                    }
                } else {
                    result &= eventManager.pushChanges(existingBeEvent, TSOEventChangeType.DELETE);
                }
            } else {
                if (be.getArrivalTime() <= timerUtil.getCurrentTimeMillis() + timeFrame) {
                    result &= eventManager.pushChanges(existingBeEvent, TSOEventChangeType.ADD);
                    if (lastEventInTimeFrameTime < be.getArrivalTime()) {
                        lastEventInTimeFrameTime = be.getArrivalTime();
                    }
                }
            }

            eventsPersistence.updatePersistence(existingBeEvent);
            sync.notifyChange(existingBeEvent, TSOEventChangeType.UPDATE);

            // audit the updated event
            TSOEventAuditObj auditObj = TSOEventAuditObjectFactory.getTSOBeEventAuditObj(be.getId(),
                    existingBeEvent, TSOEventChangeType.UPDATE, fromReco);
            EventsAudit.sendEventAudit(auditObj);
            // An arrival time that changed can move the next time an event enters the window, so
            // the alarm is recomputed.
            reScheduleAlarm();

        } else {
            logger.d(TAG, "trying to update an non existing event, ignoring");
            result = false;
        }
        logger.d(TAG, "updateBe success= " + result);
        return result;
    }


    /**
     * Sends a single-event EVENTS_CHANGE message to both engines. newEvent must be non-null
     * because its arrival time, id and location are read. eventRemoved is optional: when present,
     * its old arrival time can also make the change count as in the timeframe. No message is sent
     * when newEvent has no client id mapping.
     */
    private void sendUpdateToListeners(TSOBeEvent eventRemoved, TSOBeEvent newEvent, TSOEventChangeType changeType) {

        // the change is relevant if either the new or the old arrival time is in the timeframe
        boolean newOrOldEventArrivalTimeInTimeframe = EventsUtils.isEventArrivalTimeInTimeframe(newEvent.getArrivalTime(),
                timerUtil.getCurrentTimeMillis(), timeFrame);

        // The old arrival time is checked only when the new one is outside the timeframe, because
        // one match is enough.
        if(!newOrOldEventArrivalTimeInTimeframe && eventRemoved != null){
            newOrOldEventArrivalTimeInTimeframe = EventsUtils.isEventArrivalTimeInTimeframe(eventRemoved.getArrivalTime(),
                    timerUtil.getCurrentTimeMillis(), timeFrame) ;
            logger.d(TAG, "sendUpdateToListeners: checked old event = " + newEvent.toString());
        }

        logger.d(TAG, "sendUpdateToListeners: changeType = " + changeType + " new event = " + newEvent.toString() +
                "newOrOldEventArrivalTimeInTimeframe= " + newOrOldEventArrivalTimeInTimeframe);

        // get the clientID of this event
        final String clientIdByEventId = eventIdManager.getClientIdByEventId(newEvent.getEventId());
        if (clientIdByEventId != null) {
            String eventClientID = clientIdByEventId;
            MessageImpl<InnerMessageType, EventChangeMsg> eventChangeMessage = new MessageImpl<>(
                    InnerMessageType.EVENTS_CHANGE, new EventChangeMsg(newOrOldEventArrivalTimeInTimeframe,
                    TSOEventType.BE, changeType, newEvent.getArrivalTime(), newEvent.getLocation()
                    .getName(), eventClientID));
            internalMsgHandler.addMessage(eventChangeMessage);
            logger.d(TAG, eventChangeMessage.getData().toString());

            MessageImpl<MessageType, EventChangeMsg> externalEventChangeMessage = new MessageImpl<>(
                    MessageType.EVENTS_CHANGE, new EventChangeMsg(newOrOldEventArrivalTimeInTimeframe,
                    TSOEventType.BE, changeType, newEvent.getArrivalTime(), newEvent.getLocation()
                    .getName(), eventClientID));
            externalMsgHandler.addMessage(externalEventChangeMessage);
            logger.d(TAG, externalEventChangeMessage.getData().toString());

        } else {
            logger.w(TAG, "Couldn't find a clientID for eventID: " + newEvent.getEventId() + " so didn't send message on external msg handler");
        }
    }

    /**
     * Deletes every known event in the set. It notifies sync and listeners once each, then deletes
     * the client ids and the persisted records. Client ids that map to no event still get a
     * deleteClientId call, and its result counts toward the return value.
     */
    public boolean deleteBes(Set<String> beIds){
        logger.d(TAG, "deleteBe BeManager beIds= " + beIds);
        boolean result = true;
        TSOBeEvent beEvent;
        Set<TSOBeEvent> removedBeEvents = new HashSet<>();

        for (String beId : beIds){
            // get the TSOEvent associated to this event id
            String eventID = eventIdManager.getEventIdByClientId(beId);

            if(eventID != null && beEvents.contains(eventID)) {
                beEvent = beEvents.getEventById(eventID);

                // remove the event from the eventsManager if needed
                if(eventManager.contains(eventID)) {
                    result &= eventManager.pushChanges(beEvent, TSOEventChangeType.DELETE);
                }
                // remove the event from the beEvents list
                beEvents.remove(eventID);
                // The event object is kept after it leaves the queue, so the later steps can still
                // read its data.
                removedBeEvents.add(beEvent);

                // audit the deleted event
                TSOEventAuditObj auditObj = TSOEventAuditObjectFactory.getTSOBeEventAuditObj(beId,
                        beEvent, TSOEventChangeType.DELETE, true);
                EventsAudit.sendEventAudit(auditObj);
            }
        }

        sync.notifyChange(removedBeEvents, TSOEventChangeType.DELETE);
        // The listener batch must go out before the client ids are deleted below. Otherwise the
        // lookup inside would find no client id and leave the events out of the message.
        sendUpdateToListeners(removedBeEvents, TSOEventChangeType.DELETE);

        // delete the client uuid ID
        for(String id : beIds){
            result &= eventIdManager.deleteClientId(id);
        }

        //remove all from persistence
        for (TSOBeEvent event : removedBeEvents){
            eventsPersistence.removeFromPersistence(event);
        }

        reScheduleAlarm();

        return result;
    }

    /**
     * Deletes one event by client id. The order is: drop it from the queue, withdraw it from the
     * EventsManager if it was pushed, notify sync, remove it from persistence, tell listeners,
     * then delete the id mapping. Returns false if the client id maps to no stored event.
     */
    public boolean deleteBe(String beId) {
        boolean result = true;
        TSOBeEvent beEventRemoved;
        logger.d(TAG, "deleteBe BeManager beId= " + beId);
        // get the TSOEvent associated to this event id
        String eventID = eventIdManager.getEventIdByClientId(beId);
        if(eventID != null && beEvents.contains(eventID)) {
            beEventRemoved = beEvents.getEventById(eventID);

            // remove the event from the beEvents list
            beEvents.remove(eventID);

            // remove the event from the eventsManager if needed
            if(eventManager.contains(eventID)) {
                result &= eventManager.pushChanges(beEventRemoved, TSOEventChangeType.DELETE);
            }
            sync.notifyChange(beEventRemoved, TSOEventChangeType.DELETE);
            // delete the BeEvent from persistence
            eventsPersistence.removeFromPersistence(beEventRemoved);

            // The removed event is passed as newEvent, so its own arrival time decides whether it
            // counts as in the timeframe. This has to run before deleteClientId, because the
            // message needs the client id.
            sendUpdateToListeners(null, beEventRemoved, TSOEventChangeType.DELETE);

            // delete the client uuid ID
            result &= eventIdManager.deleteClientId(beId);

            // audit the deleted event
            TSOEventAuditObj auditObj = TSOEventAuditObjectFactory.getTSOBeEventAuditObj(beId,
                    beEventRemoved, TSOEventChangeType.DELETE, false);
            EventsAudit.sendEventAudit(auditObj);
            reScheduleAlarm();
        }else{
            logger.d(TAG, "trying to remove an non existing event, ignoring");
            result = false;
        }
        logger.d(TAG, "deleteBe success= " + result);
        return result;
    }

    /**
     * Delete path used when a delete arrives from sync. It finds the client id before removing the
     * event, so the mapping can still be deleted afterwards. Unlike deleteBe, it sends no sync
     * notification, listener message or audit, and it does not reschedule the alarm.
     */
    private boolean deleteEvent(String eventId) {
        boolean result = true;

        if(eventId != null && beEvents.contains(eventId)) {
            TSOBeEvent event = beEvents.getEventById(eventId);
            String clientEventId =eventIdManager.getClientIdByEventId(eventId);
            // remove the event and update eventsManager
            beEvents.remove(eventId);
            // Checks that the removal actually took effect before cleaning up the other stores. If
            // the event is still present, the result is false and nothing else is touched.
            if(!beEvents.contains(eventId)) {
                if(eventManager.contains(eventId)) {
                    result &= eventManager.pushChanges(event, TSOEventChangeType.DELETE);
                }
                result &= eventIdManager.deleteClientId(clientEventId);
                // delete the event from persistence
                eventsPersistence.removeFromPersistence(event);
            } else {
                logger.d(TAG, "Failed to remove BE event");
                result = false;
            }
        } else {
            logger.d(TAG, "trying to remove an non existing event, ignoring");
            result = false;
        }
        return result;
    }

    /**
     * Update path used when an update arrives from sync. Returns true only if the stored event
     * accepted the change and the EventsManager push succeeded. An unknown id or a change that was
     * rejected returns false without pushing anything.
     */
    private boolean updateEvent(ITSOEvent event) {
        boolean result = false;

        TSOBeEvent tsoEvent = beEvents.getEventById(event.getEventId());
        if (tsoEvent != null) {
            if (tsoEvent.update(event)) {
                // update the eventsManager
                result = true;
                // Pushes UPDATE without checking whether the event is in the EventsManager window.
                result &= eventManager.pushChanges(tsoEvent, TSOEventChangeType.UPDATE);
                // update the event in persistence
                eventsPersistence.updatePersistence(tsoEvent);
            } else {
                logger.d(TAG, "Failed to update BE event");
            }
        } else {
            logger.d(TAG, "UPDATE from SYNC on non-existing BE event - ignoring...");
        }
        return result;
    }


    /**
     * Called by the alarm manager, and once by the constructor with null arguments. The arguments
     * are not read. Ended events are removed first, so they are never pushed as in-window. Pushing
     * comes next, and rescheduling last, so the next delay is based on the queue as it stands
     * after pruning.
     */
    @Override
    public void onAlarm(final String id, final String requestId, final String extras) {

        logger.d(TAG, "be manager alarm was triggerd");

        removeOldEvents();
        updateEventsManager();

        // reschedule the alarms
        reScheduleAlarm();
    }

    private void reScheduleAlarm() {
        // Cancels before setting, so adds, updates and deletes can call this freely without piling
        // up duplicate alarms.
        alarmManager.cancelAlarm(this, ALARM_ID);
        long delayUntilNextAlarm = calculateNextDelay();
        logger.d(TAG, "rescheduling be manager alarms. next alert in: " + delayUntilNextAlarm);
        alarmManager.setApproximateAlarm(this, "SCHEDULED_BE_MANAGER", ALARM_ID, null, delayUntilNextAlarm);
    }

    /**
     * Finds when the next event will enter the window. With timeFrame 1h and now T, the first
     * event arriving at or after T+1h is chosen, say T+5h. The delay is then T+5h − T − 1h = 4h,
     * plus one minute, which is 4h01m. If no event lies that far out, nextAlarm is T+DAY+1h, so
     * the delay is one day plus one minute.
     */
    private long calculateNextDelay() {
        final long currentTime = timerUtil.getCurrentTimeMillis();
        long nextAlarm = currentTime + DAY + timeFrame;// fallback in case no next event found
        List<TSOBeEvent> sortedEvents = beEvents.getAllEventsSorted();
        for (TSOBeEvent event : sortedEvents) {
            long arrivalTime = event.getArrivalTime();
            // Events before now+timeFrame are already inside the window and are skipped. The list
            // is sorted, so the first match is the nearest event.
            if (arrivalTime >= currentTime + timeFrame) {
                // the first event which is later or equal to the max date toPush will be the closest to it
                nextAlarm = arrivalTime;
                break;
            }
        }
        //the delay is the time difference minus the timeframe
        long delay = nextAlarm - currentTime - timeFrame;
        return delay + ONE_MINUTE;
    }

    /**
     * An event counts as ended when its arrival time plus its duration is not after now. For
     * example, an event arriving at T−2h with a 1h duration ended at T−1h and is removed. Each
     * ended event is audited, then removed from persistence, the EventsManager and the id mapping.
     * The results of those calls are not checked.
     */
    private void removeOldEvents() {
        List<TSOBeEvent> toDelete = new ArrayList<>();
        final long currentTime = timerUtil.getCurrentTimeMillis();
        List<TSOBeEvent> allEvents = beEvents.getAllEventsUnsorted();
        for (TSOBeEvent event : allEvents) {
            if (event.getArrivalTime() + event.getDuration() <= currentTime) {
                toDelete.add(event);
            }
        }
        // remove the event from the eventManager, eventsPersistence & eventIdManager
        for (TSOBeEvent event : toDelete) {
            // The client id is read before deleteClientId below removes the mapping. Both the
            // audit and the delete need it.
            final String clientIdByEventId = eventIdManager.getClientIdByEventId(event.getEventId());
            EventsAudit.sendBeAudit(new TSOBeAuditObj(event, clientIdByEventId));
            eventsPersistence.removeFromPersistence(event);
            eventManager.pushChanges(event, TSOEventChangeType.DELETE);
            eventIdManager.deleteClientId(clientIdByEventId);
        }
        logger.d(TAG, "removing " + toDelete.size() + " events that ended");
        // Ended events are collected during the loop and taken out of the queue in one step
        // afterwards, so the list being iterated is not changed mid-loop.
        beEvents.removeAll(toDelete);
    }


    /**
     * Pushes events whose arrival lies between now and now+timeFrame and that are later than the
     * high-water mark. The mark then becomes the latest arrival pushed in this pass, or 0 if
     * nothing was pushed.
     */
    private void updateEventsManager() {
        final long currentTime = timerUtil.getCurrentTimeMillis();
        long maxArrivalTime = 0;
        long maxDate = currentTime + timeFrame;
        List<TSOBeEvent> sortedEvents = beEvents.getEventsByDates(currentTime, maxDate);
        int pushed = 0;
        for (TSOBeEvent event : sortedEvents) {
            long arrivalTime = event.getArrivalTime();
            // Events at or before the mark were already pushed by addBes, by an update, or by an
            // earlier pass.
            if (arrivalTime > lastEventInTimeFrameTime) {
                eventManager.pushChanges(event, TSOEventChangeType.ADD);
                pushed++;
                maxArrivalTime = Math.max(maxArrivalTime, arrivalTime);
            }
        }
        lastEventInTimeFrameTime = maxArrivalTime;
        logger.d(TAG, "Pushed " + pushed + " events to EventsManager");
    }

    /**
     * Sync listener entry point for a single event. Only UPDATE and DELETE are handled, and any
     * other change type, such as ADD, throws a RuntimeException.
     */
    @Override
    public void onEventUpdate(ITSOEvent event, TSOEventChangeType changeType) {
        switch (changeType) {
            case UPDATE:
                updateEvent(event);
                break;
            case DELETE:
                deleteEvent(event.getEventId());
                break;
            default:
                throw new RuntimeException("unsupported TSOEventChangeType");
        }

    }

    /**
     * The batch form of the sync callback always throws, whatever the change type.
     */
    @Override
    public <K extends ITSOEvent> void onEventUpdate(Set<K> event, TSOEventChangeType changeType) {
        throw new UnsupportedOperationException("unsupported TSOEventChangeType");
    }

    /**
     * Returns null when the client id has no mapping or the mapped id has no stored event.
     */
    public TSOBeEvent getEventByClientId(String clientId) {
        String eventId = eventIdManager.getEventIdByClientId(clientId);
        TSOBeEvent ret = null;
        if (eventId != null) {
            ret = beEvents.getEventById(eventId);
        }
        return ret;
    }

    /**
     * Handles two inner message types, home/work tag changes and place replacements. Null messages
     * and all other types are ignored.
     */
    @Override
    public void onReceive(IMessage message) {
        if (message != null && message.getType() == InnerMessageType.PLACE_UPDATED_TAG) {
            handleReceivePlaceUpdateTagMsg(message);
        }else if (message != null && message.getType() == InnerMessageType.PLACE_REPLACE) {
            handleReceivePlaceReplaceMsg(message);
        }
    }


    /**
     * Checks that the tag-change message carries both places with ids and a HOME or WORK tag. If
     * so, the rewrite is submitted to SDKUtils, so the message callback returns without doing the
     * update on its own thread.
     */
    private void handleReceivePlaceUpdateTagMsg(IMessage message) {
        boolean placeValid;
        PlaceChangeTagMsg placeChangeTagMsg = (PlaceChangeTagMsg) message.getData();
        if (placeChangeTagMsg == null) {
            logger.w(TAG, "handleReceivePlaceUpdateTagMsg() placeChangeTagMsg not valid: " + placeChangeTagMsg);
        }else {
            final TSOPlace oldPlace = placeChangeTagMsg.getOldTsoPlace();
            final TSOPlace newPlace = placeChangeTagMsg.getNewTsoPlace();
            final SemanticTag semanticTag = placeChangeTagMsg.getSemanticTag();
            placeValid = (oldPlace != null) && (newPlace != null) && (semanticTag != null) &&
                    (oldPlace.getPlaceId() != null) && (newPlace.getPlaceId() != null) &&
                    (semanticTag == SemanticTag.PLACE_SEMATIC_HOME || semanticTag == SemanticTag.PLACE_SEMATIC_WORK);
            if(placeValid) {
                try {
                    SDKUtils.submit(new Runnable() {
                        @Override
                        public void run() {
                            handleSemanticPlaceUpdateMessage(oldPlace, newPlace, semanticTag);
                        }
                    });
                } catch (Exception e) {
                    logger.w(TAG, "Exception onReceive message InnerMessageType.PLACE_UPDATED_TAG: " + message, e);
                }
            }else {
                logger.w(TAG, "onReceive message cannot be handled: " + message);
            }
        }
    }


    /**
     * Checks that the replace message carries both places and both have ids, then submits the
     * rewrite to SDKUtils, as the tag handler does.
     */
    private void handleReceivePlaceReplaceMsg(IMessage message) {
        boolean placeValid;
        PlaceReplaceMsg placeReplaceMsg = (PlaceReplaceMsg) message.getData();
        if (placeReplaceMsg == null) {
            logger.w(TAG, "handleReceivePlaceReplaceMsg() placeReplaceMsg not valid: " + placeReplaceMsg);
        }else {
            final TSOPlace oldPlace = placeReplaceMsg.getOldTsoPlace();
            final TSOPlace newPlace = placeReplaceMsg.getNewTsoPlace();
            placeValid = (oldPlace != null) && (newPlace != null) && (oldPlace.getPlaceId() !=  null) && (newPlace.getPlaceId() !=  null) ;
            if(placeValid) {
                try {
                    SDKUtils.submit(new Runnable() {
                        @Override
                        public void run() {
                            handlePlaceReplaceMessage(oldPlace, newPlace);
                        }
                    });
                } catch (Exception e) { // it will not stop to receive new messages after unexpected exception
                    logger.w(TAG, "Exception onReceive message InnerMessageType.PLACE_REPLACE: " + message, e);
                }
            }else {
                logger.w(TAG, "onReceive message cannot be handled: " + message);
            }
        }
    }

    /**
     * Rewrites every event from now up to the last supported date whose location name, trimmed and
     * lowercased, equals "home" or "work" to match the tag. A name of " Home " gives "home" and
     * matches a HOME tag. Synchronized so the two place handlers never run their updates at the
     * same time.
     */
    private synchronized void handleSemanticPlaceUpdateMessage(TSOPlace oldPlace, TSOPlace newPlace, SemanticTag semanticTag) {
        try {
            String tagName = null;
            List<TSOBeEvent>  allRelevantEvents = getEventsByDates(timerUtil.getCurrentTimeMillis(), EventsUtils.LAST_SUPPORTED_DATE);
            if (allRelevantEvents != null) {
                boolean success = true;
                boolean updateEventResult;
                if(semanticTag == SemanticTag.PLACE_SEMATIC_WORK) {
                    tagName = "work";
                } else if(semanticTag == SemanticTag.PLACE_SEMATIC_HOME) {
                    tagName = "home";
                }

                for (TSOBeEvent event : allRelevantEvents) {
                    String eventLocationName = event.getLocation().getName();
                    eventLocationName = eventLocationName.trim().toLowerCase();
                    if (eventLocationName.equals(tagName)) {
                        // Each matching event is rebuilt with the new place and its existing
                        // client id. updateBe then finds the same stored event and sends the usual
                        // listener message.
                        updateEventResult = updateBe(createNewBeEventFromTSOBeEvent(event, newPlace));
                        if(!updateEventResult) {
                            success = false;
                        }
                    }
                }
                logger.d(TAG, "handleSemanticPlaceUpdateMessage() updating all relevant events(+calendar events added from Be): " +
                        success);
            }
        }catch (Exception e){
            logger.w(TAG, "Exception handleSemanticPlaceUpdateMessage(): " + e.getMessage(), e);
        }
    }

    /**
     * Rewrites every event from now up to the last supported date whose location place id equals
     * the old place's id. Events with no location or no place id are skipped.
     */
    private synchronized void handlePlaceReplaceMessage(TSOPlace oldPlace, TSOPlace newPlace) {
        try {
            List<TSOBeEvent>  allRelevantEvents = getEventsByDates(timerUtil.getCurrentTimeMillis(), EventsUtils.LAST_SUPPORTED_DATE);
            if (allRelevantEvents != null) {
                boolean success = true;
                boolean updateEventResult;
                for (TSOBeEvent event : allRelevantEvents) {
                    if((event.getLocation() != null) && (event.getLocation().getPlaceId() != null) && (oldPlace.getPlaceId() != null) &&
                            (event.getLocation().getPlaceId().equals(oldPlace.getPlaceId()))) {
                        updateEventResult = updateBe(createNewBeEventFromTSOBeEvent(event, newPlace));
                        if(!updateEventResult) {
                            success = false;
                        }
                    }
                }
                logger.d(TAG, "handlePlaceReplaceMessage() updating all relevant events(+calendar events added from Be): " + success);
            }
        }catch (Exception e){
            logger.w(TAG, "Exception handlePlaceReplaceMessage(): " + e.getMessage(), e);
        }
    }

    /**
     * Builds a BeEvent that copies all the current event's fields but carries the new place. The
     * client id is read back from the id mapping, so updateBe resolves it to the same stored
     * event. Returns null if either argument is null.
     */
    private BeEvent createNewBeEventFromTSOBeEvent(TSOBeEvent currentEvent, TSOPlace newPlace){
        BeEvent newBeEvent = null;
        if (currentEvent != null && newPlace != null) {
            BeEvent.BeEventBuilder builder = new BeEvent.BeEventBuilder(newPlace, currentEvent.getArrivalTime());
            builder.calendarId(currentEvent.getCalendarId());
            builder.duration(currentEvent.getDuration());
            builder.timeZone(currentEvent.getTimeZone());
            // get the clientID of this event
            builder.id(eventIdManager.getClientIdByEventId(currentEvent.getEventId()));
            builder.subject(currentEvent.getSubject());
            builder.description(currentEvent.getDescription());
            builder.reminderTimeBeforeTTL(currentEvent.getReminderTimeBeforeTTL());
            builder.alertOnEventStart(currentEvent.isAlertOnEventStart());
            builder.alertOnEventEnd(currentEvent.isAlertOnEventEnd());
            builder.stakeHolders(currentEvent.getStakeHolders());
            builder.attendanceType(currentEvent.getAttendanceType());
            builder.tag(currentEvent.getTag());
            builder.addToCalendar(currentEvent.isAddToCalendar());
            builder.notificationAsAlarm(currentEvent.isNotificationAsAlarm());
            builder.recurrenceDetails(currentEvent.getRecurrenceDetails());
            builder.eventCreationTime(currentEvent.getEventCreationTime());
            builder.generalAlarmTime(currentEvent.getGeneralAlarmTime());
            builder.disableTTLAlerts(currentEvent.disableTTLAlerts);
            builder.disableGeneralReminderAlerts(currentEvent.isDisableGeneralReminderAlerts());
            builder.preferredTransportType(currentEvent.getPreferredTransportType());
            builder.eventSource(currentEvent.getEventSource());
            builder.userDefinedDuration(currentEvent.isUserDefinedDuration());
            newBeEvent = builder.build();
        }
        return newBeEvent;
    }
}
