/*
 * Validates client events, turns them into internal BE or calendar events, and turns stored events
 * back into client events. Calls fan out from this class to beManager (BE events),
 * calendarEventsManager (calendar events), eventsManager (triggers, TTL and action state) and
 * placeRepo (place ids). eventIdManager maps client ids to inner ids in both directions. A
 * recurring BE event is expanded into separate instances, and their ids are recorded per series in
 * recurrentEventsMapping, which is mirrored to persistence. Callbacks from trigger managers become
 * external messages. Initialization completes either at construction or when the calendar events
 * manager reports INIT_COMPLETED.
 */
package com.intel.wearable.platform.timeiq.events;

import com.intel.wearable.platform.timeiq.api.common.calendar.CalendarDetails;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessage;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessageListener;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.MessageType;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SourceDataType;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.TransportType;
import com.intel.wearable.platform.timeiq.api.common.recurrence.RecurrenceDetails;
import com.intel.wearable.platform.timeiq.api.common.recurrence.RecurrenceType;
import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.events.Availability;
import com.intel.wearable.platform.timeiq.api.events.BaseEvent;
import com.intel.wearable.platform.timeiq.api.events.BeEvent;
import com.intel.wearable.platform.timeiq.api.events.CalendarEvent;
import com.intel.wearable.platform.timeiq.api.events.EventActionType;
import com.intel.wearable.platform.timeiq.api.events.IEvent;
import com.intel.wearable.platform.timeiq.api.events.TSOEventTriggeredMsg;
import com.intel.wearable.platform.timeiq.api.events.TSOEventType;
import com.intel.wearable.platform.timeiq.api.events.TSOEventsResponse;
import com.intel.wearable.platform.timeiq.api.events.TriggeredEventType;
import com.intel.wearable.platform.timeiq.api.places.TSOPlaceBuilder;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.reversegeocode.RGCResult;
import com.intel.wearable.platform.timeiq.api.route.EtaRouteData;
import com.intel.wearable.platform.timeiq.api.route.IRouteData;
import com.intel.wearable.platform.timeiq.api.route.TtlRouteData;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;
import com.intel.wearable.platform.timeiq.api.triggers.TriggerBuildException;
import com.intel.wearable.platform.timeiq.api.triggers.time.TimeTrigger;
import com.intel.wearable.platform.timeiq.common.calendar.ICalendarDetailsProviderModule;
import com.intel.wearable.platform.timeiq.common.calendar.ITSOCalendarsManager;
import com.intel.wearable.platform.timeiq.common.calendar.dataobj.ShowAsType;
import com.intel.wearable.platform.timeiq.common.calendar.dataobj.TSOCalendarMeeting;
import com.intel.wearable.platform.timeiq.common.concurrent.ConstantFutureResult;
import com.intel.wearable.platform.timeiq.common.factory.CommonClassPool;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.messagehandler.IExternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.messagehandler.IInternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.messagehandler.InitializationCompletedMsg;
import com.intel.wearable.platform.timeiq.common.messagehandler.InitializedComponents;
import com.intel.wearable.platform.timeiq.common.messagehandler.InnerMessageType;
import com.intel.wearable.platform.timeiq.common.messagehandler.MessageImpl;
import com.intel.wearable.platform.timeiq.common.messagehandler.MessageUtils;
import com.intel.wearable.platform.timeiq.common.preferences.ISdkDefaultPrefs;
import com.intel.wearable.platform.timeiq.common.protocol.datatypes.location.TSOPosition;
import com.intel.wearable.platform.timeiq.common.utils.PersistenceUtil;
import com.intel.wearable.platform.timeiq.common.utils.SDKUtils;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.dbobjects.places.ManualPlaceSource;
import com.intel.wearable.platform.timeiq.dbobjects.places.PlaceSynonym;
import com.intel.wearable.platform.timeiq.events.audit.EventsAudit;
import com.intel.wearable.platform.timeiq.events.audit.TSOEventAuditObj;
import com.intel.wearable.platform.timeiq.events.audit.TSOEventAuditObjectFactory;
import com.intel.wearable.platform.timeiq.events.audit.TSOEventNotGoingAuditObj;
import com.intel.wearable.platform.timeiq.events.audit.TSOEventTransportTypeChangeAuditObj;
import com.intel.wearable.platform.timeiq.events.audit.TransportTypeChangeSource;
import com.intel.wearable.platform.timeiq.events.factory.EventsClassPool;
import com.intel.wearable.platform.timeiq.events.factory.RecurrenceUtil;
import com.intel.wearable.platform.timeiq.internalApi.ttlAlerts.TSOAlertUpdatedResult;
import com.intel.wearable.platform.timeiq.places.repo.IPlaceRepoModule;
import com.intel.wearable.platform.timeiq.recurrence.RecurrenceUtils;
import com.intel.wearable.platform.timeiq.reversegeocode.IReverseGeocodeModule;
import com.intel.wearable.platform.timeiq.reversegeocode.dataobjects.RGCAddress;
import com.intel.wearable.platform.timeiq.route.RouteUtils;
import com.intel.wearable.platform.timeiq.triggers.ITriggerListener;
import com.intel.wearable.platform.timeiq.triggers.ITriggersManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Plays four roles: public event API, listener registered with eventsManager, trigger listener for
 * snooze triggers, and internal message listener for init and place-update messages.
 */
public class EventsEngineModule implements IMessageListener, IEventUpdateListener, IEventsEngineModule,
        ITriggerListener {

    /**
     * 1000*60*60*24 = 86,400,000 ms. It is the inclusive upper bound that validateDelayTime puts
     * on a snooze delay.
     */
    private static final long ONE_DAY = 1000 * 60 * 60 * 24;

    /**
     * 21,600,000 ms, the starting value of timeFrame.
     */
    private static final long SIX_HOURS = 1000 * 60 * 60 * 6;

    private static final String TAG = "EVENTS_EventsEngineModule";

    /**
     * Used both to register with triggersManager and to add snooze triggers, so a snooze trigger
     * that fires comes back to onTrigger on this instance.
     */
    private static final String LISTENER_ID = "EVENTS_ENGINE";

    /**
     * Filled once in the constructor with every EventActionType value. getEventActionOptions
     * returns it for every event id.
     */
    private Set<EventActionType> eventActionOptionSet;

    /**
     * Collaborators, all injected by the constructor; the no-argument constructor resolves them
     * from EventsClassPool and ClassFactory.
     */
    protected final BeManager beManager;
    protected final CalendarEventsManager calendarEventsManager;
    protected final EventsManager eventsManager;
    protected final ITSOCalendarsManager calendarsManager;
    protected final TSOEventsSync eventsSync;
    protected final EventsAudit auditManager;
    protected final EventIdManager eventIdManager;
    protected final PersistenceUtil persistenceUtil;
    protected final ICalendarDetailsProviderModule calendarDetailsProvider;
    protected final ITriggersManager triggersManager;
    protected final IReverseGeocodeModule rgcModule;
    protected final IPlaceRepoModule placeRepo;
    protected final IExternalMessageEngine msgHandler;
    protected final IInternalMessageEngine internalMsgHandler;
    protected final ISdkDefaultPrefs sdkDefaultPrefs;
    protected final ITSOTimeUtil timeUtil;
    /**
     * Change codes that getUpdateTypes produces and that the series-update switch in
     * handleEventUpdate applies to each instance; codes 1 to 8 are the ones getUpdateTypes can
     * add.
     */
    private static final int UPDATE_TYPE_DAY_OF_WEEK = 1;
    private static final int UPDATE_TYPE_DAY_OF_MONTH = 2;
    private static final int UPDATE_TYPE_MONTH_OF_YEAR = 3;
    private static final int UPDATE_TYPE_TIME = 4;
    private static final int UPDATE_TYPE_DURATION = 5;
    private static final int UPDATE_TYPE_INFORMATIONAL = 6;
    private static final int UPDATE_TYPE_LOCATION = 7;
    private static final int UPDATE_TYPE_RECURRENCE_RULE = 8;
    private static final int UPDATE_TYPE_UNKNOWN = 9;
    /**
     * Starts true if the calendar events manager was already initialized at construction,
     * otherwise false until onReceive sees its INIT_COMPLETED message.
     */
    private AtomicBoolean isInitialized;

    protected final ITSOLogger logger;

    /**
     * Maps a series (parent) id to the record listing that series' instance ids. Every add, shrink
     * or removal here is matched by a persistenceUtil call, so the map and the stored records stay
     * in step.
     */
    protected Map<String, RecurrencePersistenceData> recurrentEventsMapping;

    private long timeFrame = SIX_HOURS;

    /**
     * The order of steps matters. recurrentEventsMapping is loaded before this instance registers
     * with eventsManager and triggersManager, so callbacks never see a null map. logger is
     * assigned before checkCalendarEventManagerInitAndRegisterToMsgs, because that method writes
     * to the log in both branches.
     */
    public EventsEngineModule(BeManager beManager,
                              CalendarEventsManager calendarEventsManager,
                              ITSOCalendarsManager calendarsManager,
                              EventsManager eventsManager,
                              TSOEventsSync eventsSync,
                              EventsAudit auditManager,
                              EventIdManager eventIdManager,
                              PersistenceUtil persistenceUtil,
                              ICalendarDetailsProviderModule calendarDetailsProvider,
                              ITriggersManager triggersManager,
                              IReverseGeocodeModule rgcModule,
                              IPlaceRepoModule placeRepo,
                              IExternalMessageEngine msgHandler,
                              IInternalMessageEngine internalMsgHandler,
                              ISdkDefaultPrefs sdkDefaultPrefs,
                              ITSOTimeUtil timeUtil,
                              ITSOLogger logger) {
        this.persistenceUtil = persistenceUtil;
        this.sdkDefaultPrefs = sdkDefaultPrefs;
        this.eventIdManager = eventIdManager;
        this.calendarDetailsProvider = calendarDetailsProvider;
        this.triggersManager = triggersManager;
        this.rgcModule = rgcModule;
        this.placeRepo = placeRepo;
        this.eventsManager = eventsManager;
        this.beManager = beManager;
        this.calendarEventsManager = calendarEventsManager;
        this.calendarsManager = calendarsManager;
        this.eventsSync = eventsSync;
        this.msgHandler = msgHandler;
        this.internalMsgHandler = internalMsgHandler;
        this.auditManager = auditManager;
        this.timeUtil = timeUtil;
        this.eventActionOptionSet = getEventActions();
        // Must run before the listener registrations below; delete and update handlers read
        // recurrentEventsMapping without a null check.
        loadFromPersistence();
        this.eventsManager.registerListener(this);
        this.triggersManager.addTriggerListener(LISTENER_ID, this);

        this.logger = logger;

        // Decides whether to announce init-done now or wait for the calendar events manager's
        // INIT_COMPLETED message.
        checkCalendarEventManagerInitAndRegisterToMsgs();
    }

    /**
     * Builds the module from the shared pools: event-package objects from EventsClassPool,
     * cross-module services from the ClassFactory container, and the logger from CommonClassPool.
     */
    public EventsEngineModule() {
        this(EventsClassPool.getBeManager(),
                EventsClassPool.getCalendarEventsManager(),
                ClassFactory.getInstance().resolve(ITSOCalendarsManager.class),
                EventsClassPool.getEventsManager(),
                EventsClassPool.getTSOEventsSync(),
                EventsClassPool.getEventsAuditManager(),
                EventsClassPool.getEventIdManager(),
                EventsClassPool.getEventsPersistenceUtil(),
                ClassFactory.getInstance().resolve(ICalendarDetailsProviderModule.class),
                ClassFactory.getInstance().resolve(ITriggersManager.class),
                ClassFactory.getInstance().resolve(IReverseGeocodeModule.class),
                ClassFactory.getInstance().resolve(IPlaceRepoModule.class),
                ClassFactory.getInstance().resolve(IExternalMessageEngine.class),
                ClassFactory.getInstance().resolve(IInternalMessageEngine.class),
                ClassFactory.getInstance().resolve(ISdkDefaultPrefs.class),
                ClassFactory.getInstance().resolve(ITSOTimeUtil.class),
                CommonClassPool.getTSOLogger());
    }

    /**
     * If the calendar events manager is already initialized, this module marks itself initialized
     * and broadcasts EVENTS_ENGINE_MODULE init-done at once. Otherwise it starts uninitialized and
     * registers with the internal message engine, so onReceive flips the flag later. The internal
     * engine registration happens only in the second branch.
     */
    private void checkCalendarEventManagerInitAndRegisterToMsgs() {
        if (calendarEventsManager.isInitialized()) {
            isInitialized = new AtomicBoolean(true);
            IMessage message = MessageUtils.sendInitDoneMsg(internalMsgHandler, InitializedComponents.EVENTS_ENGINE_MODULE);
            logger.d(TAG, "Calendar events manager was initialized before registering for msgs, Sent = " + message.getData().toString());
        } else {
            isInitialized = new AtomicBoolean(false);
            internalMsgHandler.register(this);
        }
    }

    /**
     * Runs validation, then handleAddEvent on the caller's thread. A validation failure is
     * returned unchanged with its message. A RuntimeException from the add is logged and reported
     * as GENERAL_EXCEPTION_WAS_THROWN instead of propagating.
     */
    @Override
    public Result addEvent(final IEvent event) {
        Result result = validateEvent(event, TSOEventChangeType.ADD);
        if (!result.isSuccess()) {
            return result;
        }
        ResultCode resultCode = ResultCode.SUCCESS;
        try {
            logger.d(TAG, "addEvent : " + event.toString());
            resultCode = handleAddEvent(event);
        } catch (RuntimeException t) {
            logger.e(TAG, "Exception while adding event: ", t);
            resultCode = ResultCode.GENERAL_EXCEPTION_WAS_THROWN;
        }
        return new Result(resultCode);
    }

    /**
     * Validation runs on the caller's thread, so an invalid event yields an already-completed
     * ConstantFutureResult without queuing work. The add itself is handed to
     * SDKUtils.submitToSingleThread. An exception thrown inside the Callable is delivered through
     * the Future; the catch here covers only a failure to submit.
     */
    @Override
    public Future<Result> addEventAsync(final IEvent event) {
        Result validationResult = validateEvent(event, TSOEventChangeType.ADD);
        if (!validationResult.isSuccess()) {
            return new ConstantFutureResult<>(validationResult);
        }
        ResultCode resultCode = ResultCode.SUCCESS;
        Future<Result> future;
        try {
            logger.d(TAG, "addEvent : " + event.toString());
            future = SDKUtils.submitToSingleThread(new Callable<Result>() {
                @Override
                public Result call() throws Exception {
                    return new Result(handleAddEvent(event));
                }
            });
        } catch (RuntimeException t) {
            logger.e(TAG, "Exception while adding event: " + t);
            resultCode = ResultCode.GENERAL_EXCEPTION_WAS_THROWN;
            future = new ConstantFutureResult(resultCode);
        }
        return future;
    }

    /**
     * eventType is read before handlePlaceId, which may rebuild the event with a repo place id but
     * keeps its type. A non-recurring BE event is stored with one addBe call. A recurring one is
     * expanded into one instance per start time computed from its arrival time and recurrence.
     * Each instance is a copy with that start time and a new id created from the series id, and
     * all are stored with one addBes call. For example, a recurrence yielding 4 start times gives
     * 4 instances and 4 ids, recorded under the series id.
     */
    private ResultCode handleAddEvent(IEvent event) {
        ResultCode resultCode;
        boolean isSuccess;
        long start = timeUtil.getCurrentTimeMillis();
        TSOEventType eventType = event.getEventType();
        event = handlePlaceId(event);
        switch (eventType) {
            case BE:
                BeEvent beEvent = (BeEvent) event;
                RecurrenceDetails recurrence = beEvent.getRecurrenceDetails();
                if (recurrence == null) {
                    logger.d(TAG, "got addEvent with id: " + event.getId());
                    isSuccess = beManager.addBe(beEvent);
                } else {
                    // Starts true and is combined with addBes through a non-short-circuit &, so
                    // the outcome depends only on addBes.
                    isSuccess = true;
                    String parentId = RecurrenceUtil.getRecurrentSeriesId(beEvent.getId());
                    List<Long> triggersTimes = RecurrenceUtils.calculateStartTimesForRecurrence(beEvent.getArrivalTime(), recurrence);
                    List<String> recurrentIds = new ArrayList<>(triggersTimes.size());
                    Set<BeEvent> beEvents = new LinkedHashSet<>();
                    for (Long trigger : triggersTimes) {
                        String recurrentId = RecurrenceUtil.createEventId(parentId);
                        recurrentIds.add(recurrentId);
                        BeEvent copyOfBe = new BeEvent.BeEventBuilder(beEvent).arrivalTime(trigger).id(recurrentId).build();
                        beEvents.add(copyOfBe);
                    }
                    logger.d(TAG, "got add recurrent Event with ids: " + recurrentIds);
                    isSuccess = isSuccess & beManager.addBes(beEvents);
                    // The series record is stored in memory and in persistence even when addBes
                    // reports failure, so later deletes can still find the instance ids.
                    RecurrencePersistenceData data = new RecurrencePersistenceData(parentId, recurrentIds);
                    recurrentEventsMapping.put(parentId, data);
                    persistenceUtil.addToPersistence(data);
                }
                resultCode = isSuccess ? ResultCode.SUCCESS : ResultCode.ERROR_FAILED_TO_ADD_EVENT;
                break;
            // Calendar events are read from the calendars; adding one through this API always
            // fails with ERROR_FAILED_TO_ADD_EVENT.
            case CALENDAR:
                resultCode = ResultCode.ERROR_FAILED_TO_ADD_EVENT;
                logger.e(TAG, "Addition of calendar event through SDK is currently unsupported");
                break;
            default:
                resultCode = ResultCode.ERROR_FAILED_TO_ADD_EVENT;
                logger.e(TAG, "Trying to add an event of unknown type - Failed!");
                break;
        }
        long end = timeUtil.getCurrentTimeMillis();
        logger.d(TAG, "Adding event took: " + (end - start) + " milliseconds");
        return resultCode;
    }

    /**
     * Makes sure the event's place is known to placeRepo. For BE events, a place whose id is set
     * and not DETECTED only has its BE usage bumped. A place with no id, or a DETECTED one, is
     * added as a BE place and the event is rebuilt with the returned id. For calendar events, a
     * place with no id is added as MANUAL_RESOLUTION, otherwise its usage is bumped. A null place,
     * or any other event type, leaves the event as passed in.
     */
    private IEvent handlePlaceId(IEvent event) {
        TSOEventType eventType = event.getEventType();
        TSOPlace place = event.getLocation();
        if (place != null) {
            if (eventType.equals(TSOEventType.BE)) {
                // DETECTED places are not updated in place; they are re-added under
                // ManualPlaceSource.BE, so the event ends up pointing at the repo's manual id.
                if (place.getPlaceId() != null && !SourceDataType.DETECTED.equals(place.getPlaceId().getSourceDataType())) {
                    Result updatePlaceRes = placeRepo.updatePlaceUsage(ManualPlaceSource.BE, place.getPlaceId());
                    if (!updatePlaceRes.isSuccess()) {
                        logger.w(TAG, "Got error: " + updatePlaceRes);
                    }
                } else {
                    logger.d(TAG, "Adding place to repo with source BE, place: " + place);
                    ResultData<PlaceID> placeIdRes = placeRepo.addPlace(place, ManualPlaceSource.BE);
                    // ERROR_PLACE_ALREADY_EXISTS counts as success: the id carried in that result
                    // is still attached to the event. Any other failure is only logged, and the
                    // event keeps its original place.
                    if (!placeIdRes.isSuccess() && ResultCode.ERROR_PLACE_ALREADY_EXISTS != placeIdRes.getResultCode()) {
                        logger.w(TAG, "Got error: " + placeIdRes);
                    } else {
                        PlaceID placeId = placeIdRes.getData();
                        logger.d(TAG, "Id for added place: " + placeId);
                        place = new TSOPlaceBuilder(place).setPlaceId(placeId).build();
                        event = new BeEvent.BeEventBuilder((BeEvent) event).location(place).build();
                    }
                }
            } else if (eventType.equals(TSOEventType.CALENDAR)) {
                if (place.getPlaceId() == null) {
                    logger.d(TAG, "Adding place to repo with source MANUAL_RESOLUTION, place: " + place);
                    ResultData<PlaceID> placeIdRes = placeRepo.addPlace(place, ManualPlaceSource.MANUAL_RESOLUTION);
                    if (!placeIdRes.isSuccess() && ResultCode.ERROR_PLACE_ALREADY_EXISTS != placeIdRes.getResultCode()) {
                        logger.w(TAG, "Got error: " + placeIdRes);
                    } else {
                        PlaceID placeId = placeIdRes.getData();
                        logger.d(TAG, "Id for added place: " + placeId);
                        place = new TSOPlaceBuilder(place).setPlaceId(placeId).build();
                        event = new CalendarEvent.CalendarEventBuilder((CalendarEvent) event).location(place).build();
                    }
                } else {
                    Result updatePlaceRes = placeRepo.updatePlaceUsage(ManualPlaceSource.MANUAL_RESOLUTION, place.getPlaceId());
                    if (!updatePlaceRes.isSuccess()) {
                        logger.w(TAG, "Got error: " + updatePlaceRes);
                    }
                }
            }
        }
        return event;
    }

    /**
     * Swaps the event's place for the repo's current copy with the same id, so callers see
     * up-to-date name and address. A null event is returned as null, which convertEvent relies on
     * for unconvertible types. A place without an id, or a repo lookup failure, leaves the event
     * as it was.
     */
    private IEvent updateEventWithCorrectPlace(IEvent event) {
        if (event != null) {
            TSOPlace place = event.getLocation();
            if (place != null) {
                if (place.getPlaceId() == null) {
                    logger.w(TAG, "location without an ID was found in an Event. " + event);
                } else {
                    ResultData<TSOPlace> placeRes = placeRepo.getPlace(place.getPlaceId());
                    if (placeRes.isSuccess()) {
                        place = placeRes.getData();
                        TSOEventType eventType = event.getEventType();

                        switch (eventType) {
                            case CALENDAR:
                                event = new CalendarEvent.CalendarEventBuilder((CalendarEvent) event).location(place).build();
                                break;
                            case BE:
                                event = new BeEvent.BeEventBuilder((BeEvent) event).location(place).build();
                                break;
                            default:
                                break;
                        }
                    } else {
                        logger.w(TAG, "Got error from repo: " + placeRes);
                    }
                }
            }
        }
        return event;
    }

    /**
     * Looks up the client id first in beManager and only then in calendarEventsManager, so a BE
     * event wins if both hold the id. A found event is converted with convertEvent. A null or
     * empty id fails validation before any lookup.
     */
    @Override
    public ResultData<IEvent> getEvent(String eventId) {
        ResultCode resultCode = ResultCode.ERROR_EVENT_ID_NOT_FOUND;
        IEvent event = null;

        Result res = validateEventId(eventId);
        if (!res.isSuccess()) {
            return new ResultData<>(res.getResultCode(), null);
        }
        logger.d(TAG, "getEvent : " + eventId);
        TSOEvent tsoEvent = beManager.getEventByClientId(eventId);
        if (tsoEvent == null) {
            tsoEvent = calendarEventsManager.getEventByClientId(eventId);
            if (tsoEvent == null) {
                logger.w(TAG, "Couldn't find an event with id: " + eventId);
                resultCode = ResultCode.ERROR_EVENT_ID_NOT_FOUND;
            }
        }
        if (tsoEvent != null) {
            event = convertEvent(tsoEvent);
            resultCode = ResultCode.SUCCESS;
        }
        return new ResultData<>(resultCode, event);
    }

    /**
     * Single-instance delete: for a recurring series only this instance is removed.
     */
    @Override
    public Result deleteEvent(String eventId) {
        return deleteEvent(eventId, false);
    }

    @Override
    public Result deleteEvent(String eventId, boolean applyToAllInstances) {
        Result res = validateEventId(eventId);
        if (res.isSuccess()) {
            return handleDeleteEvent(eventId, applyToAllInstances);
        } else {
            return res;
        }
    }

    /**
     * The series id is derived from eventId with RecurrenceUtil. A missing id is reported only
     * when there is no series record, and beManager knows neither the event id nor the series id.
     * A single-instance delete removes one BE event and trims it from its series record; the
     * record is deleted once empty, otherwise re-persisted. An all-instances delete needs a series
     * record and removes every listed id in one deleteBes call. Example: a series [a,b,c] after
     * deleting b holds [a,c]; deleting a and then c empties it and drops the record.
     */
    private Result handleDeleteEvent(String eventId, boolean applyToAllInstances) {
        ResultCode resultCode;
        boolean deleteIsSuccess;
        try {
            long start = System.currentTimeMillis();
            logger.d(TAG, "deleteEvent : " + eventId);

            String parentId = RecurrenceUtil.getRecurrentSeriesId(eventId);
            RecurrencePersistenceData recurrenceData = recurrentEventsMapping.get(parentId);
            // Checks the series map as well as beManager, so a series id with no stored event of
            // its own still counts as existing.
            if (recurrenceData == null && beManager.getEventByClientId(eventId) == null && beManager.getEventByClientId(parentId) == null) {
                return new Result(ResultCode.ERROR_EVENT_ID_NOT_FOUND);
            }
            if (!applyToAllInstances) {
                resultCode = ResultCode.SUCCESS;
                deleteIsSuccess = beManager.deleteBe(eventId);
                if (!deleteIsSuccess) {
                    resultCode = ResultCode.ERROR_EVENT_DELETION_FAILED;
                }
                // The series record is updated even if beManager.deleteBe reported failure, so an
                // instance that could not be deleted is no longer tracked as part of its series.
                if (recurrenceData != null) {
                    recurrenceData.removeInstance(eventId);
                    if (recurrenceData.isEmpty()) {
                        recurrentEventsMapping.remove(parentId);
                        persistenceUtil.removeFromPersistence(recurrenceData);
                    } else {
                        persistenceUtil.updatePersistence(recurrenceData);
                    }
                }
            } else {
                // applyToAllInstances on an event with no series record is refused, so a plain
                // event is never deleted through the bulk path.
                if (recurrenceData == null) {
                    resultCode = ResultCode.ERROR_CANNOT_EXECUTE_RECURRENT_OPERATION_ON_NON_RECURRENT_EVENT;
                } else {
                    resultCode = ResultCode.SUCCESS;
                    // The instance ids are copied into a LinkedHashSet, which keeps the recorded
                    // order and drops any repeated id before the bulk delete.
                    Set<String> recurrentIds = new LinkedHashSet<>();
                    for (String reId : recurrenceData.getRecurrentIds()) {
                        recurrentIds.add(reId);
                    }
                    deleteIsSuccess = beManager.deleteBes(recurrentIds);
                    if (!deleteIsSuccess) {
                        resultCode = ResultCode.ERROR_EVENT_DELETION_FAILED;
                    }
                    // The series record is removed after deleteBes whatever it returned, so a
                    // failed bulk delete still forgets the series.
                    recurrentEventsMapping.remove(parentId);
                    persistenceUtil.removeFromPersistence(recurrenceData);
                }
            }
            long end = System.currentTimeMillis();
            logger.d(TAG, "delete event took: " + (end - start) + " milliseconds");
        } catch (RuntimeException t) {
            logger.e(TAG, "Exception while deleting event: " + t);
            resultCode = ResultCode.GENERAL_EXCEPTION_WAS_THROWN;
        }
        return new Result(resultCode);
    }

    /**
     * Same shape as addEventAsync: the id is validated on the caller's thread, and the delete runs
     * as a task submitted through SDKUtils.submitToSingleThread.
     */
    @Override
    public Future<Result> deleteEventAsync(final String eventId, final boolean applyToAllInstances) {
        Future<Result> future;
        Result res = validateEventId(eventId);
        if (!res.isSuccess()) {
            return new ConstantFutureResult<>(res);
        }

        try {
            future = SDKUtils.submitToSingleThread(new Callable<Result>() {
                @Override
                public Result call() throws Exception {
                    return handleDeleteEvent(eventId, applyToAllInstances);
                }
            });
        } catch (RuntimeException t) {
            logger.e(TAG, "Exception while adding event: " + t);
            ResultCode resultCode = ResultCode.GENERAL_EXCEPTION_WAS_THROWN;
            future = new ConstantFutureResult(resultCode);
        }

        return future;
    }

    /**
     * Single-instance update.
     */
    @Override
    public Result updateEvent(final IEvent event) {
        return updateEvent(event, false);
    }

    /**
     * Validation uses TSOEventChangeType.UPDATE, under which validateEvent accepts an arrival time
     * in the past; adds reject it.
     */
    @Override
    public Result updateEvent(final IEvent event, final boolean applyToAllInstances) {
        Result result = validateEvent(event, TSOEventChangeType.UPDATE);
        if (!result.isSuccess()) {
            return result;
        }
        return handleEventUpdate(event, applyToAllInstances);
    }

    /**
     * Prepares the event in order: a HERE place is resolved to an address through RGC, then
     * handlePlaceId gives the place a repo id. BE updates branch on NOT_GOING, applyToAllInstances
     * and recurrence. A calendar update applies exactly one kind of change per call, picked in
     * this order: becoming NOT_GOING, new location, online meeting, preferred transport type.
     * After the switch a transport-type change audit may be sent. The finally block sends any
     * not-going audit, including on early returns.
     */
    private Result handleEventUpdate(IEvent pickedEvent, boolean applyToAllInstances) {
        Result result;
        ITSOEvent oldTSOEvent = null;
        IEvent event = pickedEvent;
        TSOEventNotGoingAuditObj notGoingAuditObj = null;
        ResultCode resultCode;
        try {
            long start = System.currentTimeMillis();
            logger.d(TAG, "updateEvent : " + event.toString());
            TSOEventType eventType = event.getEventType();
            boolean isUpdateSuccess;
            // A place marked HERE with a coordinate is replaced by a place built from the RGC
            // address. A null result means the event type was neither BE nor CALENDAR, and the
            // update stops.
            if (isResolvedToHere(event.getLocation())) {
                logger.d(TAG, "Detected location change to HERE. Trying to resolve through RGC");
                event = getRgcUpdatedEvent(event);
                if (event == null) {
                    logger.e(TAG, "Couldn't create an event after trying to RGC. BAD! No update happened");
                    result = new Result(ResultCode.ERROR_FAILED_TO_UPDATE_EVENT, "Couldn't update the event to the current location");
                    return result;
                }
            }
            event = handlePlaceId(event);
            switch (eventType) {
                case BE:
                    BeEvent be = (BeEvent) event;
                    String eventId = event.getId();
                    String parentId = RecurrenceUtil.getRecurrentSeriesId(eventId);
                    RecurrenceDetails recurrence = be.getRecurrenceDetails();
                    // A NOT_GOING BE event is deleted rather than stored. The audit object is
                    // built first, from the event's id mapping and last TTL, and the return still
                    // passes through the finally block that sends it.
                    if (event.getAttendanceType().equals(TSOEventAttendanceType.NOT_GOING)) {
                        notGoingAuditObj = getNotGoingAudit(event);
                        return deleteEvent(eventId, applyToAllInstances);
                    }
                    TSOBeEvent existingBeEvent = beManager.getEventByClientId(be.getId());
                    // A copy of the stored event is kept for the transport-type audit after the
                    // switch; the early returns in this branch skip that audit.
                    oldTSOEvent = (existingBeEvent != null) ? new TSOBeEvent.TSOBeEventBuilder(existingBeEvent).build() : null;
                    // Not found only when there is no stored event with this id, the update
                    // carries no recurrence, and no stored event has the series id.
                    if (existingBeEvent == null && recurrence == null && beManager.getEventByClientId(parentId) == null) {
                        return new Result(ResultCode.ERROR_EVENT_ID_NOT_FOUND);
                    }
                    // Single-instance update. A stored non-recurring event that gains recurrence
                    // is replaced through updateRecurrence, which deletes it and adds it back as
                    // an expanded series; any other case is a plain updateBe.
                    if (!applyToAllInstances) {
                        if (existingBeEvent.getRecurrenceDetails() == null && be.getRecurrenceDetails() != null) {
                            isUpdateSuccess = updateRecurrence(be, applyToAllInstances);
                        } else {
                            logger.d(TAG, "updating " + be.getId());
                            isUpdateSuccess = beManager.updateBe(be, false);
                        }
                    } else if (recurrence == null) {
                        if (existingBeEvent.getRecurrenceDetails() == null) {
                            resultCode = ResultCode.ERROR_CANNOT_EXECUTE_RECURRENT_OPERATION_ON_NON_RECURRENT_EVENT;
                            logger.e(TAG, "trying to update all instance on a single instance event " + be.getId());
                            return new Result(resultCode);
                        }
                        isUpdateSuccess = updateRecurrence(be, applyToAllInstances);
                        logger.d(TAG, "Recurrence was removed for a recurrent event. Event id: " + be.getId());
                    } else {
                        //calc new recurrence and update all series
                        long arrivalTime = event.getArrivalTime();
                        // Calendar.getInstance uses the default time zone, so hour, day and month
                        // are read in local time, the same as in getUpdateTypes.
                        Calendar nextArrivalTime = Calendar.getInstance();
                        nextArrivalTime.setTimeInMillis(arrivalTime);
                        long duration = event.getDuration();
                        int minute = nextArrivalTime.get(Calendar.MINUTE);
                        int hour = nextArrivalTime.get(Calendar.HOUR_OF_DAY);
                        int dayOfWeek = nextArrivalTime.get(Calendar.DAY_OF_WEEK);
                        int dayOfMonth = nextArrivalTime.get(Calendar.DAY_OF_MONTH);
                        int monthOfYear = nextArrivalTime.get(Calendar.MONTH);
                        String subject = event.getSubject();
                        String description = event.getDescription();
                        TSOPlace place = event.getLocation();

                        // The record is looked up by the series id; if there is none, the bulk
                        // update fails without touching any instance.
                        RecurrencePersistenceData data = recurrentEventsMapping.get(parentId);
                        List<Integer> updateChanges = getUpdateTypes(event);

                        // A changed recurrence rule (type, interval or days of week) cannot be
                        // patched instance by instance, so the series is rebuilt by delete and
                        // re-add.
                        if (updateChanges.contains(UPDATE_TYPE_RECURRENCE_RULE)) {
                            isUpdateSuccess = updateRecurrence(be, true);
                        } else {
                            if (data == null) {
                                isUpdateSuccess = false;
                            } else {
                                isUpdateSuccess = true;
                                Set<BeEvent> recurrentEvents = new LinkedHashSet<>();
                                // Each instance is patched separately. The shared Calendar is
                                // reset to that instance's own arrival time, each detected change
                                // is applied in list order, and the result becomes the new arrival
                                // time. Example for TIME: an instance on Monday at 09:00 with a
                                // new event time of 10:30 becomes Monday 10:30, keeping its own
                                // date.
                                for (String id : data.getRecurrentIds()) {
                                    TSOBeEvent temp = beManager.getEventByClientId(id);
                                    if (temp != null) {
                                        // This reset is required because nextArrivalTime is reused
                                        // across instances; without it one instance's changes
                                        // would carry over to the next.
                                        nextArrivalTime.setTimeInMillis(temp.getArrivalTime());
                                        BeEvent instance = (BeEvent) convertEvent(temp);
                                        BeEvent.BeEventBuilder newEventBuilder = new BeEvent.BeEventBuilder(instance);
                                        for (Integer changeType : updateChanges) {
                                            switch (changeType) {
                                                // Moves the instance to the new weekday within its
                                                // current week, then one week later if that is
                                                // already past. Example: a Monday instance with now
                                                // on Tuesday of the same week; setting Wednesday
                                                // lands after now and stays, while setting Sunday of
                                                // that week lands in the past and becomes the
                                                // following Sunday. getUpdateTypes adds TIME before
                                                // the day codes, so this past check sees the
                                                // already-updated hour.
                                                case UPDATE_TYPE_DAY_OF_WEEK:
                                                    // now is declared in this case and reused by the
                                                    // later cases, since a Java switch body forms one
                                                    // scope.
                                                    long now = timeUtil.getCurrentTimeMillis();
                                                    nextArrivalTime.set(Calendar.DAY_OF_WEEK, dayOfWeek);
                                                    if (nextArrivalTime.getTimeInMillis() < now) {
                                                        nextArrivalTime.add(Calendar.WEEK_OF_YEAR, 1);
                                                    }
                                                    newEventBuilder.recurrenceDetails(recurrence);
                                                    break;
                                                // Same pattern for the day of the month, rolling
                                                // forward one month if the result is past.
                                                case UPDATE_TYPE_DAY_OF_MONTH:
                                                    now = timeUtil.getCurrentTimeMillis();
                                                    nextArrivalTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                                    if (nextArrivalTime.getTimeInMillis() < now) {
                                                        nextArrivalTime.add(Calendar.MONTH, 1);
                                                    }
                                                    newEventBuilder.recurrenceDetails(recurrence);
                                                    break;
                                                // Same pattern for the month, rolling forward one
                                                // year if the result is past.
                                                case UPDATE_TYPE_MONTH_OF_YEAR:
                                                    now = timeUtil.getCurrentTimeMillis();
                                                    nextArrivalTime.set(Calendar.MONTH, monthOfYear);
                                                    if (nextArrivalTime.getTimeInMillis() < now) {
                                                        nextArrivalTime.add(Calendar.YEAR, 1);
                                                    }
                                                    newEventBuilder.recurrenceDetails(recurrence);
                                                    break;
                                                case UPDATE_TYPE_TIME:
                                                    nextArrivalTime.set(Calendar.HOUR_OF_DAY, hour);
                                                    nextArrivalTime.set(Calendar.MINUTE, minute);
                                                    break;
                                                case UPDATE_TYPE_DURATION:
                                                    newEventBuilder.duration(duration);
                                                    break;
                                                case UPDATE_TYPE_INFORMATIONAL:
                                                    newEventBuilder.description(description);
                                                    newEventBuilder.subject(subject);
                                                    break;
                                                case UPDATE_TYPE_LOCATION:
                                                    newEventBuilder.location(place);
                                                    break;
                                            }
                                        }
                                        // Always set, even with no timing change, in which case
                                        // the instance keeps its original arrival time.
                                        newEventBuilder.arrivalTime(nextArrivalTime.getTimeInMillis());
                                        recurrentEvents.add(newEventBuilder.build());
                                    } else {
                                        logger.e(TAG, "Unable to find a be event in the beManager for a known recurrent instance id: " + id);
                                        isUpdateSuccess = false;
                                    }
                                }
                                // The non-short-circuit & makes updateBes run even after an
                                // instance was missing, and either failure gives
                                // ERROR_FAILED_TO_UPDATE_EVENT.
                                isUpdateSuccess = isUpdateSuccess & beManager.updateBes(recurrentEvents, true);
                            }
                        }
                    }
                    resultCode = isUpdateSuccess ? ResultCode.SUCCESS : ResultCode.ERROR_FAILED_TO_UPDATE_EVENT;
                    break;
                // Calendar updates change the stored calendar event rather than the client's copy;
                // only the fields picked by the chain below are taken from the incoming event.
                case CALENDAR:
                    CalendarEvent ce = (CalendarEvent) event;
                    TSOCalendarEvent existingCalendarEvent = calendarEventsManager.getEventByClientId(event.getId());
                    TSOCalendarEvent previousCalendarEvent = null;
                    // The snapshot of the previous state gets its place refreshed from the repo,
                    // so the transport audit compares against current data.
                    if (existingCalendarEvent != null) {
                        TSOPlace existingPlace = existingCalendarEvent.getLocation();
                        if (existingCalendarEvent.getLocation() != null) {
                            ResultData<TSOPlace> placeRes = placeRepo.getPlace(existingCalendarEvent.getLocation().getPlaceId());
                            if (placeRes.isSuccess()) {
                                existingPlace = placeRes.getData();
                            }
                        }
                        previousCalendarEvent = new TSOCalendarEvent.TSOCalendarEventBuilder(existingCalendarEvent).location(existingPlace).build();
                        TSOCalendarEvent calendarEvent = null;
                        // Only a change into NOT_GOING counts; an event that is already NOT_GOING
                        // falls through to the checks below.
                        if (event.getAttendanceType().equals(TSOEventAttendanceType.NOT_GOING) && !existingCalendarEvent.getAttendanceType().equals(TSOEventAttendanceType.NOT_GOING)) {
                            calendarEvent = new TSOCalendarEvent.TSOCalendarEventBuilder(existingCalendarEvent).
                                    attendanceType(event.getAttendanceType()).
                                    build();
                        } else if (event.getLocation() != null && !isSameLocation(event.getLocation(), existingCalendarEvent.getLocation())) {
                            // A location different from the stored one (coordinate, name, address
                            // or place id) is recorded as a manual resolution with provider name
                            // "MANUAL", and the online-meeting flag is carried along.
                            calendarEvent = new TSOCalendarEvent.TSOCalendarEventBuilder(existingCalendarEvent).
                                    resolvedLocationProviderName("MANUAL").
                                    isResolvedFromOnlineMeeting(ce.isResolvedToOnlineMeeting()).
                                    location(event.getLocation()).
                                    build();
                        } else if (ce.isResolvedToOnlineMeeting()) {
                            calendarEvent = new TSOCalendarEvent.TSOCalendarEventBuilder(existingCalendarEvent).
                                    location(event.getLocation()).
                                    isResolvedFromOnlineMeeting(true).
                                    build();
                        } else if (event.getPreferredTransportType() != null && !event.getPreferredTransportType().equals(existingCalendarEvent.getPreferredTransportType())) {
                            // Only a non-null transport type that differs from the stored one
                            // counts as a change.
                            calendarEvent = new TSOCalendarEvent.TSOCalendarEventBuilder(existingCalendarEvent).
                                    preferredTransportType(event.getPreferredTransportType()).
                                    build();
                        } else {
                            resultCode = ResultCode.ERROR_FAILED_TO_UPDATE_EVENT;
                            String attendance = "event.getAttendanceType()=" + event.getAttendanceType() + " existingCalendarEvent.getAttendanceType()=" + existingCalendarEvent.getAttendanceType();
                            TSOPlace location1 = event.getLocation();
                            TSOPlace location2 = existingCalendarEvent.getLocation();
                            String sameLocation = "event.location1=" + ((location1 == null) ? "null" : location1.getPlaceId()) + " event.location2=" + ((location2 == null) ? "null" : location2.getPlaceId());
                            String transport = "event.getPreferredTransportType()=" + event.getPreferredTransportType() + " existingCalendarEvent.getPreferredTransportType()=" + existingCalendarEvent.getPreferredTransportType();
                            logger.e(TAG, "This type of update on calendar event is currently unsupported " + attendance + " " + sameLocation + " " + transport);
                            oldTSOEvent = previousCalendarEvent;
                            break;
                        }
                        if (calendarEvent != null) {
                            notGoingAuditObj = getNotGoingAudit(event);
                            // Sends the rebuilt stored event back to the calendar events manager
                            // as an UPDATE, which saves the change.
                            calendarEventsManager.onEventUpdate(calendarEvent, TSOEventChangeType.UPDATE);
                            resultCode = ResultCode.SUCCESS;
                        } else {
                            notGoingAuditObj = null;
                            resultCode = null;
                        }
                    } else {
                        resultCode = ResultCode.ERROR_EVENT_ID_NOT_FOUND;
                        logger.e(TAG, "Error - trying to update non-existing event");
                    }
                    oldTSOEvent = previousCalendarEvent;
                    break;
                default:
                    resultCode = ResultCode.ERROR_FAILED_TO_UPDATE_EVENT;
                    logger.e(TAG, "Trying to update an event of unknown type - Failed!");
                    break;
            }
            // Runs for BE and calendar updates that reach this point. An audit goes out only when
            // a previous snapshot exists and the preferred transport differs.
            checkNeedForTransportTypeAudit(oldTSOEvent, event);

            long end = System.currentTimeMillis();
            logger.d(TAG, "update event took: " + (end - start) + " milliseconds");
        } catch (RuntimeException t) {
            logger.e(TAG, "Exception while updating event: " + t, t);
            resultCode = ResultCode.GENERAL_EXCEPTION_WAS_THROWN;
        } finally {
            if (notGoingAuditObj != null) {
                EventsAudit.sendNotGoingAudit(notGoingAuditObj);
            }
        }
        return new Result(resultCode);
    }

    /**
     * Two null places are equal and exactly one null differs. Otherwise coordinate, name, address
     * and place id must all match, each compared with equalsWithNullCheck. For example, the same
     * coordinate and name with a different place id counts as a new location.
     */
    private boolean isSameLocation(TSOPlace location1, TSOPlace location2) {
        if (location1 != null || location2 != null) {
            if (location1 == null || location2 == null) {
                return false;
            }
            return SDKUtils.equalsWithNullCheck(location1.getCoordinate(), location2.getCoordinate()) &
                    SDKUtils.equalsWithNullCheck(location1.getName(), location2.getName()) &
                    SDKUtils.equalsWithNullCheck(location1.getAddress(), location2.getAddress()) &
                    SDKUtils.equalsWithNullCheck(location1.getPlaceId(), location2.getPlaceId());
        } else {
            return true;
        }
    }

    /**
     * Compares old and new preferred transport with equalsWithNullCheck, so going from unset to
     * set, or from set to unset, also sends an audit. The audit carries the new value, which may
     * be null, with EVENT as the change source.
     */
    private void checkNeedForTransportTypeAudit(ITSOEvent oldEvent, IEvent newEvent) {
        if (oldEvent != null && newEvent != null) {
            TransportType oldPreferred = oldEvent.getPreferredTransportType();
            TransportType newPreferred = newEvent.getPreferredTransportType();
            if (!SDKUtils.equalsWithNullCheck(oldPreferred, newPreferred)) {
                TSOEventTransportTypeChangeAuditObj transportTypeChangeAuditObj = new TSOEventTransportTypeChangeAuditObj(TransportTypeChangeSource.EVENT, newPreferred);
                EventsAudit.sendTransportTypeChangeAudit(transportTypeChangeAuditObj);
            }
        }
    }

    /**
     * Same shape as addEventAsync: validation under UPDATE on the caller's thread, and the update
     * runs as a task submitted through SDKUtils.submitToSingleThread.
     */
    @Override
    public Future<Result> updateEventAsync(final IEvent updatedEvent, final boolean applyToAllInstances) {
        Future<Result> future;
        Result validationResult = validateEvent(updatedEvent, TSOEventChangeType.UPDATE);
        if (!validationResult.isSuccess()) {
            return new ConstantFutureResult<>(validationResult);
        }
        try {
            future = SDKUtils.submitToSingleThread(new Callable<Result>() {
                @Override
                public Result call() throws Exception {
                    return handleEventUpdate(updatedEvent, applyToAllInstances);
                }
            });
        } catch (RuntimeException t) {
            logger.e(TAG, "Exception while adding event: " + t);
            ResultCode resultCode = ResultCode.GENERAL_EXCEPTION_WAS_THROWN;
            future = new ConstantFutureResult(resultCode);
        }
        return future;
    }



    /**
     * Replaces an event by deleting and re-adding it, so a new recurrence is expanded into fresh
     * instance ids. The add is skipped when the delete fails, and the result is true only if both
     * steps succeed. With applyToAllInstances false, only the given event is deleted before the
     * add.
     */
    private boolean updateRecurrence(BeEvent be, boolean applyToAllInstances) {
        boolean update = false;
        Result deleteRes = handleDeleteEvent(be.getId(), applyToAllInstances);
        if (deleteRes.isSuccess()) {
            ResultCode addRes = handleAddEvent(be);
            if (addRes == ResultCode.SUCCESS) {
                update = true;
            }
        } else {
            logger.d(TAG, "Couldn't add recurrence to existing event: " + be.getId());
        }
        return update;
    }

    /**
     * Reverse-geocodes the event's coordinate and uses the first address string, or an empty
     * string if RGC fails or returns none, for both text arguments of the new TSOPlace. The new
     * place has no place id, so the handlePlaceId call that follows in handleEventUpdate adds it
     * to the repo. Types other than BE and CALENDAR give null.
     */
    private IEvent getRgcUpdatedEvent(IEvent event) {
        TSOCoordinate coordinate = event.getLocation().getCoordinate();
        ResultData<RGCResult> rgcRes = rgcModule.getRGC(coordinate);
        String address = "";
        if (rgcRes.isSuccess() && rgcRes.getData() != null) {
            List<RGCAddress> addressList = rgcRes.getData().getAddresses();
            if (addressList != null && !addressList.isEmpty()) {
                address = addressList.get(0).getRGCAddressAsString();
                logger.d(TAG, "RGC for event. Address: " + address + " for coordinates: " + coordinate);
            }
        }
        TSOPlace place = new TSOPlace(coordinate.getLatitude(), coordinate.getLongitude(), address, address);
        BaseEvent res = null;
        if (event.getEventType().equals(TSOEventType.BE)) {
            res = new BeEvent.BeEventBuilder((BeEvent) event).location(place).build();
        } else if (event.getEventType().equals(TSOEventType.CALENDAR)) {
            res = new CalendarEvent.CalendarEventBuilder((CalendarEvent) event).location(place).build();
        } else {
            logger.e(TAG, "Trying to RGC update location for unknown event type");
        }
        return res;

    }

    /**
     * True only for a place with a coordinate whose manual source is HERE; a HERE place without a
     * coordinate is left alone.
     */
    private boolean isResolvedToHere(TSOPlace location) {
        return location != null
                && location.getCoordinate() != null
                && location.getManualPlaceSource() != null
                && location.getManualPlaceSource().equals(ManualPlaceSource.HERE);
    }

    /**
     * Records when the user chose NOT_GOING and the event's inner id. If eventsManager holds a
     * last TTL alert for that inner id, its result code, next alert time and alert id are added
     * too.
     */
    private TSOEventNotGoingAuditObj getNotGoingAudit(IEvent event) {
        TSOEventNotGoingAuditObj notGoingAuditObj = new TSOEventNotGoingAuditObj(event);
        notGoingAuditObj.setNotGoingUpdateTime(timeUtil.getCurrentTimeMillis());
        String eventId = eventIdManager.getEventIdByClientId(event.getId());
        TSOAlertUpdatedResult timeAlert = eventsManager.getLastKnownTTLForEvent(eventId);
        if (timeAlert != null) {
            notGoingAuditObj.setTtlType(timeAlert.getResultCode());
            notGoingAuditObj.setTtlAlertTimeAtNotGoingUpdate(timeAlert.getNextAlertTime());
            notGoingAuditObj.setTtlTriggerId(eventsManager.getLastKnownTTLAlertId(eventId));
        }
        notGoingAuditObj.setInnerEventId(eventId);

        return notGoingAuditObj;
    }

    /**
     * Compares the incoming event with a stored one to find which parts of a series changed. If
     * the id is not a stored event, it is treated as a series id and the first listed instance is
     * used. No stored event gives an empty list. Weekday changes count only for WEEKLY,
     * day-of-month only for MONTHLY or YEARLY, and month only for YEARLY. Example: a weekly
     * instance on Monday 09:00 and a new event on Tuesday 09:00 with the same rule give
     * [DAY_OF_WEEK].
     */
    private List<Integer> getUpdateTypes(IEvent event) {
        List<Integer> updateTypes = new ArrayList<>();

        TSOBeEvent currentEvent = beManager.getEventByClientId(event.getId());
        if (currentEvent == null) {
            RecurrencePersistenceData data = recurrentEventsMapping.get(event.getId());
            if (data != null && !data.isEmpty()) {
                String id = data.getRecurrentIds().get(0);
                currentEvent = beManager.getEventByClientId(id);
            }
        }
        Calendar eventArrivalTime = Calendar.getInstance();
        eventArrivalTime.setTimeInMillis(event.getArrivalTime());
        int eventHour = eventArrivalTime.get(Calendar.HOUR_OF_DAY);
        int eventMinute = eventArrivalTime.get(Calendar.MINUTE);
        int eventDayOfWeek = eventArrivalTime.get(Calendar.DAY_OF_WEEK);
        int eventDayOfMonth = eventArrivalTime.get(Calendar.DAY_OF_MONTH);
        int eventMonthOfYear = eventArrivalTime.get(Calendar.MONTH);

        if (currentEvent != null) {
            Calendar currentEventTime = Calendar.getInstance();
            currentEventTime.setTimeInMillis(currentEvent.getArrivalTime());
            int currentHour = currentEventTime.get(Calendar.HOUR_OF_DAY);
            int currentMinute = currentEventTime.get(Calendar.MINUTE);
            int currentDayOfWeek = currentEventTime.get(Calendar.DAY_OF_WEEK);
            int currentDayOfMonth = currentEventTime.get(Calendar.DAY_OF_MONTH);
            int currentMonthOfYear = currentEventTime.get(Calendar.MONTH);

            RecurrenceDetails eventRecurrenceDetails = currentEvent.getRecurrenceDetails();

            // Time is checked first and so comes first in the list, and the series patch loop
            // applies it before any day move.
            if (eventHour != currentHour || eventMinute != currentMinute) {
                updateTypes.add(UPDATE_TYPE_TIME);
            }
            if (event.getDuration() != currentEvent.getDuration()) {
                updateTypes.add(UPDATE_TYPE_DURATION);
            }
            if (eventDayOfWeek != currentDayOfWeek) {
                if (eventRecurrenceDetails != null && eventRecurrenceDetails.getRecurrenceType().equals(RecurrenceType.WEEKLY)) {
                    updateTypes.add(UPDATE_TYPE_DAY_OF_WEEK);
                }
            }
            if (eventDayOfMonth != currentDayOfMonth) {
                if (eventRecurrenceDetails != null && (eventRecurrenceDetails.getRecurrenceType().equals(RecurrenceType.MONTHLY) || eventRecurrenceDetails.getRecurrenceType().equals(RecurrenceType.YEARLY))) {
                    updateTypes.add(UPDATE_TYPE_DAY_OF_MONTH);
                }
            }
            if (eventMonthOfYear != currentMonthOfYear) {
                if (eventRecurrenceDetails != null && eventRecurrenceDetails.getRecurrenceType().equals(RecurrenceType.YEARLY)) {
                    updateTypes.add(UPDATE_TYPE_MONTH_OF_YEAR);
                }
            }
            if (event.getLocation() != null && !event.getLocation().getCoordinate().equals(currentEvent.getLocation().getCoordinate())) {
                updateTypes.add(UPDATE_TYPE_LOCATION);
            }
            // A changed description and a changed subject each add INFORMATIONAL, so the code can
            // appear twice; applying it twice sets the same two fields again.
            if (event.getDescription() != null && !event.getDescription().equals(currentEvent.getDescription())) {
                updateTypes.add(UPDATE_TYPE_INFORMATIONAL);
            }
            if (event.getSubject() != null && !event.getSubject().equals(currentEvent.getSubject())) {
                updateTypes.add(UPDATE_TYPE_INFORMATIONAL);
            }

            // Any difference in recurrence type, interval or days of week adds RECURRENCE_RULE,
            // which makes handleEventUpdate rebuild the whole series.
            RecurrenceDetails currentEventDetails = currentEvent.getRecurrenceDetails();
            RecurrenceDetails newEventDetails = ((BeEvent) event).getRecurrenceDetails();
            if (!currentEventDetails.getRecurrenceType().equals(newEventDetails.getRecurrenceType()) ||
                    currentEventDetails.getRecurInterval() != newEventDetails.getRecurInterval() ||
                    !currentEventDetails.getDaysOfWeek().equals(newEventDetails.getDaysOfWeek())) {
                updateTypes.add(UPDATE_TYPE_RECURRENCE_RULE);
            }
        }
        return updateTypes;
    }

    /**
     * No validation of eventType is done here. Stored events that convertEvent cannot convert are
     * dropped from the list without changing the result code.
     */
    @Override
    public ResultData<TSOEventsResponse> getCurrentEvents(TSOEventType eventType) {
        ResultCode resultCode = ResultCode.SUCCESS;
        List<ITSOEvent> eventsList = eventsManager.getEvents(eventType);
        List<IEvent> events = convertEventsList(eventsList);
        return new ResultData<>(resultCode, new TSOEventsResponse(events));
    }

    /**
     * A null or empty list is refused up front, and a null element anywhere aborts the whole call
     * even if earlier types were already fetched.
     */
    @Override
    public ResultData<TSOEventsResponse> getCurrentEvents(List<TSOEventType> eventTypeList) {
        ResultData<TSOEventsResponse> res;

        if (eventTypeList == null) {
            res = new ResultData<>(ResultCode.ERROR_EVENT_TYPE_LIST_NULL, null);
        } else if (eventTypeList.isEmpty()) {
            res = new ResultData<>(ResultCode.ERROR_EVENT_TYPE_LIST_EMPTY, null);
        } else {
            ResultCode resultCode = ResultCode.SUCCESS;

            List<ITSOEvent> eventsList = new ArrayList<>();
            for (TSOEventType eventType : eventTypeList) {
                if (eventType == null) {
                    return new ResultData<>(ResultCode.ERROR_EVENT_TYPE_IS_NULL, null);
                }
                eventsList.addAll(eventsManager.getEvents(eventType));
            }
            List<IEvent> events = convertEventsList(eventsList);
            res = new ResultData<>(resultCode, new TSOEventsResponse(events));
        }

        return res;
    }

    /**
     * Every type and the time range are validated before any fetch. Each type is fetched with
     * NOT_GOING calendar events included, and a type whose fetch fails is skipped without failing
     * the call. Entries with the same EventKey are then merged and sorted by arrival time,
     * earliest first.
     */
    @Override
    public ResultData<TSOEventsResponse> getResolvedEventsByDates(List<TSOEventType> eventTypes, long startTime, long endTime) {
        for (TSOEventType eventType : eventTypes) {
            Result validation = validateEventType(eventType);
            if (!validation.isSuccess()) {
                return new ResultData<>(validation.getResultCode(), null);
            }
        }

        Result timeRes = validateTimes(startTime, endTime);
        if (!timeRes.isSuccess()) {
            return new ResultData<>(timeRes.getResultCode(), null);
        }

        List<IEvent> eventsToReturn = new ArrayList<>();
        for (TSOEventType eventType : eventTypes) {

            ResultData<TSOEventsResponse> res = getEventsByDatesInner(null, eventType, startTime, endTime, true);
            if (res.isSuccess()) {
                eventsToReturn.addAll(res.getData().getEventsList());
            }
        }

        List<IEvent> deduppedList = dedupEvents(eventsToReturn);
        // Comparing the arrival times directly avoids turning a long difference into an int, which
        // could flip the sign.
        Collections.sort(deduppedList, new Comparator<IEvent>() {
            @Override
            public int compare(IEvent ev1, IEvent ev2) {
                return (ev1.getArrivalTime() < ev2.getArrivalTime()) ? -1 :
                        (ev1.getArrivalTime() == ev2.getArrivalTime()) ? 0 : 1;
            }
        });
        return new ResultData<>(ResultCode.SUCCESS, new TSOEventsResponse(deduppedList));
    }

    /**
     * Keeps one event per EventKey. When a calendar event and a BE event share a key, the BE event
     * is kept whichever came first; in any other clash, the first event seen stays. The result
     * follows HashMap iteration order, which is why getResolvedEventsByDates sorts it.
     */
    private List<IEvent> dedupEvents(List<IEvent> events) {
        Map<EventKey, IEvent> eventsMap = new HashMap<>();
        for (IEvent event : events) {
            EventKey eventKey = new EventKey(event);
            if (eventsMap.containsKey(eventKey)) {
                IEvent existingEvent = eventsMap.get(eventKey);
                if (existingEvent.getEventType().equals(TSOEventType.CALENDAR) &&
                        event.getEventType().equals(TSOEventType.BE)) {
                    //replace the CEvent
                    eventsMap.remove(eventKey);
                    eventsMap.put(eventKey, event);
                }
            } else {
                eventsMap.put(eventKey, event);
            }
        }
        return new ArrayList<>(eventsMap.values());
    }

    /**
     * No calendar filter (null); NOT_GOING calendar events are excluded.
     */
    @Override
    public ResultData<TSOEventsResponse> getEventsByDates(TSOEventType eventType, long startTime, long endTime) {
        return getEventsByDatesInner(null, eventType, startTime, endTime, false);
    }

    /**
     * A null list is refused here with ERROR_EVENT_CALENDAR_IDS_NULL, because
     * getEventsByDatesInner treats null as no filter.
     */
    @Override
    public ResultData<TSOEventsResponse> getEventsByDates(List<String> calendars, TSOEventType eventType, long startTime, long endTime) {
        if (calendars == null) {
            logger.e(TAG, "calendar list is null");
            return new ResultData(ResultCode.ERROR_EVENT_CALENDAR_IDS_NULL, "calendar list is null");
        } else {
            return getEventsByDatesInner(calendars, eventType, startTime, endTime, false);
        }
    }

    /**
     * Supports BE only; any other type gives ERROR_UNSUPPORTED_EVENT_TYPE. Events in range are
     * reduced with RecurrenceUtil.getDistinctEvents. A failed or partial fetch result is returned
     * as it is, not reduced.
     */
    @Override
    public ResultData<TSOEventsResponse> getDistinctEventsByDates(TSOEventType eventType, long startTime, long endTime) {
        ResultData<TSOEventsResponse> res = getEventsByDatesInner(null, eventType, startTime, endTime, false);
        ResultData<TSOEventsResponse> finalRes;
        if (eventType.equals(TSOEventType.BE)) {
            //in this case we should get all the data if we don't we will return an error
            if (res.isSuccess() && res.getData() != null) {
                List<BeEvent> beEvents = new ArrayList<>(res.getData().getEventsList().size());
                for (IEvent event : res.getData().getEventsList()) {
                    beEvents.add((BeEvent) event);
                }
                List<BeEvent> beList = RecurrenceUtil.getDistinctEvents(beEvents);
                List<IEvent> events = new ArrayList<>(beList.size());
                events.addAll(beList);
                finalRes = new ResultData<>(ResultCode.SUCCESS, new TSOEventsResponse(events));
            } else {
                finalRes = res;
            }
        } else {
            finalRes = new ResultData<>(ResultCode.ERROR_UNSUPPORTED_EVENT_TYPE, null);
        }
        return finalRes;
    }

    /**
     * Validates type, time range and, for CALENDAR only, the calendar list. The calendar list and
     * notGoingIncluded matter only for calendar fetches. If conversion drops any stored event, the
     * code becomes ERROR_NOT_ALL_EVENTS_IN_TIME_FRAME_WERE_FETCHED, but the converted events are
     * still returned; for example 5 stored and 4 converted gives that code with 4 events.
     */
    private ResultData<TSOEventsResponse> getEventsByDatesInner(List<String> calendars, TSOEventType eventType, long startTime, long endTime, boolean notGoingIncluded) {
        Result validation = validateEventType(eventType);
        if (!validation.isSuccess()) {
            return new ResultData<>(validation.getResultCode(), null);
        }
        Result timeRes = validateTimes(startTime, endTime);
        if (!timeRes.isSuccess()) {
            return new ResultData<>(timeRes.getResultCode(), null);
        }

        Result validationCal = validateCalendarsList(calendars, eventType);
        if (!validationCal.isSuccess()) {
            return new ResultData<>(validationCal.getResultCode(), null);
        }

        List<ITSOEvent> tempRes = null;
        ResultCode resultCode = ResultCode.SUCCESS;
        switch (eventType) {
            case BE:
                tempRes = new ArrayList<>();
                tempRes.addAll(beManager.getEventsByDates(startTime, endTime));
                break;
            case CALENDAR:
                tempRes = new ArrayList<>();
                tempRes.addAll(calendarEventsManager.getEventsByDates(calendars, startTime, endTime, notGoingIncluded));
                break;
        }

        List<IEvent> eventsToReturn = new ArrayList<>();
        if (tempRes != null) {
            eventsToReturn = convertEventsList(tempRes);
            if (eventsToReturn.size() != tempRes.size()) {
                resultCode = ResultCode.ERROR_NOT_ALL_EVENTS_IN_TIME_FRAME_WERE_FETCHED;
            }
        } else {
            resultCode = ResultCode.ERROR_UNSUPPORTED_EVENT_TYPE;
        }

        return new ResultData<>(resultCode, new TSOEventsResponse(eventsToReturn));
    }

    @Override
    public ResultData<Set<EventActionType>> getEventActionOptions(String eventId) {
        /*
         * In case we would want to vary these action according to the event, this is where we can start implementing it.
         * So for example we will have in the else part the mapping between the event and eventActionType
         * */
        return new ResultData<>(ResultCode.SUCCESS, eventActionOptionSet);
    }

    /**
     * The action is validated before the type, so a call with both null reports
     * ERROR_EVENT_ACTION_IS_NULL.
     */
    @Override
    public ResultData<TSOEventsResponse> getEventsByEventAction(TSOEventType eventType, EventActionType chosenEventActionType) {
        Result validationChosenEventAction = validateEventAction(chosenEventActionType);
        if (!validationChosenEventAction.isSuccess()) {
            return new ResultData<>(validationChosenEventAction.getResultCode(), null);
        }
        Result validation = validateEventType(eventType);
        if (!validation.isSuccess()) {
            return new ResultData<>(validation.getResultCode(), null);
        }
        List<ITSOEvent> tempRes = eventsManager.getEventsByEventAction(eventType, chosenEventActionType);
        List<IEvent> events = convertEventsList(tempRes);
        TSOEventsResponse response = new TSOEventsResponse(events);
        return new ResultData<>(ResultCode.SUCCESS, response);
    }

    /**
     * Translates the client id to the inner id first. An unknown id gives
     * ERROR_EVENT_ID_NOT_FOUND; otherwise eventsManager's stored action is returned, which may be
     * null.
     */
    @Override
    public ResultData<EventActionType> getEventActionType(String eventId) {
        ResultCode resultCode = ResultCode.SUCCESS;
        EventActionType eventActionType = null;
        String innerId = eventIdManager.getEventIdByClientId(eventId);
        if (innerId != null) {
            eventActionType = eventsManager.getTriggeredEventActionType(innerId);
        } else {
            resultCode = ResultCode.ERROR_EVENT_ID_NOT_FOUND;
        }
        return new ResultData<>(resultCode, eventActionType);
    }

    /**
     * A snooze time of 0 passes validateDelayTime.
     */
    @Override
    public Result chosenEventAction(String clientId, EventActionType chosenEventActionType) {
        return chosenEventAction(clientId, chosenEventActionType, 0);
    }

    /**
     * Checks, in order: id not null or empty, action not null, snooze delay from 0 to ONE_DAY
     * inclusive. The audit is sent before the action is handled and before the id is known to
     * exist. Only TIME_SNOOZE has a side effect here, a new time trigger. Finally the action is
     * recorded under the inner id, or ERROR_EVENT_ID_NOT_FOUND is returned if the client id has no
     * mapping.
     */
    @Override
    public Result chosenEventAction(String clientId, EventActionType eventActionType, long snoozeTime) {
        Result superRes = validateEventId(clientId);
        if (superRes.isSuccess()) {
            superRes = validateEventAction(eventActionType);
            if (superRes.isSuccess()) {
                superRes = validateDelayTime(snoozeTime);
                if (superRes.isSuccess()) {
                    //LOG: User chose action
                    auditUserChoice(clientId, eventActionType, snoozeTime);
                    switch (eventActionType) {
                        case TRIGGERED:
                        case OK_GOT_IT:
                        case GO_NOW:
                        case DISMISS:
                            logger.d(TAG, "User chose action : " + eventActionType + " for event: " + clientId);
                            break;
                        case TIME_SNOOZE:
                            if (createTimeBasedTrigger(clientId, snoozeTime)) {
                                // Integer minutes for the log: 600,000 ms shows as 10, and 90,000
                                // ms as 1.
                                logger.d(TAG, "User chose action : " + eventActionType + "with delay: " + (snoozeTime / (1000 * 60)) + "min, for event: " + clientId);
                            } else {
                                logger.e(TAG, "Error Creating time snooze trigger for event: " + clientId);
                                return new Result(ResultCode.GENERAL_ERROR, "Error Creating time snooze trigger for event" + clientId);
                            }
                            break;
                    }
                    String innerId = eventIdManager.getEventIdByClientId(clientId);
                    if (innerId != null) {
                        eventsManager.setEventAction(innerId, eventActionType);
                        superRes = new Result(ResultCode.SUCCESS);
                    } else {
                        superRes = new Result(ResultCode.ERROR_EVENT_ID_NOT_FOUND, " cannot find event for clientId:" + clientId);
                    }
                }
            }
        }
        return superRes;
    }

    private void auditUserChoice(String eventId, EventActionType eventActionType, long delay) {
        TSOEventAuditObj auditObj = TSOEventAuditObjectFactory.getEventActionAuditObj(eventId, eventActionType, delay);
        EventsAudit.sendEventAudit(auditObj);
    }

    /**
     * Adds an exact time trigger at now plus delay, tagged with the client id so onTrigger can
     * find the event again. It then sets the event's trigger time in eventsManager to 0, and
     * onTrigger sets it to the firing time later. Returns true once the trigger is added; a
     * failure to set the trigger time is only logged. A TriggerBuildException returns false.
     */
    private boolean createTimeBasedTrigger(String clientId, long delay) {
        boolean ret;
        try {
            long triggerTime = timeUtil.getCurrentTimeMillis() + delay;
            TimeTrigger trigger = new TimeTrigger.TimeTriggerBuilder(triggerTime).
                    isExact(true).
                    tag(clientId).
                    build();
            triggersManager.addTrigger(trigger, LISTENER_ID);
            ret = true;
            String eventId = eventIdManager.getEventIdByClientId(clientId);
            ResultCode setTriggerTimeRes = eventsManager.setTriggerTime(eventId, 0);
            if (setTriggerTimeRes.equals(ResultCode.SUCCESS)) {
                logger.d(TAG, "snooze: successfully updated trigger time for eventID = " + eventId);
            } else {
                logger.e(TAG, "snooze: failed updating trigger time for eventID = " + eventId);
            }

        } catch (TriggerBuildException e) {
            logger.e(TAG, "Exception in trying to create time based trigger for event: " + clientId);
            ret = false;
        }
        return ret;
    }

    /**
     * Called for triggers that eventsManager fires for an event. The event is converted for the
     * client, and the trigger type picks the message: TTL and reminder triggers give
     * ON_EVENT_TRIGGERED with route data, start and end triggers give ON_EVENT_START or
     * ON_EVENT_END. An audit is sent before the external message. Any other trigger type throws,
     * and a null event is only logged.
     */
    @Override
    public void onTriggeredEvent(ITSOEvent event, TriggeredEventType eventTriggerType, IRouteData routeData) {

        if (event != null) {
            logger.d(TAG, " onTriggeredEvent on eventId: " + event.getEventId() + ". TTL=" + (routeData != null ? routeData.getDepartureTime() : "") + " eventTriggerType=" + eventTriggerType);
            MessageImpl<MessageType, TSOEventTriggeredMsg> messageBox = null;
            TSOEventTriggeredMsg eventTriggered = new TSOEventTriggeredMsg();
            IEvent convertedEvent = convertEvent(event);
            eventTriggered.setEvent(convertedEvent);
            eventTriggered.setEventTriggerType(eventTriggerType);
            //for TTL and reminder triggers the route data is attached as well
            switch (eventTriggerType) {
                case TTL_FOR_EVENT:
                case GENERAL_REMINDER:

                    if (routeData != null) {
                        eventTriggered.setRouteData(routeData);
                    } else {
                        logger.w(TAG, "Error in receiving routeData in onTriggeredEvent method but we will still continue on sending trigger to app as this is not a app error, event = " + event);
                        eventTriggered.setStatus(ResultCode.ERROR_NO_ETA);
                    }
                    messageBox = new MessageImpl<>(MessageType.ON_EVENT_TRIGGERED, eventTriggered);
                    break;
                case START_EVENT:
                    messageBox = new MessageImpl<>(MessageType.ON_EVENT_START, eventTriggered);
                    break;
                case END_EVENT:
                    messageBox = new MessageImpl<>(MessageType.ON_EVENT_END, eventTriggered);
                    break;
                default:
                    throw new RuntimeException("unsupported eventTriggerType");
            }
            if (messageBox != null) {
                // The audit timestamp comes from an ITSOTimeUtil resolved from ClassFactory at
                // this point.
                ITSOTimeUtil timeUtil = ClassFactory.getInstance().resolve(ITSOTimeUtil.class);
                long currentTime = timeUtil.getCurrentTimeMillis();
                TSOEventAuditObj auditObj = TSOEventAuditObjectFactory.getTSOTriggeredEventAuditObj(event, eventTriggerType, messageBox, currentTime);
                EventsAudit.sendEventAudit(auditObj);
            }
            //send message to super layer
            logger.d(TAG, " onTriggeredEvent sending external message: " + messageBox);
            msgHandler.addMessage(messageBox);
        } else {
            logger.e(TAG, "Error in receiving event in onTriggeredEvent method but we will still continue on sending trigger to app as this is not a app error, event = " + event + " routeData = " + routeData);
        }
    }

    /**
     * A null list gives an empty list. Events that convertEvent cannot convert are skipped, so the
     * output may be shorter than the input, which getEventsByDatesInner checks.
     */
    private List<IEvent> convertEventsList(List<ITSOEvent> tempRes) {
        List<IEvent> eventsList = new ArrayList<>();
        if (tempRes != null) {
            for (ITSOEvent tsoEvent : tempRes) {
                IEvent con = convertEvent(tsoEvent);
                if (con != null) {
                    eventsList.add(con);
                } else {
                    logger.d(TAG, "Error: Skipping event " + tsoEvent.getEventId());
                }
            }
        }
        return eventsList;
    }

    /**
     * Looks up the client id from the inner id. A BE event with no client mapping gives null and
     * is dropped by callers. A calendar event with no mapping gets an id from
     * BaseEventBuilder.generateEventId, which is not recorded in eventIdManager. ShowAsType maps
     * to the matching Availability; other values, or none, leave availability null. Each result
     * then has its place refreshed from placeRepo.
     */
    private IEvent convertEvent(ITSOEvent tsoEvent) {
        IEvent e = null;
        if (tsoEvent != null) {
            String clientId = eventIdManager.getClientIdByEventId(tsoEvent.getEventId());
            switch (tsoEvent.getEventType()) {
                case BE:
                    TSOBeEvent converted = (TSOBeEvent)tsoEvent;
                    if (clientId != null) {
                        e = EventConversionUtil.convert(converted, clientId);
                    } else {
                        logger.d(TAG, "Error in converting TSOBeEvent to BeEvent");
                    }
                    break;
                case CALENDAR:
                    TSOCalendarEvent tsoCe = (TSOCalendarEvent) tsoEvent;
                    if (clientId == null) {
                        clientId = BaseEvent.BaseEventBuilder.generateEventId();
                    }
                    Availability availability = null;
                    ShowAsType showAs = tsoCe.getShowAsType();
                    if (showAs != null) {
                        switch (showAs) {
                            case AVAILABLE:
                                availability = Availability.AVAILABLE;
                                break;
                            case BUSY:
                                availability = Availability.BUSY;
                                break;
                            case OUT_OF_OFFICE:
                                availability = Availability.OUT_OF_OFFICE;
                                break;
                            case TENTATIVE:
                                availability = Availability.TENTATIVE;
                                break;
                            default:
                                break;
                        }
                    }
                    e = new CalendarEvent.CalendarEventBuilder(tsoCe.getMeetingLocationField(), tsoCe.getArrivalTime())
                            .duration(tsoCe.getDuration())
                            .isFromBe(tsoCe.isFromBe())
                            .location(tsoCe.getLocation()).resolvedLocationProviderName(tsoCe.getResolvedLocationProviderName()).resolvedLocationsResponse(tsoCe.getResolvedLocationsResponse()).calendarId(tsoCe.getCalendarId())
                            .description(tsoCe.getDescription())
                            .subject(tsoCe.getSubject())
                            .attendees(tsoCe.getAttendees())
                            .organizerEmail(tsoCe.getOrganizerEmail())
                            .isOrganizer(tsoCe.isOrganizer())
                            .availability(availability)
                            .reminderTimeBeforeTTL(tsoCe.getReminderTimeBeforeTTL())
                            .id(clientId)
                            .generalAlarmTime(tsoCe.getGeneralAlarmTime())
                            .disableTTLAlerts(tsoCe.isDisableTTLAlerts())
                            .alertOnEventStart(tsoCe.isAlertOnEventStart())
                            .alertOnEventEnd(tsoCe.isAlertOnEventEnd())
                            .preferredTransportType(tsoCe.getPreferredTransportType())
                            .tag(tsoCe.getTag())
                            .timeZone(tsoCe.getTimeZone())
                            .attendanceType(tsoCe.getAttendanceType())
                            .platformEventId(tsoCe.getPlatformEventId())
                            .isRecurrent(tsoCe.isRecurrent())
                            .isResolvedToOnlineMeeting(tsoCe.isResolvedToOnlineMeeting())
                            .build();
                    break;
                default:
                    e = null;
                    break;
            }
        }
        return updateEventWithCorrectPlace(e);
    }

    /**
     * Holds every EventActionType value, so getEventActionOptions offers all actions.
     */
    private Set<EventActionType> getEventActions() {
        Set<EventActionType> eventActionTypes = new HashSet<>();
        EventActionType[] allActionOptions = EventActionType.values();
        for (EventActionType eventActionType : allActionOptions) {
            eventActionTypes.add(eventActionType);
        }
        return eventActionTypes;
    }

    @Override
    public boolean isInitialized() {
        return isInitialized.get();
    }

    /**
     * Overdue triggers get no handling here.
     */
    @Override
    public void onTriggerOverdue(Collection<ITrigger> triggerCollection) {

    }

    /**
     * Handles snooze triggers added by createTimeBasedTrigger; a trigger's tag is the client event
     * id, and triggers without a tag are ignored. For each found event with a location, the
     * trigger time is set to now, and an ETA is computed from the event coordinate with the
     * event's preferred transport, or the SDK default when none is set. The ETA goes to the client
     * as ON_EVENT_TRIGGERED. A missing event, missing location or failed lookup is only logged.
     */
    @Override
    public void onTrigger(Collection<ITrigger> triggerCollection) {
        if (triggerCollection == null || triggerCollection.isEmpty()) {
            return;
        }

        for (ITrigger trigger : triggerCollection) {
            if (trigger.getTag() != null) {
                //get the event
                ResultData<IEvent> res = getEvent(trigger.getTag());
                if (res != null && res.getResultCode().equals(ResultCode.SUCCESS)) {
                    IEvent event = res.getData();
                    if (event != null && event.getLocation() != null) {
                        logger.d(TAG, "Time based trigger due to event action choice " + event.getId());
                        String eventId = eventIdManager.getEventIdByClientId(event.getId());
                        ResultCode setTriggerTimeRes = eventsManager.setTriggerTime(eventId, timeUtil.getCurrentTimeMillis());
                        if (setTriggerTimeRes.equals(ResultCode.SUCCESS)) {
                            logger.d(TAG, "snooze onTrigger: successfully updated trigger time for eventID = " + eventId);
                        } else {
                            logger.e(TAG, "snooze onTrigger: failed updating trigger time for eventID = " + eventId);
                        }
                        // RouteUtils picks the default transport from sdkDefaultPrefs only when
                        // the event has no preference.
                        TransportType transportType = event.getPreferredTransportType() != null
                                ? event.getPreferredTransportType()
                                : RouteUtils.getDefaultPreferredMot(sdkDefaultPrefs);
                        ResultData<EtaRouteData> resRouteData = eventsManager.calcEtaData(event.getLocation().getCoordinate(), transportType);
                        if (resRouteData != null) {
                            TSOEventTriggeredMsg eventTriggered = new TSOEventTriggeredMsg();
                            eventTriggered.setEvent(event);
                            eventTriggered.setRouteData(resRouteData.getData());
                            MessageImpl<MessageType, TSOEventTriggeredMsg> message = new MessageImpl<>(MessageType.ON_EVENT_TRIGGERED, eventTriggered);
                            //send message to super layer
                            msgHandler.addMessage(message);
                        } else {
                            String msg = "calcEtaData was null for event" + trigger.getTag()
                                    + " that was time snoozed. Couldn't send message back to user";
                            logger.e(TAG, msg);
                        }
                    } else {
                        String msg = "Event" + trigger.getTag() +
                                " that was time snoozed";
                        if (event == null) {
                            msg += " no longer exists";
                        } else {
                            // event.getLocation() is null
                            msg += " has null location";
                        }
                        msg += " - couldn't send message back to user";

                        logger.e(TAG, msg);
                    }
                } else {
                    String info;
                    if (res != null) {
                        info = "resCode= " + res.getResultCode().toString();
                    } else {
                        info = "res was null  - couldn't send message back to user";
                    }

                    String msg = "Event " + trigger.getTag() +
                            " was triggered, but getEvent failed: " + info;
                    logger.e(TAG, msg);
                }
            }
        }
    }

    /**
     * Returns the live map, not a copy, so changes made through it affect this module directly.
     */
    protected Map<String, RecurrencePersistenceData> getRecurrentEventsMapping() {
        return recurrentEventsMapping;
    }

    /**
     * Replaces the whole map with the persisted records; the constructor calls it before any
     * listener registration.
     */
    void loadFromPersistence() {
        recurrentEventsMapping = getPersistenceData();
    }

    /**
     * Builds a ConcurrentHashMap keyed by each record's parent id; if two records share a parent
     * id, the later one wins. A concurrent map lets caller threads and the submitted async tasks
     * read and change it at the same time without corrupting it.
     */
    private Map<String, RecurrencePersistenceData> getPersistenceData() {
        Map<String, RecurrencePersistenceData> res = new ConcurrentHashMap<>();
        List<RecurrencePersistenceData> data = persistenceUtil.getFromPersistence(RecurrencePersistenceData.class);
        for (RecurrencePersistenceData rec : data) {
            res.put(rec.getParentId(), rec);
        }
        return res;
    }

    /**
     * Null and empty are told apart by result code; any other string passes, whether or not it
     * exists.
     */
    private Result validateEventId(String eventId) {
        Result res;
        if (eventId == null) {
            logger.e(TAG, "Event id passed was null.");
            res = new Result(ResultCode.ERROR_EVENT_ID_NULL, "Event id passed as parameter was null");
        } else if (eventId.isEmpty()) {
            logger.e(TAG, "Event id passed was empty.");
            res = new Result(ResultCode.ERROR_EVENT_ID_EMPTY, "Event id passed as parameter was empty");
        } else {
            res = Result.SUCCESS;
        }

        return res;
    }

    /**
     * Checks run in a fixed order and the first failure wins: id, type, location (not required for
     * calendar events), arrival not negative, arrival not in the past (only when not UPDATE),
     * duration and general alarm not negative. A BE event that asks to be added to a calendar
     * needs a write calendar, and a BE recurrence must pass RecurrenceUtils. Example: a BE event
     * due an hour ago fails with ERROR_EVENT_TIME_IS_IN_THE_PAST on ADD but passes on UPDATE.
     */
    private Result validateEvent(IEvent event, TSOEventChangeType changeType) {
        Result res;

        ResultCode resCode = ResultCode.SUCCESS;

        if (event == null) {
            resCode = ResultCode.ERROR_EVENT_NULL;
            logger.e(TAG, "Event is null");
            res = new Result(resCode, "Event is null");
        } else {
            res = validateEventId(event.getId());
            if (res.isSuccess()) {
                res = validateEventType(event.getEventType());
                if (res.isSuccess()) {
                    if ((event.getLocation() == null) && !event.getEventType().equals(TSOEventType.CALENDAR)) {
                        resCode = ResultCode.ERROR_EVENT_LOCATION_INVALID;
                    } else if (event.getArrivalTime() < 0) {
                        resCode = ResultCode.ERROR_EVENT_TIME_INVALID;
                    } else if ((event.getArrivalTime() < timeUtil.getCurrentTimeMillis()) && !TSOEventChangeType.UPDATE.equals(changeType)) {
                        resCode = ResultCode.ERROR_EVENT_TIME_IS_IN_THE_PAST;
                    } else if (event.getDuration() < 0) {
                        resCode = ResultCode.ERROR_EVENT_DURATION_INVALID;
                    } else if (event.getGeneralAlarmTime() < 0) {
                        resCode = ResultCode.ERROR_EVENT_GENERAL_REMINDER_IS_NEGATIVE;
                    } else if (TSOEventType.BE.equals(event.getEventType()) && ((BeEvent) event).isAddToCalendar() &&
                            (calendarDetailsProvider.getWriteCalendar().getData() == null)) {
                        resCode = ResultCode.WRITE_CALENDAR_UNDEFINED;
                    }else if (TSOEventType.BE.equals(event.getEventType()) && ((BeEvent) event).getRecurrenceDetails() != null) {
                        resCode = RecurrenceUtils.validateRecurrentDetails(((BeEvent) event).getRecurrenceDetails()).getResultCode();
                    }

                    if (!resCode.equals(ResultCode.SUCCESS)) {
                        logger.e(TAG, "Event is not valid: " + resCode);
                        res = new Result(resCode, "Event is not valid: " + resCode);
                    } else {
                        res = new Result(resCode);
                    }
                }
            }
        }

        return res;
    }

    /**
     * Both times must be zero or more, and start may equal end. Example: start 100 and end 50 give
     * ERROR_START_TIME_BIGGER_THAN_END_TIME; start 50 and end 50 pass.
     */
    private Result validateTimes(long startTime, long endTime) {
        Result res;
        if ((startTime < 0) || (endTime < 0)) {
            logger.e(TAG, "Negative time was passed. start: " + startTime + " end: " + endTime);
            res = new Result(ResultCode.ERROR_NEGATIVE_TIME, "Negative time was passed. start: " + startTime + " end: " + endTime);
        } else {
            if (endTime < startTime) {
                logger.e(TAG, "start time bigger than end time. start: " + startTime + " end: " + endTime);
                res = new Result(ResultCode.ERROR_START_TIME_BIGGER_THAN_END_TIME,
                        "start time bigger than end time. start: " + startTime + " end: " + endTime);
            } else {
                res = Result.SUCCESS;
            }
        }

        return res;
    }

    private Result validateEventAction(EventActionType eventActionType) {
        Result res;

        if (eventActionType == null) {
            logger.e(TAG, "Event action passed in action fulfillment is null.");
            res = new Result(ResultCode.ERROR_EVENT_ACTION_IS_NULL, "Event action passed in action fulfillment is null");
        } else {
            res = Result.SUCCESS;
        }

        return res;
    }

    private Result validateEventType(TSOEventType eventType) {
        Result res;

        if (eventType == null) {
            logger.e(TAG, "Event Type passed is null.");
            res = new Result(ResultCode.ERROR_EVENT_TYPE_IS_NULL, "Event Type passed is null");
        } else {
            res = Result.SUCCESS;
        }

        return res;
    }

    /**
     * The allowed range is 0 to 86,400,000 ms inclusive. Exactly one day passes; 86,400,001 ms
     * gives ERROR_EVENT_MAX_ALLOWED_DELAY_IS_ONE_DAY.
     */
    private Result validateDelayTime(long delay) {
        Result res;

        if (delay < 0) {
            logger.e(TAG, "got negative delay. " + delay);
            res = new Result(ResultCode.ERROR_EVENT_ACTION_DELAY_IS_NEGATIVE, "delay is negative. " + delay);
        } else if (delay > ONE_DAY) {
            logger.e(TAG, "max allowed delay in " + ONE_DAY + " milliseconds (1 day), got: " + delay);
            res = new Result(ResultCode.ERROR_EVENT_MAX_ALLOWED_DELAY_IS_ONE_DAY,
                    "max allowed delay in " + ONE_DAY + " milliseconds (1 day), got: " + delay);
        } else {
            res = Result.SUCCESS;
        }

        return res;
    }

    /**
     * Applies only to a non-null list with type CALENDAR; otherwise it passes. The list must not
     * be empty, and every id must be among the readable calendars; removeAll drops repeated ids
     * too. Example: requested [A, B] with readable [A] fails, naming [B]. If no readable calendar
     * list is available, every requested id counts as missing.
     */
    private Result validateCalendarsList(List<String> calendars, TSOEventType eventType) {

        if ((calendars != null) && (eventType != null) && (eventType.equals(TSOEventType.CALENDAR))) {
            if (calendars.isEmpty()) {
                logger.e(TAG, "calendar list is empty");
                return new Result(ResultCode.ERROR_EVENT_CALENDAR_IDS_EMPTY, "calendar list is empty");
            } else {
                List<String> resultCals = new ArrayList<>();
                List<String> searchCals = new ArrayList<>(calendars);
                List<CalendarDetails> calendarDetails = calendarDetailsProvider.getReadCalendars().getData();
                if (calendarDetails != null) {
                    for (CalendarDetails cals : calendarDetails) {
                        resultCals.add(cals.getCalendarId());
                    }
                }
                searchCals.removeAll(resultCals);
                if (!searchCals.isEmpty()) {
                    logger.e(TAG, "not all calendarIds found " + searchCals);
                    return new Result(ResultCode.ERROR_EVENT_CALENDAR_ID_NOT_FOUND, "not all calendarIds found " + searchCals);
                }
            }
        }
        return Result.SUCCESS;
    }

    /**
     * Tells whether a BE event or calendar meeting between dayStart and one minute before this
     * event's arrival refers to the same place. The place id comes from the event, or from a name
     * lookup that must match exactly one place. The place's name, address, provider name and all
     * its synonyms form a set of strings. A BE event matches on its place's address, name or
     * provider name, and a meeting on its raw location text. dayStart must not be after the
     * arrival time.
     */
    @Override
    public boolean hasEarlierEventInSamePlace(long dayStart, IEvent event) {
        logger.d(TAG, "got 'getFirstEventInSamePlace' request for clientId: " + (event != null ? event.getId() : null));
        if (event == null || event.getLocation() == null) {
            return false;
        }
        Result timeRes = validateTimes(dayStart, event.getArrivalTime());
        if (!timeRes.isSuccess()) {
            return false;
        }

        PlaceID placeIDTmp;

        if (event.getLocation().getPlaceId() == null) {
            //no place id, so look the place up by its name
            ResultData<Collection<TSOPlace>> places = placeRepo.getPlacesByName(event.getLocation().getName());
            // A successful lookup that finds zero or several places leaves placeIDTmp null, so the
            // repo lookups below receive null.
            if (places.isSuccess()) {
                Collection<TSOPlace> placesCollection = places.getData();
                if (placesCollection.size() == 1) {
                    placeIDTmp = placesCollection.iterator().next().getPlaceId();
                } else {
                    logger.w(TAG, "expected to find a single place for name: " + event.getLocation().getName() + " got: " + placesCollection.size() + " places: " + placesCollection);
                    placeIDTmp = null;
                }
            } else {
                logger.e(TAG, "Cannot find a manual place for name: " + event.getLocation().getName());
                placeIDTmp = null;
            }

        } else {
            placeIDTmp = event.getLocation().getPlaceId();
        }

        ResultData<TSOPlace> placeResultData = placeRepo.getPlace(placeIDTmp);
        ResultData<Collection<PlaceSynonym>> synonymsResultData = placeRepo.getPlaceSynonyms(placeIDTmp);

        if (placeResultData.isSuccess() && synonymsResultData.isSuccess()) {
            //get all the possible strings the user could use to describe this event
            Set<String> canApplyToPlaceStrings = new HashSet<>();

            String addressName = placeResultData.getData().getName();
            String address = placeResultData.getData().getAddress();
            String placeNameFromProvider = placeResultData.getData().getNameFromProvider();

            canApplyToPlaceStrings.add(addressName);
            canApplyToPlaceStrings.add(address);
            canApplyToPlaceStrings.add(placeNameFromProvider);

            Collection<PlaceSynonym> allSynonymsOfPlace = synonymsResultData.getData();
            for (PlaceSynonym placeSynonym : allSynonymsOfPlace) {
                canApplyToPlaceStrings.add(placeSynonym.getName());
            }
            // Removes null so that a meeting with no location text, or a place with a missing
            // field, cannot match through a null entry.
            canApplyToPlaceStrings.remove(null);

            //now look for all events
            //get calendar events and be events
            long fetchEventsEndTime = event.getArrivalTime() - 60000; //one minute earlier, to be exclusive
            List<TSOBeEvent> beEvents = beManager.getEventsByDates(dayStart, fetchEventsEndTime);
            List<TSOCalendarMeeting> calEvents = calendarsManager.getMeetings(dayStart, fetchEventsEndTime);
            List<CoreEventLocationData> coreEventLocationDataList = new ArrayList<>();
            for (TSOBeEvent tsoBeEvent : beEvents) {
                // BE entries carry a TSOPlace and no text; calendar entries carry only the
                // meeting's location text, and matchingLocations picks which to compare from that.
                CoreEventLocationData coreEventLocationData = new CoreEventLocationData(null, tsoBeEvent.getLocation(), tsoBeEvent.getArrivalTime());
                coreEventLocationDataList.add(coreEventLocationData);
            }
            for (TSOCalendarMeeting tsoCalendarEvent : calEvents) {
                CoreEventLocationData coreEventLocationDataFromCalendar = new CoreEventLocationData(tsoCalendarEvent.getLocationField(), null, tsoCalendarEvent.getStartDate());
                coreEventLocationDataList.add(coreEventLocationDataFromCalendar);
            }
            //sort the list from earliest to latest
            Collections.sort(coreEventLocationDataList);
            for (CoreEventLocationData coreEventLocationData : coreEventLocationDataList) {
                if (matchingLocations(canApplyToPlaceStrings, coreEventLocationData)) {
                    logger.d(TAG, "found an eairlier event with the same location. event start time: " + coreEventLocationData.eventStartTime);
                    return true;
                }
            }
        }
        logger.d(TAG, "did not find any events earlier with the same location");
        return false;
    }

    /**
     * Exact, case-sensitive string membership: no normalizing or partial matching is done.
     */
    private boolean matchingLocations(Set<String> canApplyToPlaceStrings, CoreEventLocationData coreEventLocationData) {
        if (coreEventLocationData.location != null) {
            return (canApplyToPlaceStrings.contains(coreEventLocationData.location.getAddress()) ||
                    canApplyToPlaceStrings.contains(coreEventLocationData.location.getName()) ||
                    canApplyToPlaceStrings.contains(coreEventLocationData.location.getNameFromProvider()));
        } else {
            return canApplyToPlaceStrings.contains(coreEventLocationData.locationDescription);
        }
    }

    /**
     * Passes through after mapping the client id to the inner id; an unmapped id is passed on as
     * null to eventsManager.
     */
    @Override
    public TSOAlertUpdatedResult getLastKnownTTLForEvent(String eventId) {
        String innerEventId = eventIdManager.getEventIdByClientId(eventId);
        return eventsManager.getLastKnownTTLForEvent(innerEventId);
    }

    @Override
    public ResultData<TtlRouteData> getCurrentTTLForEvent(String eventId, TSOPosition position) {
        logger.d(TAG, "got 'getCurrentTTLForEvent' request with client/event id: " + eventId);
        String innerEventId = eventIdManager.getEventIdByClientId(eventId);
        return eventsManager.getCurrentTTLForEvent(innerEventId, position);
    }

    @Override
    public ResultData<EtaRouteData> getCurrentETAForEvent(String eventId, TSOPosition position) {
        logger.d(TAG, "got 'getCurrentETAForEvent' request with client/event id: " + eventId);
        String innerEventId = eventIdManager.getEventIdByClientId(eventId);
        return eventsManager.getCurrentETAForEvent(innerEventId, position);
    }

    /**
     * An unknown client id gives ERROR_EVENT_ID_NOT_FOUND here rather than being passed on as
     * null.
     */
    @Override
    public ResultData<Long> getTriggerTimeForEvent(String eventId) {
        ResultData<Long> timeRes;
        String innerEventId = eventIdManager.getEventIdByClientId(eventId);
        if (innerEventId != null) {
            timeRes = eventsManager.getTriggeredTimeForEvent(innerEventId);
            return timeRes;
        } else {
            return new ResultData<>(ResultCode.ERROR_EVENT_ID_NOT_FOUND, null);
        }

    }

    /**
     * INIT_COMPLETED from CALENDAR_EVENTS_MANAGER marks this module initialized and broadcasts its
     * own EVENTS_ENGINE_MODULE init-done. The same message from other components is ignored, and
     * one without a component is logged as invalid. PLACE_UPDATED collects the current events on
     * the changed place id and broadcasts an EVENTS_CHANGE message. Other message types are
     * ignored.
     */
    @Override
    public void onReceive(IMessage message) {
        boolean receivedInvalidMsg = true;

        if (message != null) {
            receivedInvalidMsg = false;
            if (message.getType().equals(InnerMessageType.INIT_COMPLETED)) {
                if (message.getData() != null && (((InitializationCompletedMsg) message.getData()).getInitializedComponent() != null)) {
                    if (((InitializationCompletedMsg) message.getData()).getInitializedComponent().equals(InitializedComponents.CALENDAR_EVENTS_MANAGER)) {
                        isInitialized.set(true);
                        logger.d(TAG, "Received = " + message.getData().toString());
                        IMessage initMsg = MessageUtils.sendInitDoneMsg(internalMsgHandler, InitializedComponents.EVENTS_ENGINE_MODULE);
                        logger.d(TAG, "Sent = " + initMsg.getData().toString());
                    }
                } else {
                    receivedInvalidMsg = true;
                }
            } else if (message.getType().equals(InnerMessageType.PLACE_UPDATED)) {
                PlaceID changedPlaceId = (PlaceID) message.getData();
                List<IEvent> eventsForPlace = getEventsForPlaceId(changedPlaceId);
                sendEventChangedMsg(eventsForPlace);
            }
        }
        if (receivedInvalidMsg) {
            if (message != null) {
                logger.e(TAG, "Problem with received message. message = " + message.toString());
            } else {
                logger.e(TAG, "Problem with received message. message = null");
            }
        }
    }

    /**
     * Builds one EventInfo per event with an id and sends a single internal EVENTS_CHANGE message,
     * even if the set is empty. The message is tagged BE and UPDATE whatever each event's own
     * type. getLocation is not null-checked here because getEventsForPlaceId keeps only events
     * with a place.
     */
    private void sendEventChangedMsg(List<IEvent> eventsForPlace) {
        Set<EventChangeMsg.EventInfo> eventInfoSet = new HashSet<>();
        for (IEvent event : eventsForPlace) {
            String id = event.getId();
            if (id != null) {
                EventChangeMsg.EventInfo eventInfo = new EventChangeMsg.EventInfo(event.getArrivalTime(), event.getLocation().getName(), id);
                eventInfoSet.add(eventInfo);
            }
        }
        MessageImpl<InnerMessageType, EventChangeMsg> message = new MessageImpl<>(InnerMessageType.EVENTS_CHANGE, new EventChangeMsg(true, TSOEventType.BE, TSOEventChangeType.UPDATE, eventInfoSet));
        internalMsgHandler.addMessage(message);
        logger.d(TAG, message.getData().toString());
    }

    /**
     * Fetches all current calendar and BE events and keeps those whose place id equals the changed
     * one; events without a place or place id are skipped.
     */
    private List<IEvent> getEventsForPlaceId(PlaceID changedPlaceId) {
        List<IEvent> eventsToReturn = new ArrayList<>();
        //get events for place id
        ResultData<TSOEventsResponse> resultData = getCurrentEvents(Arrays.asList(TSOEventType.CALENDAR, TSOEventType.BE));
        TSOEventsResponse eventsResponse = resultData.getData();
        List<IEvent> eventsList = eventsResponse.getEventsList();
        for (IEvent event : eventsList) {
            if ((event.getLocation() != null && event.getLocation().getPlaceId() != null) && event.getLocation().getPlaceId().equals(changedPlaceId)) {
                eventsToReturn.add(event);
            }
        }
        return eventsToReturn;
    }

    /**
     * The timeframe comes from the build preferences via EventsUtils, not from the timeFrame
     * field.
     */
    @Override
    public long getTimeframe() {
        return EventsUtils.getInsertTimeframeFromBuildPrefs(sdkDefaultPrefs);
    }

    /**
     * Keeps triggered events that have not ended yet, that is, arrival plus duration is at least
     * now. Example: arrival 09:00 with a one-hour duration is kept at 09:30 and dropped at 10:01.
     * Ids that no longer resolve to a client event are skipped. A null id collection gives
     * GENERAL_ERROR with an empty list.
     */
    @Override
    public ResultData<TSOEventsResponse> getUpcomingTriggeredEvents() {
        List<IEvent> activeNow = new ArrayList<>();
        ResultCode resultCode = ResultCode.GENERAL_ERROR;
        Collection<String> ids = eventsManager.getTriggeredEventIds();
        if (ids != null) {
            long now = timeUtil.getCurrentTimeMillis();
            for (String id : ids) {
                ResultData<IEvent> event = getEvent(eventIdManager.getClientIdByEventId(id));
                if (event.isSuccess()) {
                    IEvent realEvent = event.getData();
                    if ((realEvent.getArrivalTime() + realEvent.getDuration()) >= now) {
                        activeNow.add(realEvent);
                    }
                }
            }
            resultCode = ResultCode.SUCCESS;
        }
        return new ResultData<>(resultCode, new TSOEventsResponse(activeNow));
    }

    /**
     * One candidate for hasEarlierEventInSamePlace: a BE event with a place, or a calendar meeting
     * with location text, plus its start time. Entries sort by start time.
     */
    private class CoreEventLocationData implements Comparable<CoreEventLocationData> {
        protected String locationDescription;
        protected TSOPlace location;
        long eventStartTime;

        public CoreEventLocationData(String locationDescription, TSOPlace location, long eventStartTime) {
            this.locationDescription = locationDescription;
            this.location = location;
            this.eventStartTime = eventStartTime;
        }

        @Override
        public int compareTo(CoreEventLocationData o) {
            // Returns the sign of the difference instead of casting it to int; a cast would flip
            // sign for gaps beyond 2^31 ms, about 24.8 days.
            long diff = this.eventStartTime - o.eventStartTime;
            return (diff < 0) ? -1 : ((diff > 0) ? 1 : 0);
        }
    }
}
