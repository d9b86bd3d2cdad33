/*
 * Mirrors meetings from the device calendars as calendar events, resolves their location text into
 * places, and pushes events that start soon to the events manager. Meetings arrive through
 * calendar-change callbacks, two recurring alarms and date-range queries. Events from sync arrive
 * through onEventUpdate and are written back to the calendar as meetings. All paths share three
 * structures: a priority queue of events, a map from meeting id to the last-seen meeting, and a
 * map from meeting id to a persisted cache; eventIdManager links event, meeting and client ids.
 * The calendar, sync and alarm handlers take this object's lock, and initAlarms must run after
 * construction to start the alarms and announce readiness.
 */
package com.intel.wearable.platform.timeiq.events;

import com.intel.wearable.platform.timeiq.api.common.calendar.CalendarDetails;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessage;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessageListener;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.MessageType;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.calendar.AttendeeMeetingData;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SemanticTag;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SourceDataType;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.TransportType;
import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.events.BaseEvent;
import com.intel.wearable.platform.timeiq.api.events.TSOEventType;
import com.intel.wearable.platform.timeiq.api.places.TSOPlaceBuilder;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.resolver.LocationType;
import com.intel.wearable.platform.timeiq.api.resolver.ResolvedLocation;
import com.intel.wearable.platform.timeiq.api.resolver.ResolvedLocationsResponse;
import com.intel.wearable.platform.timeiq.common.audit.IAuditManager;
import com.intel.wearable.platform.timeiq.common.calendar.ICalendar;
import com.intel.wearable.platform.timeiq.common.calendar.ITSOCalendarListener;
import com.intel.wearable.platform.timeiq.common.calendar.ITSOCalendarsManager;
import com.intel.wearable.platform.timeiq.common.calendar.dataobj.MeetingAttendee;
import com.intel.wearable.platform.timeiq.common.calendar.dataobj.MeetingStatus;
import com.intel.wearable.platform.timeiq.common.calendar.dataobj.TSOCalendarMeeting;
import com.intel.wearable.platform.timeiq.common.factory.CommonClassPool;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.logger.TSOLogger;
import com.intel.wearable.platform.timeiq.common.messagehandler.IExternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.messagehandler.IInternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.messagehandler.InitializedComponents;
import com.intel.wearable.platform.timeiq.common.messagehandler.InnerMessageType;
import com.intel.wearable.platform.timeiq.common.messagehandler.MessageImpl;
import com.intel.wearable.platform.timeiq.common.messagehandler.MessageUtils;
import com.intel.wearable.platform.timeiq.common.preferences.ISdkDefaultPrefs;
import com.intel.wearable.platform.timeiq.common.protocol.datatypes.location.TSOPosition;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmListener;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmManager;
import com.intel.wearable.platform.timeiq.common.utils.PersistenceUtil;
import com.intel.wearable.platform.timeiq.common.utils.SDKUtils;
import com.intel.wearable.platform.timeiq.common.utils.geo.TSOCoordinateUtils;
import com.intel.wearable.platform.timeiq.common.utils.retry.IBackoffAlgorithm;
import com.intel.wearable.platform.timeiq.common.utils.retry.TruncatedExponentialBackoffAlgorithmHelper;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.dbobjects.places.ManualPlaceSource;
import com.intel.wearable.platform.timeiq.dbobjects.places.PlaceSynonym;
import com.intel.wearable.platform.timeiq.dbobjects.places.SynonymSource;
import com.intel.wearable.platform.timeiq.events.TSOCalendarEvent.TSOCalendarEventBuilder;
import com.intel.wearable.platform.timeiq.events.audit.EventsAudit;
import com.intel.wearable.platform.timeiq.events.audit.TSOCalendarAuditObj;
import com.intel.wearable.platform.timeiq.events.audit.TSOEventAuditObj;
import com.intel.wearable.platform.timeiq.events.audit.TSOEventAuditObjectFactory;
import com.intel.wearable.platform.timeiq.events.factory.EventsClassPool;
import com.intel.wearable.platform.timeiq.places.locationprovider.ILocationProvider;
import com.intel.wearable.platform.timeiq.places.locationprovider.LocationQualityInfo;
import com.intel.wearable.platform.timeiq.places.repo.IPlaceRepoModule;
import com.intel.wearable.platform.timeiq.places.repo.PlaceChangeTagMsg;
import com.intel.wearable.platform.timeiq.places.repo.PlaceReplaceMsg;
import com.intel.wearable.platform.timeiq.places.utils.PlacesUtil;
import com.intel.wearable.platform.timeiq.resolver.IResolverModule;
import com.intel.wearable.platform.timeiq.resolver.dataobjects.ResolverRetriesAuditObj;
import com.intel.wearable.platform.timeiq.resolver.factory.ResolverClassPool;
import com.intel.wearable.platform.timeiq.tsoaudit.protocol.eAuditLabels;
import com.intel.wearable.platform.timeiq.userstate.IUserStateManagerModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Receives four kinds of input: internal place messages, calendar changes, alarm callbacks and
 * sync notifications for CALENDAR events. Each kind is routed into the same queue, maps and id
 * links, so a change from one path is visible to the others.
 */
public class CalendarEventsManager implements IMessageListener, ITSOCalendarListener, ITSOAlarmListener,
        IEventSyncListener {
    private static final String TAG = "EVENTS_" + CalendarEventsManager.class.getSimpleName();

    //alarms
    private static final String SCHEDULED_CALENDAR_ADD_EVENT_TO_EVENT_MANAGER_ALERT = "SCHEDULED_CALENDAR_ADD_EVENT_TO_EVENT_MANAGER_ALERT";
    /**
     * Each recurring alarm has an action string, which comes back to handleOnAlarm, and a separate
     * request id, which reScheduleAlarm uses to cancel the pending insert alarm before setting a
     * new one.
     */
    private static final String SCHEDULED_CALENDAR_ADD_EVENT_TO_EVENT_MANAGER_ALERT_ID = "SCHEDULED_CALENDAR_ADD_EVENT_TO_EVENT_MANAGER_ALERT_ID";
    private static final String SCHEDULED_CALENDAR_FETCH_FROM_CALENDAR_ALERT = "SCHEDULED_CALENDAR_FETCH_FROM_CALENDAR_ALERT";
    private static final String SCHEDULED_CALENDAR_FETCH_FROM_CALENDAR_ALERT_ID = "SCHEDULED_CALENDAR_FETCH_FROM_CALENDAR_ALERT_ID";
    /**
     * Preference keys for the two limits passed to the location provider in getUserLocation. They
     * are read once in the constructor, so later changes to the preferences are not seen.
     */
    private static final String LOW_LOCATION_ACCURACY_KEY = "UserStateProviderPrefs.LONG_LOW_LOCATION_ACCURACY_OF_ONE_KILOMETER_FOR_RESOLVER";
    private static final String HIGH_LOCATION_MAX_AGE_KEY = "UserStateProviderPrefs.LONG_HIGH_LOCATION_MAX_AGE_OF_THREE_DAYS_FOR_RESOLVER";
    //time frames
    private static final long DAY = 24 * 60 * 60 * 1000;
    /**
     * Durations in milliseconds. WEEK is the calendar fetch window and ONE_DAY is the fetch alarm
     * interval, both set in the constructor. DAY also sets the default insert-alarm delay in
     * calculateNextDelay when no upcoming event is due.
     */
    protected static final long SIX_HOURS = 6 * 60 * 60 * 1000;
    protected static final long ONE_DAY = DAY; //one day in ms
    private static final long FIVE_MINUTES = 5 * 60 * 1000;
    private static final long ONE_MINUTE = 60 * 1000;
    protected static final long WEEK = 7 * DAY; // one week in ms
    /**
     * Action for per-event retry alarms. The request id is this prefix plus the event id, so
     * retries for different events never share an id, and the event id is also passed as the alarm
     * data.
     */
    private static final String RE_RESOLVE_ATTEMPT_ALERT = "RE_RESOLVE_ATTEMPT_ALERT";
    private static final long MAX_RESOLVER_TIMEOUT = 15 * 1000; //15 seconds
    private static final String RE_RESOLVE_ATTEMPT_ALERT_ID = "RE_RESOLVE_ATTEMPT_ALERT_ID";
    /**
     * Starting backoff when resolution failed only because no user location was available. It is
     * capped at RE_RESOLVE_BASE_TIME_WAIT, five minutes, in rescheduleResolveAttempt.
     */
    private static final long HALF_MINUTE = ONE_MINUTE / 2;

    /**
     * Subject prefix for BE events written to the calendar without a subject. getEventsByDates
     * also uses it to recognise BE meetings that have no cache entry.
     */
    public final static String BE_IN_CALENDAR_SUBJECT_PREFIX = "Be at ";
    /**
     * A meeting whose subject starts with this exact, case-sensitive text is treated as canceled
     * even when its status is not CANCELED.
     */
    public final static String CANCELED_MEETING_SUBJECT_PREFIX = "Canceled:";
    /**
     * In shouldNotifyChange, two resolved places whose coordinates are within this many meters
     * count as the same place, so only larger moves are pushed to the events manager.
     */
    private static final Double SAME_PLACE_RADIUS_IN_METERS = 250D; //meters
    /**
     * Last fallback for the user's position in resolution, used only when getDefaultUserLocation
     * finds no stored places or the place repo lookup fails.
     */
    public final static TSOPlace DEFAULT_USER_LOCATION = new TSOPlace(40.764367, -73.981076, "New York", "New York");

    /**
     * Backoff bounds for resolver failures other than a missing location: the first retry comes
     * after five minutes, and later retries grow up to one hour.
     */
    protected static final long RE_RESOLVE_MAX_TIME_WAIT = 60 * 60 * 1000;
    protected static final long RE_RESOLVE_BASE_TIME_WAIT = FIVE_MINUTES;

    /**
     * Collaborators are injected once and never replaced. eventManager receives ADD, UPDATE and
     * DELETE pushes for events inside the insert timeframe. eventIdManager owns every link between
     * event id, meeting id and client id.
     */
    private final EventsManager eventManager;
    private final EventIdManager eventIdManager;
    private final EventsAudit eventsAudit;
    private final PersistenceUtil persistenceUtil;
    private final ITSOCalendarsManager calendarsManager;
    private final IResolverModule resolver;
    private final IUserStateManagerModule userStateManager;
    private final ITSOAlarmManager alarmManager;
    private final IPlaceRepoModule placeRepoModule;
    private final ITSOTimeUtil timerUtil;
    private final ITSOLogger logger;
    private final IInternalMessageEngine internalMsgHandler;
    private final IExternalMessageEngine externalMsgHandler;
    private final ILocationProvider locationProvider;
    private final IAuditManager auditManager;


    /**
     * An event not yet ended whose arrival is at most this far from now is resolved and pushed to
     * the events manager. The value is taken from build preferences.
     */
    protected long eventsManagerInsertTimeFrame;
    /**
     * How far ahead each fetch alarm, calendar change and calendar activation reads meetings from
     * the calendar.
     */
    protected long calendarFetchTimeFrame;
    /**
     * Delay between fetch-from-calendar alarms. The fetch handler schedules the next fetch with
     * this delay after every run.
     */
    protected long calendarFetchSampleRate;
    /**
     * Accuracy and maximum-age limits wrapped in a LocationQualityInfo when asking the location
     * provider for the user's position.
     */
    private final long lowLocationAccuracy;
    private final long highLocationMaxAge;

    /**
     * Backoff state per event id for failed resolutions. An entry means a retry alarm is pending:
     * getEventsByDates then skips resolving, and getUserLocation may fall back to the default
     * location. A successful resolve removes the entry.
     */
    private ConcurrentMap<String, IBackoffAlgorithm> failedResolveEventsToAttemptDelay;
    /**
     * Latest arrival time already pushed to the events manager. The insert alarm only reads events
     * starting after it, so an event is not pushed twice by that alarm.
     */
    private long lastEventSentInTimeFrameTime = 0;
    /**
     * Latest meeting end time seen in addFromCalendar. The fetch alarm starts reading from the
     * later of this value and now.
     */
    private long lastMeetingFetchedInTimeFrameTime = 0;
    /**
     * Time the insert alarm last ran; it is set at the end of each insert run.
     */
    private long lastEventsManagerInsertSampleTime = 0;

    // Contains the current calendar events of all the read calendars.
    private EventsPriorityQueue<TSOCalendarEvent> calendarEvents;
    /**
     * Last-seen meeting per meeting id, used to spot new, renamed, changed and removed meetings.
     * It is not persisted; startup rebuilds it from the caches and the calendar.
     */
    protected ConcurrentMap<String/*meetingId*/, TSOCalendarMeeting> meetingIdToMeeting;
    /**
     * Persisted state per meeting: a copy of the event with its resolution, plus tag and
     * attendance. It is loaded in the constructor and written through persistenceUtil on each
     * change, so resolutions and user choices survive a restart.
     */
    protected ConcurrentMap<String/*meetingId*/, TSOCalendarEventCache> meetingIdToCache;

    /**
     * Guards the forward-only update of lastEventSentInTimeFrameTime in
     * addCalendarEventToEventsManager.
     */
    private Object timeFrameLock = new Object();
    /**
     * Becomes true when the startup task in initAlarms finishes without an exception, and is never
     * reset.
     */
    private AtomicBoolean isInitialized = new AtomicBoolean(false);

    /**
     * Stores collaborators, fixes the timeframes, then hooks into the event sources. Registration
     * for sync comes first; persisted caches are loaded before registering for calendar updates
     * and internal messages. No alarm is set here, so initAlarms must be called to start the
     * periodic work.
     */
    public CalendarEventsManager(EventsManager eventManager, EventIdManager eventIdManager, EventsAudit eventsAudit,
                                 PersistenceUtil persistenceUtil, TSOEventsSync sync, IResolverModule resolver,
                                 ITSOCalendarsManager calendarsManager, ISdkDefaultPrefs defaultPrefs,
                                 IUserStateManagerModule userStateManager, ITSOAlarmManager alarmManager, IPlaceRepoModule placeRepoModule,
                                 ITSOTimeUtil timerUtil, ITSOLogger logger, IInternalMessageEngine internalMsgHandler,
                                 IExternalMessageEngine externalMsgHandler, ILocationProvider locationProvider, IAuditManager auditManager) {

        this.eventManager = eventManager;
        this.eventIdManager = eventIdManager;
        this.eventsAudit = eventsAudit;
        this.persistenceUtil = persistenceUtil;
        this.calendarsManager = calendarsManager;
        this.resolver = resolver;
        this.userStateManager = userStateManager;
        this.alarmManager = alarmManager;
        this.placeRepoModule = placeRepoModule;
        this.timerUtil = timerUtil;
        this.logger = logger;
        this.internalMsgHandler = internalMsgHandler;
        this.externalMsgHandler = externalMsgHandler;
        this.locationProvider = locationProvider;
        this.auditManager = auditManager;
        lastEventSentInTimeFrameTime = 0;
        // The insert timeframe comes from build preferences through EventsUtils; the fetch window
        // and fetch rate are fixed at one week and one day.
        this.eventsManagerInsertTimeFrame = EventsUtils.getInsertTimeframeFromBuildPrefs(defaultPrefs);
        this.calendarFetchTimeFrame = WEEK;
        calendarFetchSampleRate = ONE_DAY;
        lowLocationAccuracy = defaultPrefs.getLong(LOW_LOCATION_ACCURACY_KEY);
        highLocationMaxAge = defaultPrefs.getLong(HIGH_LOCATION_MAX_AGE_KEY);

        // Only CALENDAR-type sync changes reach onEventUpdate from this registration.
        sync.registerForNotifications(TSOEventType.CALENDAR, this);

        failedResolveEventsToAttemptDelay = new ConcurrentHashMap<>();
        calendarEvents = new EventsPriorityQueue<>();
        meetingIdToMeeting = new ConcurrentHashMap<>();
        meetingIdToCache = new ConcurrentHashMap<>();

        // Rebuilds the cache map keyed by each cache's own meeting id. If two persisted caches
        // share a meeting id, the one read later replaces the earlier one in the map.
        List<TSOCalendarEventCache> cachesFromMem = persistenceUtil.getFromPersistence(TSOCalendarEventCache.class);
        for (TSOCalendarEventCache singleCache : cachesFromMem) {
            TSOLogger.get().d(TAG, "Adding cache from persistence. meetingId: " + singleCache.getMeetingId() + " cache: " + singleCache);
            meetingIdToCache.put(singleCache.getMeetingId(), singleCache);
        }
        calendarsManager.registerForUpdates(this);
        internalMsgHandler.register(this);
    }

    /**
     * Resolves every collaborator from the class pools and the IoC factory, then delegates to the
     * main constructor.
     */
    public CalendarEventsManager() {
        this(EventsClassPool.getEventsManager(), EventsClassPool.getEventIdManager(),
                EventsClassPool.getEventsAuditManager(), EventsClassPool.getEventsPersistenceUtil(),
                EventsClassPool.getTSOEventsSync(), ResolverClassPool.getResolver(),
                ClassFactory.getInstance().resolve(ITSOCalendarsManager.class),
                ClassFactory.getInstance().resolve(ISdkDefaultPrefs.class),
                ClassFactory.getInstance().resolve(IUserStateManagerModule.class),
                ClassFactory.getInstance().resolve(ITSOAlarmManager.class),
                ClassFactory.getInstance().resolve(IPlaceRepoModule.class),
                ClassFactory.getInstance().resolve(ITSOTimeUtil.class), CommonClassPool.getTSOLogger(),
                ClassFactory.getInstance().resolve(IInternalMessageEngine.class),
                ClassFactory.getInstance().resolve(IExternalMessageEngine.class),
                ClassFactory.getInstance().resolve(ILocationProvider.class),
                ClassFactory.getInstance().resolve(IAuditManager.class));
    }

    /**
     * Runs startup on the executor and returns at once. Under this object's lock it fires the
     * insert alarm handler, then the fetch alarm handler (each schedules its own next run), then
     * refills the maps from the caches. Readiness is announced only after all of that. If any step
     * throws, the message is never sent and isInitialized stays false.
     */
    public void initAlarms() {

        final CalendarEventsManager listner = this;

        SDKUtils.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    logger.d(TAG, "Init alarms on startup");

                    // Same monitor as the synchronized handlers, so calendar and sync callbacks
                    // cannot interleave with startup. Null data makes the first call run only the
                    // insert branch: it pushes due events, cleans expired data and schedules the
                    // next insert alarm.
                    synchronized (listner) {
                        //set recursive alarms
                        handleOnAlarm(SCHEDULED_CALENDAR_ADD_EVENT_TO_EVENT_MANAGER_ALERT,
                                        SCHEDULED_CALENDAR_ADD_EVENT_TO_EVENT_MANAGER_ALERT_ID, null, listner);

                        // Runs the fetch branch: it reads one week of meetings, adds unknown ones,
                        // cleans up and schedules the next fetch after calendarFetchSampleRate.
                        handleOnAlarm(SCHEDULED_CALENDAR_FETCH_FROM_CALENDAR_ALERT,
                                        SCHEDULED_CALENDAR_FETCH_FROM_CALENDAR_ALERT_ID, null, listner);


                        // Puts cached events that arrive after the fetch window, which the fetch
                        // above does not read, back into memory.
                        fillAllMaps();
                    }

                    // Reached only when nothing above threw; it runs outside the lock.
                    notifyInitIsDone();
                    TSOLogger.get().d(TAG, "Notified Calendar Events Manager is initialized");
                } catch (Exception e) {
                    TSOLogger.get().e(TAG, "Init Calendar Events Manager throw an exception. Will not Notify Done");
                    TSOLogger.get().e(TAG, "Runnable Exception:", e);
                }
            }
        });
    }

    /**
     * For each persisted cache whose event arrives after now + calendarFetchTimeFrame, adds the
     * event to the priority queue unless its id is already there. If the meeting map has no entry
     * for that meeting id, it looks the meeting up in the calendar. Caches without an event, and
     * events arriving inside the window, are skipped.
     */
    private void fillAllMaps() {
        Set<Map.Entry<String, TSOCalendarEventCache>> entrySet = meetingIdToCache.entrySet();
        for (Map.Entry<String, TSOCalendarEventCache> entry : entrySet) {
            String meetingId = entry.getKey();
            TSOCalendarEvent event = entry.getValue().getCalendarEvent();
            long now = timerUtil.getCurrentTimeMillis();

            if (event != null && event.getArrivalTime() > now + calendarFetchTimeFrame && !calendarEvents.contains(event.getEventId())) {
                calendarEvents.add(event);
            }

            if (event != null && event.getArrivalTime() > now + calendarFetchTimeFrame) {
                if (!meetingIdToMeeting.containsKey(meetingId)) {
                    // The query covers only the event's own start and end, then filters by exact
                    // meeting id. If the calendar no longer holds that id, the meeting map stays
                    // without an entry.
                    List<TSOCalendarMeeting> meetings = calendarsManager.getMeetings(event.getArrivalTime(), event.getEndTime());
                    for (TSOCalendarMeeting meeting : meetings) {
                        if (meeting.getMeetingId().equals(meetingId)) {
                            meetingIdToMeeting.put(meetingId, meeting);
                        }
                    }
                }
            }
        }
    }

    /**
     * The flag is set before the broadcast, so a component reacting to the init-done message
     * already sees isInitialized as true.
     */
    private void notifyInitIsDone() {
        isInitialized.set(true);

        MessageImpl msg = MessageUtils.sendInitDoneMsg(internalMsgHandler, InitializedComponents.CALENDAR_EVENTS_MANAGER);
        logger.d(TAG, msg.getData().toString());
    }


    /**
     * Looks up in two steps: client id to event id through eventIdManager, then event id in the
     * in-memory queue. Returns null for a null or unknown client id, and for an event that exists
     * only in a persisted cache.
     */
    public synchronized TSOCalendarEvent getEventByClientId(String clientEventId) {
        TSOCalendarEvent event = null;
        if (clientEventId != null) {
            String eventId = eventIdManager.getEventIdByClientId(clientEventId);
            if (eventId != null) {
                event = calendarEvents.getEventById(eventId);
            }
        }
        return event;
    }

    /**
     * Convenience overloads: a null calendar list means all calendars, and events are not
     * resolved.
     */
    public List<TSOCalendarEvent> getEventsByDates(long startDate, long endDate) {
        return getEventsByDates(null, startDate, endDate, false);
    }

    public List<TSOCalendarEvent> getEventsByDates(List<String> calendarIds, long startDate, long endDate) {
        return getEventsByDates(calendarIds, startDate, endDate, false);
    }

    /**
     * Builds fresh events from the calendar's meetings in the range rather than from memory.
     * Resolution, transport type, tag and attendance are pulled from each meeting's cache. Unknown
     * meeting ids are first matched against known meetings, to follow an id change, or else added
     * as new events. Canceled and NOT_GOING meetings are left out. With resolveEvents true,
     * unresolved events that are in memory and not in backoff are resolved in this call and saved
     * to the cache.
     */
    public synchronized List<TSOCalendarEvent> getEventsByDates(List<String> calendarIds, long startDate, long endDate,
                                                                boolean resolveEvents) {

        List<TSOCalendarEvent> eventsInRange = new ArrayList<>();
        List<TSOCalendarMeeting> meetings;

        // A null calendar list asks the calendars manager for meetings from every calendar it
        // reads.
        if (calendarIds != null) {
            meetings = calendarsManager.getMeetings(calendarIds, startDate, endDate);
        } else {
            meetings = calendarsManager.getMeetings(startDate, endDate);
        }

        if (meetings != null) {
            logger.d(TAG, "+getEventsByDates - go over meetings, try to resolveEvents = " + resolveEvents);
            for (TSOCalendarMeeting meeting : meetings) {
                String meetingId = meeting.getMeetingId();
                String platfromEventId = meeting.getPlatfromEventId();
                // A null event id means the meeting id has no known event: either the meeting is
                // new, or the calendar gave an existing meeting a new id.
                String eventId = getEventIdFromMeetingId(meetingId);
                logger.d(TAG, "found eventId: " + eventId + " for meetingId: " + meetingId);

                long duration = meeting.getDuration();

                if (eventId == null) {
                    logger.d(TAG, "event not found for meeting: " + meetingId + " will try other methods to find it");
                    // Starts true. It becomes false when no equivalent meeting is found or the id
                    // move fails, and only then may a new event be created below.
                    boolean cacheFromMemoryExist = true;
                    // The meeting id is missing from the meeting map, so a same-content meeting
                    // stored under another id is looked for.
                    if (meetingIdToMeeting.get(meetingId) == null) {
                        logger.d(TAG, "event not found in meetingIdToMeeting: " + meetingId + " will try brute force search (in case id was changed)");
                        //if no matching event was found using the meetingId, search for an equal meeting
                        boolean sameMeetingFound = false;
                        // Linear scan over the known meetings. The first one matching by calendar,
                        // organizer, subject, location text and day is taken to be this meeting
                        // under its old id.
                        for (TSOCalendarMeeting existingMeeting : meetingIdToMeeting.values()) {
                            if (sameMeeting(meeting, existingMeeting)) {
                                sameMeetingFound = true;
                                logger.d(TAG, "event found in meetingIdToMeeting brute force search with meetingId:" + existingMeeting.getMeetingId());
                                // Moves the cache, the meeting map entry and the id links from the
                                // old meeting id to the new one, keeping the same event id and
                                // client id.
                                boolean success = handleMeetingIdChange(existingMeeting, meeting, false);
                                if (success) {
                                    eventId = getEventIdFromMeetingId(meeting.getMeetingId());
                                } else {
                                    cacheFromMemoryExist = false;
                                    //something is wrong with this event, delete meeting from system and fetch from scratch.
                                    String eventToDeleteId = getEventIdFromMeetingId(existingMeeting.getMeetingId());
                                    logger.e(TAG, "Error: getEventsByDates failed to update meeting id. Deleting meeting from system to start over. " +
                                            "newMeetingID: " + meeting.getMeetingId() +
                                            " knowen meetingID: " + existingMeeting.getMeetingId() +
                                            "event id for knowen meetingId: " + eventToDeleteId);
                                    // After a failed move, the old entries are dropped and the old
                                    // event is deleted without a message. The new meeting then
                                    // goes through the add path below with a fresh event.
                                    meetingIdToCache.remove(existingMeeting.getMeetingId());
                                    meetingIdToMeeting.remove(existingMeeting.getMeetingId());
                                    if (eventToDeleteId != null) {
                                        deleteTSOEvent(eventToDeleteId, false); // notify will happen after the add
                                    }
                                }
                                break;
                            }
                        }
                        if (!sameMeetingFound) {
                            cacheFromMemoryExist = false;
                        }
                    } else {
                        eventId = getEventIdFromMeetingId(meetingId);
                    }

                    // shouldAdd rejects canceled meetings and ids already in the meeting map, so a
                    // canceled new meeting gets no event. isRelevantEvent filters it out later.
                    if (!cacheFromMemoryExist && shouldAdd(meeting)) {
                        // no matching event already exist. create new event (and ignore resolution this time)
                        logger.d(TAG, "creating new event for meeting with id: " + meetingId);
                        // sendNotification is false, so meetings discovered through this query
                        // produce no ADD message, only an audit record.
                        addFromCalendar(meeting, false);
                        eventId = getEventIdFromMeetingId(meetingId);
                        if (eventId == null) {
                            logger.e(TAG, "event id null even after trying to add it. this is bad!!!!!. meeting: " + meeting);
                        }
                    }
                }

                // Defaults used when the meeting has no cache: unresolved, GOING, no tag, no
                // transport type and not from BE.
                String calendarLocation = meeting.getLocationField();
                ResolvedLocationsResponse resolvedResponse = null;
                TSOPlace resolvedLocation = null;
                boolean isBe = false;
                TransportType transportType = null;
                TSOEventAttendanceType attendanceType = TSOEventAttendanceType.GOING;
                String resolvedLocationProviderName = null;
                boolean resolvedToOnlineMeeting = false;
                String tag = null;

                // A cached resolution is reused only while the calendar's location text equals the
                // text it was resolved from. If the text changed, the event stays unresolved so it
                // can be resolved again. Transport type, the online-meeting flag, tag and
                // attendance are kept either way.
                TSOCalendarEventCache cache = meetingIdToCache.get(meetingId);
                if (cache != null) {
                    TSOCalendarEvent event = cache.getCalendarEvent();
                    if (event != null) {
                        isBe = event.isFromBe();
                        transportType = event.getPreferredTransportType();
                        resolvedToOnlineMeeting = event.isResolvedToOnlineMeeting();
                        if (SDKUtils.equalsWithNullCheck(calendarLocation, event.getMeetingLocationField())) { //check that the location from the In-Calendar Meeting has not changed
                            resolvedLocation = event.getLocation();
                            resolvedLocationProviderName = event.getResolvedLocationProviderName();
                            resolvedResponse = event.getResolvedLocationsResponse();
                        }
                    }
                    tag = cache.getTag();
                    attendanceType = cache.getAttendanceType();
                } else {
                    // if event does not have a cache entry it might be a be,
                    // did not find a better identifier for be - use subject
                    if (meeting.getSubject() != null && meeting.getSubject().startsWith(BE_IN_CALENDAR_SUBJECT_PREFIX)) {
                        // Without a cache, a subject such as "Be at Office" marks the meeting as a
                        // BE event.
                        isBe = true;
                    }
                }

                // Any non-empty recurrence description marks the event as recurrent; null and ""
                // both leave it non-recurrent.
                boolean recurrent = meeting.getRecurrentDescription() != null && !meeting.getRecurrentDescription().isEmpty();

                List<AttendeeMeetingData> attendees = convertMeetingAttendees(meeting.getAttendees());

                // The arrival time is the meeting start. The event id comes from the links found
                // or created above, and alert-on-start and alert-on-end are always on for calendar
                // meetings.
                TSOCalendarEvent event = new TSOCalendarEventBuilder(resolvedLocation, meeting.getStartDate())
                        .resolvedLocationsResponse(resolvedResponse)
                        .resolvedLocationProviderName(resolvedLocationProviderName)
                        .duration(duration)
                        .calendarId(meeting.getCalendarId())
                        .eventId(eventId)
                        .isFromBe(isBe)
                        .meetingLocationField(calendarLocation)
                        .subject(meeting.getSubject())
                        .description(meeting.getFullDescription())
                        .attendees(attendees)
                        .organizerEmail(meeting.getOrganizerEmail())
                        .allDayEvent(meeting.getAllDayEvent())
                        .recurrent(recurrent)
                        .isOrganizer(meeting.isOrganizer())
                        .showAsType(meeting.getShowAsType())
                        .tag(tag)
                        .timeZone(meeting.getTimeZone())
                        .attendanceType(attendanceType)
                        .alertOnEventStart(true)
                        .alertOnEventEnd(true)
                        .platformEventId(platfromEventId)
                        .preferredTransportType(transportType)
                        .isResolvedFromOnlineMeeting(resolvedToOnlineMeeting).build();

                // Only events that pass the canceled and NOT_GOING filter are resolved and
                // returned.
                if (isRelevantEvent(event, meeting)) {

                    // A backoff entry means a retry alarm is already pending for this event, so no
                    // extra resolve is tried from this query.
                    IBackoffAlgorithm backoffAlgorithm = null;
                    if (eventId != null) {
                        backoffAlgorithm = failedResolveEventsToAttemptDelay.get(eventId);
                    }
                    //resolve
                    if (resolveEvents && resolvedResponse == null && event.getLocation() == null && backoffAlgorithm == null) {

                        // Resolves only when the caller asked for it, nothing is known yet (no
                        // cached response and no place) and no retry is pending. The result is
                        // written to both the returned event and the in-memory one, so an event
                        // missing from the priority queue is not resolved.
                        TSOCalendarEvent eventFromMem = calendarEvents.getEventById(eventId);
                        if (eventFromMem != null) {

                            // Take the online meeting resolution from the event in memory
                            event.setResolvedToOnlineMeeting(eventFromMem.isResolvedToOnlineMeeting());

                            // The online-meeting flag is copied from the in-memory event before
                            // resolving, because the event built above took it from the cache.
                            ResolvedLocationsResponse resolveMeetingResponse = resolveLocation(event);
                            if (resolveMeetingResponse != null) {
                                event.setResolvedLocationsResponse(resolveMeetingResponse);
                                eventFromMem.setResolvedLocationsResponse(resolveMeetingResponse);
                                // Only a response with exactly one definite result carrying a
                                // location sets a place. Otherwise only the response itself is
                                // stored, which stops further resolving while the location text is
                                // unchanged.
                                if (oneDefiniteResultExists(resolveMeetingResponse.getDefiniteResults())) {
                                    ResolvedLocation resolvedLocationFromResponse = resolveMeetingResponse.getDefiniteResults().get(0);
                                    TSOPlace resolvedLocationFromResponse1 = resolvedLocationFromResponse.getTsoPlace();
                                    boolean shouldAddSynonym = true;
                                    // Places found from past meetings are stored without adding
                                    // the meeting's location text as a synonym.
                                    if ("PAST_MEETINGS".equals(resolvedLocationFromResponse.getResolvedLocationProviderName())
                                            || "PAST_MEETINGS_BY_METADATA".equals(resolvedLocationFromResponse.getResolvedLocationProviderName())) {
                                        shouldAddSynonym = false;
                                    }

                                    logger.d(TAG, "shouldAddSynonym: " + shouldAddSynonym + ". ResolvedLocationProviderName: " + resolvedLocationFromResponse.getResolvedLocationProviderName());
                                    // Registers the place in the place repo, or attaches the
                                    // synonym to a place it already knows, and gets back the place
                                    // with the repo's place id.
                                    TSOPlace finalResolvedFromResponseLocation = handlePlaceIdAndSynonyms(resolvedLocationFromResponse1, event.getMeetingLocationField(), ManualPlaceSource.AUTO_RESOLUTION, false, shouldAddSynonym);
                                    event.setResolvedLocation(finalResolvedFromResponseLocation);
                                    eventFromMem.setResolvedLocation(finalResolvedFromResponseLocation);
                                    event.setResolvedLocationProviderName(resolvedLocationFromResponse.getResolvedLocationProviderName());
                                    eventFromMem.setResolvedLocationProviderName(resolvedLocationFromResponse.getResolvedLocationProviderName());
                                }

                                // Saved even without a definite result, so a later query with the
                                // same location text reuses this response instead of calling the
                                // resolver again.
                                saveToCache(meetingId, event, cache);
                            }
                        } else {
                            logger.w(TAG, "Event isn't found in memory. Skipping resolution ");
                        }
                    }
                    eventsInRange.add(event);
                }
            }
        }
        logger.d(TAG, "-getEventsByDates. Events returned: " + eventsInRange.toString());

        return eventsInRange;
    }

    /**
     * An existing cache takes a rebuilt copy of the event, while a new cache holds the event
     * object passed in and is added to the map. In both cases tag and attendance are taken from
     * the event, and the change is written to persistence.
     */
    private void saveToCache(String meetingId, TSOCalendarEvent event, TSOCalendarEventCache cache) {
        if (cache != null) {
            TSOCalendarEvent eventClone = new TSOCalendarEventBuilder(event).build();
            cache.setCalendarEvent(eventClone);
            cache.setTag(event.getTag());
            cache.setAttendanceType(event.getAttendanceType());
            logger.d(TAG, "saveToCache updated cache : " + cache);
            persistenceUtil.updatePersistence(cache);
        } else {
            TSOCalendarEventCache newCache = new TSOCalendarEventCache(meetingId, event, event.getTag(), event.getAttendanceType());
            logger.d(TAG, "saveToCache, meetingId: " + meetingId + " new cache: " + newCache);
            meetingIdToCache.put(meetingId, newCache);
            persistenceUtil.addToPersistence(newCache);
        }
    }

    /**
     * Filters out meetings marked NOT_GOING and canceled meetings (by status or subject prefix);
     * every other meeting is kept.
     */
    private boolean isRelevantEvent(TSOCalendarEvent event, TSOCalendarMeeting meeting) {
        // Filter events and not showing cancelled and notGoing
        if (TSOEventAttendanceType.NOT_GOING.equals(event.getAttendanceType()) || isMeetingCanceled(meeting)) {
            logger.d(TAG, "Meeting from calendar should not be displayed - filtered. Meeting is: " + meeting.getMeetingId() + "Event id: " + event.getEventId());
            return false;
        }
        return true;
    }

    /**
     * Reads only the in-memory queue, which holds events added from the calendar or from sync and
     * not yet cleaned away.
     */
    protected List<TSOCalendarEvent> getEventsByDatesFromMemory(long startDate, long endDate) {
        return calendarEvents.getEventsByDates(startDate, endDate);
    }

    /**
     * Moves in-memory events of the old calendar to the new calendar id, together with their
     * meeting in the meeting map and the event copy in their cache, and persists the cache. Events
     * without an event id or without a meeting link are skipped.
     */
    public void onCalendarIdChange(String oldCalendarId, String newCalendarId) {
        List<TSOCalendarEvent> commonEvents = calendarEvents.getAllEventsUnsorted();
        for (TSOCalendarEvent event : commonEvents) {
            if (event.getCalendarId().equals(oldCalendarId)) {
                String eventId = event.getEventId();
                if (eventId != null) {
                    String meetingId = eventIdManager.getMeetingIdByEventId(eventId);
                    if (meetingId != null) {
                        TSOCalendarMeeting meeting = meetingIdToMeeting.get(meetingId);
                        TSOCalendarEventCache cache = meetingIdToCache.get(meetingId);
                        TSOCalendarEvent eventFromCache = cache.getCalendarEvent();

                        // The field is assigned directly, changing the event object that is
                        // already in the queue.
                        event.calendarId = newCalendarId;
                        if (meeting != null) {
                            meeting.setCalendarId(newCalendarId);
                        }
                        if (eventFromCache != null) {
                            eventFromCache.calendarId = newCalendarId;
                            persistenceUtil.updatePersistence(cache);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reconciles one calendar against a fetch from now to now + calendarFetchTimeFrame. A fetched
     * meeting becomes an add if no event is in memory, an update if the location text or times
     * differ by more than a second, and a removal if it is canceled. Known events of this calendar
     * missing from the fetch become removals when their meeting starts inside the window. Add and
     * remove pairs that sameMeeting matches become an id move, plus an update when the content
     * changed. Deletes run first, then adds, then updates, and any exception is logged and
     * swallowed.
     */
    @Override
    public synchronized void onCalendarChange(String calendarId) {
        try {
            logger.d(TAG, "calendar id: " + calendarId + " change triggered");
            long now = timerUtil.getCurrentTimeMillis();

            List<TSOCalendarEvent> oldEvents = calendarEvents.getAllEventsUnsorted();
            List<String> oldEventsFromCalendar = new ArrayList<>();
            for (TSOCalendarEvent event : oldEvents) {
                // Every in-memory event must carry a calendar id; a null one aborts the whole pass
                // through the catch below.
                if (event.getCalendarId() == null) {
                    logger.e(TAG, event.getSubject() + " has null in calendarId!!! this should never happen");
                    throw new RuntimeException("event with null in calendarId!!!! " + event);
                }
                if (event.getCalendarId().equals(calendarId)) {
                    oldEventsFromCalendar.add(event.getEventId());
                }
            }

            logger.d(TAG, "onCalendarChange, known ids: " + oldEventsFromCalendar);

            // Also the cutoff for treating known meetings that were not fetched as deleted, so
            // meetings beyond the window are left alone.
            long notificationEndTime = now + calendarFetchTimeFrame;
            List<TSOCalendarMeeting> meetingsFromCalendar = calendarsManager.getMeetings(Arrays.asList(calendarId), now, notificationEndTime);

            logger.d(TAG, "onCalendarChange getMeetings() found " + meetingsFromCalendar.size() + " meeting in calendar " + calendarId);

            List<TSOCalendarMeeting> addEvents = new ArrayList<>();
            List<TSOCalendarMeeting> updateEvents = new ArrayList<>();
            List<TSOCalendarMeeting> removeEvents = new ArrayList<>();
            for (TSOCalendarMeeting meeting : meetingsFromCalendar) {
                String meetingId = meeting.getMeetingId();

                // The event id is null for an unknown meeting id. Removing the id from the known
                // list below means whatever is left after the loop was not returned by the
                // calendar.
                String eventId = eventIdManager.getEventIdByMeeting(meetingId);
                TSOCalendarEvent cashedEvents = calendarEvents.getEventById(eventId);
                // still exist. removed of the list so we won't delete it again
                oldEventsFromCalendar.remove(eventId);

                logger.d(TAG, "onCalendarChange, meeting from calendar. meetingId: " + meetingId + " eventId: " + eventId);

                if (cashedEvents == null) {
                    addEvents.add(meeting);
                    logger.d(TAG, "new meeting found: " + meeting.getMeetingId() + " in calendar " + calendarId);
                } else {
                    if (!isEventUpToDate(cashedEvents, meeting)) {
                        logger.d(TAG, "calendarId: " + calendarId + " update needed.  old event: " + cashedEvents.getMeetingLocationField() + ", " + cashedEvents.getArrivalTime() + ", " + cashedEvents.getEndTime() + " new event: " + meeting.getLocationField() + ", " + meeting.getStartDate() + ", " + meeting.getEndDate());
                        updateEvents.add(meeting);
                        logger.d(TAG, "meeting needs update: " + meeting.getMeetingId() + " in calendar " + calendarId);
                    } else {
                        // A meeting that is up to date but now canceled is dropped from memory.
                        if (isMeetingCanceled(meeting)) {
                            removeEvents.add(meeting);
                        }
                    }
                }
            }

            // Known events missing from the fetch are traced through their meeting id to the
            // last-seen meeting.
            for (String eventId : oldEventsFromCalendar) {
                String meetingId = eventIdManager.getMeetingIdByEventId(eventId);
                if (meetingId == null) {
                    logger.d(TAG, "calendarId: " + calendarId + " could not find meeting with event id: " + eventId);

                } else {

                    TSOCalendarMeeting meeting = meetingIdToMeeting.get(meetingId);
                    // Missing meetings that start after the window are kept, because the fetch
                    // could not have returned them.
                    if (meeting != null && meeting.getStartDate() <= notificationEndTime) {

                        removeEvents.add(meeting);
                        logger.d(TAG, "delete meeting found: " + meeting.getMeetingId() + " in calendar " + calendarId);
                    } else {
                        logger.d(TAG, "calendarId: " + calendarId + " could not find meeting with id: " + meetingId);
                    }
                }
            }

            List<TSOCalendarMeeting> addsToRemoveFromList = new ArrayList<>();
            List<TSOCalendarMeeting> deletesToRemoveFromList = new ArrayList<>();
            logger.d(TAG, "onCalendarChange, before add/remove deduping found: deletes: " + removeEvents.size() + " adds: " + addEvents.size());
            // Nested scan over deletions and adds. Every matching pair is recorded, and a failed
            // id move takes the pair back out of both lists.
            for (TSOCalendarMeeting deleteMeeting : removeEvents) {
                for (TSOCalendarMeeting addMeeting : addEvents) {
                    if (sameMeeting(addMeeting, deleteMeeting)) {
                        logger.d(TAG, "sameMeeting returned true");
                        logger.d(TAG, "calendarId: " + calendarId + " add/remove changed to update. old event: " + deleteMeeting + " new event: " + addMeeting);
                        addsToRemoveFromList.add(addMeeting);
                        deletesToRemoveFromList.add(deleteMeeting);

                        // shouldUpdate is true when the location text, start or end differ.
                        // Otherwise only the meeting id moves and no update is queued.
                        if (shouldUpdate(addMeeting, deleteMeeting)) {
                            updateEvents.add(addMeeting);
                        } else {
                            logger.d(TAG, "calendarId: " + calendarId + " meeting update in a not monitored field so no action is needed");
                        }

                        // The id move runs before updateFromCalendar, so the update finds the
                        // meeting under its new id. The copy stored under that id still has the
                        // old fields, so the comparison there sees the change.
                        boolean changeSuccess = handleMeetingIdChange(deleteMeeting, addMeeting, false);
                        // On failure the pair stays a separate delete and add, and any update
                        // queued for it is withdrawn.
                        if (!changeSuccess) {
                            logger.e(TAG, "Failed to update meeting id. Old meetingID: " + deleteMeeting.getMeetingId() + " new meetingID: " + addMeeting.getMeetingId() + ". Not converting add+delete to an update operation. ");
                            addsToRemoveFromList.remove(addMeeting);
                            deletesToRemoveFromList.remove(deleteMeeting);
                            updateEvents.remove(addMeeting);
                        }
                    }
                }
            }

            // The add and remove lists now hold only meetings that were not paired.
            addEvents.removeAll(addsToRemoveFromList);
            removeEvents.removeAll(deletesToRemoveFromList);

            logger.d(TAG, "calendarId: " + calendarId + " Found: " + addEvents.size() + " new events " + updateEvents.size()
                    + " update events " + removeEvents.size() + " removed events ");

            for (TSOCalendarMeeting meeting : removeEvents) {
                logger.d(TAG, "deleting meeting: " + meeting.getSubject() + " at: " + meeting.getLocationField() + " in calendar: " + calendarId);
                // The event id is looked up now, after any id moves. Notification is true, so a
                // DELETE message goes out for events that have not ended and are not from BE.
                deleteTSOEvent(eventIdManager.getEventIdByMeeting(meeting.getMeetingId()), true);
            }

            // addFromCalendar also skips ids already in the meeting map and canceled meetings.
            for (TSOCalendarMeeting meeting : addEvents) {
                logger.d(TAG, "Adding new meeting: " + meeting.getSubject() + " at: " + meeting.getLocationField() + " in calendar: " + calendarId);
                //notification is sent inside the add method
                addFromCalendar(meeting, true);
            }

            // Each update rebuilds the event, replaces it in memory and sends an UPDATE message.
            for (TSOCalendarMeeting modifiedMeeting : updateEvents) {
                logger.d(TAG, "updating meeting: " + modifiedMeeting.getSubject() + " at: " + modifiedMeeting.getLocationField() + " in calendar: " + calendarId);

                //notification of local update will occur inside updateFromCalendar
                updateFromCalendar(modifiedMeeting);
            }
        } catch (Exception ex) {
            logger.e(TAG, "Error while processing calendar change in onCalendarChange() ", ex);
        }
    }

    /**
     * A newly read calendar triggers a fetch over the window across all calendars, not just the
     * added one. A removed calendar is reconciled by onCalendarChange, which deletes any of its
     * events that it no longer returns within the window. A null id does nothing.
     */
    @Override
    public void onCalendarActivationChange(String calendarId, boolean added) {

        if (calendarId != null) {
            if (added) {
                logger.d(TAG, "Received added read calendar: " + calendarId);
                long now = timerUtil.getCurrentTimeMillis();
                processMeetingsFromCalendar(now, now + calendarFetchTimeFrame);
                logger.d(TAG, "Processed all events from calendar " + calendarId);
            } else {
                logger.d(TAG, "Received remove read calendar: " + calendarId);
                onCalendarChange(calendarId);
                logger.d(TAG, "Removed all events from calendar " + calendarId);
            }
        } else {
            logger.e(TAG, "Activation change on null calendar id. Do nothing.");
        }
    }

    /**
     * Used when only a cached event is known, not a meeting. A meeting is built from the event,
     * carrying its current meeting id from eventIdManager, and the id is moved. isEvent true
     * leaves the meeting map untouched. If the event has no meeting link, the meeting id is null
     * and the move fails.
     */
    private boolean handleMeetingIdChangeForEvent(TSOCalendarEvent eventFromCache, TSOCalendarMeeting newMeeting) {
        logger.d(TAG, "handleMeetingIdChangeForEvent. eventFromCache eventId: " + eventFromCache.getEventId() + " newMeeting meetingId: " + newMeeting.getMeetingId());
        TSOCalendarMeeting fakeOldMeeting = createMeetingForEvent(eventFromCache);
        logger.d(TAG, "handleMeetingIdChangeForEvent. meetingId is: " + fakeOldMeeting.getMeetingId() + " for eventId: " + eventFromCache.getEventId());
        return handleMeetingIdChange(fakeOldMeeting, newMeeting, true);
    }

    /**
     * Moves everything keyed by the old meeting id to the new one while keeping the event id. A
     * new cache with the same event, tag and attendance replaces the old one in memory and in
     * persistence, and eventIdManager relinks the event. Unless isEvent is set, the meeting map
     * gets a copy of the old meeting under the new id. Returns false, changing nothing, when the
     * old id is null or has no cache.
     */
    private boolean handleMeetingIdChange(TSOCalendarMeeting oldMeeting, TSOCalendarMeeting newMeeting, boolean isEvent) {
        boolean success;

        String oldMeetingId = oldMeeting.getMeetingId();
        String newMeetingId = newMeeting.getMeetingId();
        if (oldMeetingId == null) {
            success = false;
            logger.e(TAG, "Meeting id is null!!!!! oldID: " + oldMeetingId + " newID: " + newMeetingId);
        } else {
            success = true;

            TSOCalendarEventCache cache = meetingIdToCache.get(oldMeetingId);
            if (cache == null) {
                logger.w(TAG, "trying to update meeting ids, cache is null... but the old meeting should be in the cache table. oldId:" + oldMeetingId + " meeting:: " + oldMeeting + " new meeting: " + newMeeting);
                success = false;
            } else {
                // A new cache object is made instead of renaming the old one, so the old persisted
                // record can be removed and the new one added.
                TSOCalendarEventCache newCache = new TSOCalendarEventCache(newMeetingId, cache.getCalendarEvent(), cache.getTag(), cache.getAttendanceType());


                logger.d(TAG, "handling meeting id change. oldCache: " + cache);
                logger.d(TAG, "handling meeting id change. newCache: " + newCache);


                // Update map of the latest fetched meetings
                if (!isEvent) {
                    // The copy keeps every field of the old meeting except the id, so a later
                    // comparison with the freshly fetched meeting can still detect content
                    // changes.
                    TSOCalendarMeeting meetingClone = new TSOCalendarMeeting(oldMeeting);
                    meetingClone.setMeetingId(newMeetingId);
                    meetingIdToMeeting.remove(oldMeetingId);
                    meetingIdToMeeting.put(newMeetingId, meetingClone);
                }

                // performs update on persistence
                TSOCalendarEventCache removedCache = meetingIdToCache.remove(oldMeetingId);
                TSOLogger.get().d(TAG, "handleMeetingIdChange removing cache for meetingId: " + oldMeetingId + " cache: " + removedCache);
                meetingIdToCache.put(newMeetingId, newCache);
                TSOLogger.get().d(TAG, "handleMeetingIdChange adding cache for meetingId: " + newMeetingId + " cache: " + newCache);
                persistenceUtil.removeFromPersistence(cache);
                persistenceUtil.addToPersistence(newCache);

                // The event id is read through the old meeting id before eventIdManager relinks
                // it.
                String eventId = eventIdManager.getEventIdByMeeting(oldMeetingId);
                eventIdManager.updateMeetingId(eventId, oldMeetingId, newMeetingId);
                logger.d(TAG, "handleMeetingIdChange, meeting ids update. eventId: " + eventId + " oldId: " + oldMeetingId + " newId: " + newMeetingId);
            }
        }
        return success;
    }

    /**
     * Dispatches a single sync change under this object's lock; an unknown change type throws
     * UnsupportedOperationException.
     */
    @Override
    public synchronized void onEventUpdate(ITSOEvent event, TSOEventChangeType changeType) {
        logger.d(TAG, "onEventUpdate eventId: " + event.getEventId() + " changeType: " + changeType);
        switch (changeType) {
            case ADD:
                addFromSync(event);
                break;
            case UPDATE:
                updateFromSync(event);
                break;
            case DELETE:
                deleteFromSync(event);
                break;
            default:
                throw new UnsupportedOperationException("unsupported TSOEventChangeType");
        }
    }

    /**
     * Set form of the dispatch. ADD and UPDATE are applied event by event inside the set helpers.
     * Unknown types throw.
     */
    @Override
    public synchronized <T extends ITSOEvent> void onEventUpdate(Set<T> tsoEvents, TSOEventChangeType changeType) {
        switch (changeType) {
            case ADD:
                addFromSync(tsoEvents);
                break;
            case UPDATE:
                updateFromSync(tsoEvents);
                break;
            case DELETE:
                // Listeners get a single message for the whole set while the client ids still
                // exist, then events are deleted one by one without notification.
                sendUpdateToListeners(tsoEvents, TSOEventChangeType.DELETE);
                deleteFromSync(tsoEvents);
                break;
            default:
                throw new UnsupportedOperationException("unsupported TSOEventChangeType for multiple events");
        }
    }

    /**
     * handleOnAlarm runs later on the executor, under this object's lock.
     */
    @Override
    public synchronized void onAlarm(final String action, final String requestId, final String data) {
        // Work is queued on the executor and this method returns, so the alarm manager's caller
        // does not wait for calendar reads or resolution. The synchronized modifier here covers
        // only the submission.
        final CalendarEventsManager listner = this;
        SDKUtils.submit(new Runnable() {
            @Override
            public void run() {
                synchronized (listner) {
                    handleOnAlarm(action, requestId, data, listner);
                }
            }
        });
    }

    /**
     * Three actions, each checked on its own. Insert pushes queued events that have come inside
     * the insert timeframe. Fetch reads meetings not yet known. Re-resolve retries resolution for
     * the single event whose id is in data. Both callers run this while holding this object's
     * lock.
     */
    private void handleOnAlarm(String action, String requestId, String data, ITSOAlarmListener listner) {
        long now = timerUtil.getCurrentTimeMillis();
        if (SCHEDULED_CALENDAR_ADD_EVENT_TO_EVENT_MANAGER_ALERT.equals(action)) {
            TSOLogger.get().d(TAG, "on Alarm: action: " + SCHEDULED_CALENDAR_ADD_EVENT_TO_EVENT_MANAGER_ALERT.toString());

            // The window starts one millisecond after the last pushed arrival, so an event at
            // exactly that arrival is not read again. Example: last pushed at 10:00:00.000, now
            // 09:00 and a 2 h timeframe read from 10:00:00.001 to 11:00.
            List<TSOCalendarEvent> eventList = calendarEvents.getEventsByStartTime((lastEventSentInTimeFrameTime + 1), (now + eventsManagerInsertTimeFrame));

            TSOLogger.get().d(TAG, "Fetch " + eventList);
            for (TSOCalendarEvent event : eventList) {
                addCalendarEventToEventsManager(event);
            }

            lastEventsManagerInsertSampleTime = now; //set last waking up time.
            cleanOldData();
            // Replaces the pending insert alarm with one timed from the next queued event that is
            // not yet inside the timeframe.
            reScheduleAlarm();
        }
        if (SCHEDULED_CALENDAR_FETCH_FROM_CALENDAR_ALERT.equals(action)) {
            TSOLogger.get().d(TAG, "on Alarm: action: " + SCHEDULED_CALENDAR_FETCH_FROM_CALENDAR_ALERT.toString());

            // Reading starts at the latest meeting end already added if that is later than now.
            // Example: if the latest added meeting ends three days from now, this fetch reads from
            // that point to one week from now.
            long startTime = Math.max(lastMeetingFetchedInTimeFrameTime, now);

            processMeetingsFromCalendar(startTime, now + calendarFetchTimeFrame);

            cleanOldData();

            // The fetch alarm reschedules itself after every run at the fixed rate, one day by
            // default.
            alarmManager.setApproximateAlarm(listner,
                    SCHEDULED_CALENDAR_FETCH_FROM_CALENDAR_ALERT,
                    SCHEDULED_CALENDAR_FETCH_FROM_CALENDAR_ALERT_ID, null, calendarFetchSampleRate);
        }
        if (RE_RESOLVE_ATTEMPT_ALERT.equals(action)) {
            if (data != null) {
                // data carries the event id set by rescheduleResolveAttempt; an event already
                // deleted is only logged.
                TSOCalendarEvent event = calendarEvents.getEventById(data);
                if (event != null) {
                    // A snapshot is taken before addCalendarEventToEventsManager changes the
                    // event's resolved place in place.
                    TSOCalendarEvent oldEventObj = new TSOCalendarEventBuilder(event).build();

                    // Resolves again only if the event still has neither a place nor a response
                    // and lies inside the insert timeframe, and pushes it when a place is found.
                    // Outside the timeframe nothing happens and the backoff entry stays.
                    addCalendarEventToEventsManager(event);

                    //send notification only if the resolved location changed
                    boolean changeEventNotification = true;
                    // Notifies when the place went from none to set, from set to none, or to a
                    // different value. When it stayed empty or equal, no message is sent.
                    if (oldEventObj.getLocation() != null) {
                        if (event.getLocation() != null && oldEventObj.getLocation().equals(event.getLocation())) {
                            changeEventNotification = false;
                        }
                    } else {
                        if (event.getLocation() == null) {
                            changeEventNotification = false;
                        }
                    }
                    if (changeEventNotification) {
                        sendUpdateToListeners(oldEventObj, event, TSOEventChangeType.UPDATE);
                    }
                } else {
                    logger.e(TAG, "trying to re resolve location for event id= " + data + " which no longer exists");
                }
            } else {
                logger.e(TAG, "trying to re resolve without event id");
            }
        }
    }

    /**
     * Cancel then set, so the newly computed delay replaces the pending insert alarm instead of
     * adding a second one.
     */
    private void reScheduleAlarm() {
        alarmManager.cancelAlarm(this, SCHEDULED_CALENDAR_ADD_EVENT_TO_EVENT_MANAGER_ALERT_ID);
        long nextDelay = calculateNextDelay();
        logger.d(TAG, "rescheduling " + SCHEDULED_CALENDAR_ADD_EVENT_TO_EVENT_MANAGER_ALERT + ". next alert in: " + nextDelay);
        alarmManager.setApproximateAlarm(this, SCHEDULED_CALENDAR_ADD_EVENT_TO_EVENT_MANAGER_ALERT, SCHEDULED_CALENDAR_ADD_EVENT_TO_EVENT_MANAGER_ALERT_ID, null, nextDelay);
    }

    /**
     * Delay until the first queued event at or beyond the timeframe's edge would enter the
     * timeframe, plus one minute. Example: now 12:00, a 2 h timeframe and the first event beyond
     * 14:00 at 17:00 give 17:00 − 12:00 − 2 h + 1 min = 3 h 1 min. With no such event, the delay
     * is one day plus one minute.
     */
    private long calculateNextDelay() {

        long now = timerUtil.getCurrentTimeMillis();
        long nextEventTime = now + ONE_DAY + eventsManagerInsertTimeFrame;

        List<TSOCalendarEvent> events = calendarEvents.getAllEventsSorted();

        // get the next event in the periodic sync timeframe
        for (TSOCalendarEvent event : events) {
            // Takes the first event in the queue's sorted order whose arrival is at or after now +
            // timeframe.
            if (event.getArrivalTime() >= now + eventsManagerInsertTimeFrame) {
                nextEventTime = event.getArrivalTime();
                break;
            }
        }

        long next = nextEventTime - now - eventsManagerInsertTimeFrame;
        next += ONE_MINUTE;  //adding one minute to make sure that the alert arraives > nextEventTime

        return next;
    }

    /**
     * Converts a sync event into a calendar event. BE events get their calendar, organizer,
     * subject and description filled in, and a CALENDAR event is rebuilt from itself through the
     * builder. Any other type returns null.
     */
    private TSOCalendarEvent buildTSOCalendarEvent(ITSOEvent event) {
        TSOCalendarEvent tsoEvent = null;

        switch (event.getEventType()) {

            case BE:
                TSOPlace place = event.getLocation();
                String description = event.getDescription();
                String subject = event.getSubject();
                String tag = event.getTag();
                String calendarId = event.getCalendarId();
                String organizerEmail = "";

                //set be meetings as fake organizer
                if (event.getCalendarId() == null) {
                    // A BE event without a calendar is placed in the write calendar, whose account
                    // name becomes the organizer email. With no write calendar the calendar id
                    // stays null and the organizer stays "".
                    ICalendar writeCalendar = calendarsManager.getWriteCalendar();

                    if (writeCalendar != null) {
                        calendarId = writeCalendar.getCalendarId();
                        organizerEmail = writeCalendar.getCalendarDetails().getAccountName();
                    }
                }

                // The subject and description fall back to the place's name, then its address,
                // then empty text. Example: a place named Office gives "Be at Office" and
                // "---Office---".
                String defaultSubbject = "";
                if (place.getName() != null) {
                    defaultSubbject = place.getName();
                } else if (place.getAddress() != null) {
                    defaultSubbject = place.getAddress();
                }

                if (subject == null || subject.isEmpty()) {
                    subject = BE_IN_CALENDAR_SUBJECT_PREFIX + defaultSubbject;
                }

                if (description == null || description.isEmpty()) {
                    description = "---" + defaultSubbject + "---";
                }

                // The address becomes the meeting's location text, which resolution, sameMeeting
                // and the change checks later compare.
                String locationField = place.getAddress();
                tsoEvent = new TSOCalendarEventBuilder(place, event.getArrivalTime())
                        .duration(event.getDuration())
                        .eventId(event.getEventId())
                        .subject(subject)
                        .description(description)
                        .calendarId(calendarId)
                        .organizerEmail(organizerEmail)
                        .isOrganizer(true)
                        .meetingLocationField(locationField)
                        .reminderTimeBeforeTTL(event.getReminderTimeBeforeTTL())
                        .isFromBe(event.getEventType().equals(TSOEventType.BE))
                        .generalAlarmTime(event.getGeneralAlarmTime())
                        .disableTTLAlerts(event.isDisableTTLAlerts())
                        .alertOnEventStart(event.isAlertOnEventStart())
                        .alertOnEventEnd(event.isAlertOnEventEnd())
                        .tag(tag)
                        .attendanceType(event.getAttendanceType())
                        .preferredTransportType(event.getPreferredTransportType())
                        .eventSource(event.getEventSource())
                        .recurrent(false)
                        .build();
                break;

            case CALENDAR:
                // A new event object is built from the incoming calendar event rather than storing
                // the caller's instance.
                tsoEvent = new TSOCalendarEventBuilder((TSOCalendarEvent) event).build();
                break;
        }
        return tsoEvent;
    }

    /**
     * Writes each sync event to the calendar as a new meeting in a single addMeetings call, then
     * links each returned meeting id to its event by position. When the write calendar is also
     * read, events also enter memory and the events manager, and meetings and caches are recorded.
     * An ADD audit is sent for each linked meeting. Returns false if any push to the events
     * manager failed.
     */
    private synchronized <T extends ITSOEvent> boolean addFromSync(Set<T> tsoEvents) {
        boolean success = true;
        List<TSOCalendarMeeting> meetings = new ArrayList<>();
        List<TSOCalendarEvent> tsoCalendarEvents = new ArrayList<>();
        for (T tsoEvent : tsoEvents) {
            TSOCalendarEvent eventToAdd = buildTSOCalendarEvent(tsoEvent);

            // Try to add to EM only if the tsoEvents are being added to
            // the same calendar that we listens on (read & write)
            if (!onlyAddToCalendar()) {
                success &= addTSOEventToManager(eventToAdd);
            }

            // The meeting id here comes from any existing link for the event id; the id returned
            // by addMeetings replaces it below.
            TSOCalendarMeeting meetingToAddToCalendar = createMeetingForEvent(eventToAdd);
            meetings.add(meetingToAddToCalendar);
            tsoCalendarEvents.add(eventToAdd);
            logger.d(TAG, "addFromSync, adding meeting to calendar. meetingId: " + meetingToAddToCalendar.getMeetingId() + " eventId: " + eventToAdd.getEventId());
        }
        // The results are paired with meetings and events by index, so the ids must come back in
        // input order. Only as many events are linked as ids were returned.
        List<String> meetingIds = calendarsManager.addMeetings(meetings);

        for (int i = 0; i < meetingIds.size(); i++) {
            String meetingId = meetingIds.get(i);
            TSOCalendarMeeting meeting = meetings.get(i);
            TSOCalendarEvent event = tsoCalendarEvents.get(i);

            meeting.setMeetingId(meetingId);

            // The link is recorded even when events are only written to the calendar and not
            // tracked in memory.
            eventIdManager.addMeetingId(event.getEventId(), meetingId);

            // Creates cache only if the tsoEvents are being added to
            // the same calendar that we listens on (read & write)
            if (!onlyAddToCalendar()) {
                meetingIdToMeeting.put(meetingId, meeting);
                TSOCalendarEventCache cache = meetingIdToCache.get(meetingId);
                TSOPlace resolvedLocation = event.getLocation();
                String resolvedLocationProviderName = event.getResolvedLocationProviderName();
                ResolvedLocationsResponse resolvedLocationsResponse = event.getResolvedLocationsResponse();

                if (cache != null) {
                    logger.d(TAG, "addFromSync, updating existing cache. meetingId: " + meeting.getMeetingId() +
                            " eventLocation: " + (resolvedLocation != null ? resolvedLocation.getName() : null) +
                            " provider name= " + resolvedLocationProviderName +
                            " resolver response= " + resolvedLocationsResponse);

                    // The cache holds the event object itself here, not a rebuilt copy.
                    cache.setCalendarEvent(event);
                    cache.setTag(event.getTag());
                    cache.setAttendanceType(event.getAttendanceType());
                    persistenceUtil.updatePersistence(cache);
                } else {
                    logger.d(TAG, "addFromSync, creating new cache. meetingId: " +
                            meetingId + " cahce: " + cache +
                            " eventLocation: " + (resolvedLocation != null ? resolvedLocation.getName() : null) +
                            " provider name= " + resolvedLocationProviderName +
                            " resolver response= " + resolvedLocationsResponse);

                    cache = new TSOCalendarEventCache(meetingId, event, event.getTag(), event.getAttendanceType());
                    meetingIdToCache.put(meetingId, cache);
                    persistenceUtil.addToPersistence(cache);
                }
            }

            TSOEventAuditObj eventAudit = TSOEventAuditObjectFactory.getTSOCalEventAuditObj(meetingId,
                    eventIdManager.getClientIdByEventId(event.getEventId()), event, TSOEventChangeType.ADD);
            eventsAudit.sendEventAudit(eventAudit);
        }
        // Removes expired data, including synced events whose end time has already passed.
        cleanOldData();
        return success;
    }

    /**
     * Single-event form that reuses the set path.
     */
    private boolean addFromSync(ITSOEvent tsoEvent) {
        Set<ITSOEvent> events = new HashSet<>();
        events.add(tsoEvent);
        return addFromSync(events);
    }

    /**
     * Turns a calendar meeting into an event. An existing cache supplies resolution, transport
     * type, tag and attendance, and an already-linked meeting keeps its event id; a new event gets
     * a fresh client id. The cache is persisted when it is new or changed, and the event enters
     * memory and the events manager. An ADD message and audit follow only for new caches. Canceled
     * meetings and ids already in the meeting map are ignored, but expired data is cleaned either
     * way.
     */
    protected synchronized void addFromCalendar(TSOCalendarMeeting eventToAdd, boolean sendNotification) {
        logger.d(TAG, "addFromCalendar, meetingId: " + eventToAdd.getMeetingId());
        if (shouldAdd(eventToAdd)) {
            logger.d(TAG, "adding meeting to 'meetingIdToMeeting' and 'meetingIdToCache': meetingId= " + eventToAdd.getMeetingId() + ". calendarId= " + eventToAdd.getCalendarId() + ". startDate= " + eventToAdd.getStartDate() + ". endDate= " + eventToAdd.getEndDate());

            String meetingId = eventToAdd.getMeetingId();
            String platfromEventId = eventToAdd.getPlatfromEventId();
            meetingIdToMeeting.put(meetingId, eventToAdd);

            boolean newCache;
            TSOCalendarEventCache cache = meetingIdToCache.get(meetingId),
                    oldCacheClone = null;
            TSOPlace resolvedLocation = null;
            String resolvedLocationProviderName = null;
            ResolvedLocationsResponse resolvedLocationsResponse = null;
            TransportType motFromCache = null;
            String tag = null;

            boolean resolveEventFromOnlineMeeting = false;
            TSOEventAttendanceType attendanceTypeFromCache = TSOEventAttendanceType.GOING;
            if (cache == null) {
                newCache = true;
                // An empty GOING cache is registered before the event is built and is filled in
                // below.
                cache = new TSOCalendarEventCache(meetingId, null, null, TSOEventAttendanceType.GOING);
                logger.d(TAG, "addFromCalendar, new cache for meetingId: " + meetingId + " cache: " + cache);
                meetingIdToCache.put(meetingId, cache);
            } else {
                newCache = false;
                // A snapshot of the old cache, compared afterwards so persistence is written only
                // when something changed.
                TSOCalendarEvent oldEventClone = new TSOCalendarEventBuilder(cache.getCalendarEvent()).build();
                oldCacheClone = new TSOCalendarEventCache(cache.getMeetingId(), oldEventClone, cache.getTag(), cache.getAttendanceType());

                TSOCalendarEvent eventFromCache = cache.getCalendarEvent();
                if (eventFromCache != null) {
                    resolveEventFromOnlineMeeting = eventFromCache.isResolvedToOnlineMeeting();
                    motFromCache = eventFromCache.getPreferredTransportType();
                    resolvedLocation = eventFromCache.getLocation();
                    resolvedLocationProviderName = eventFromCache.getResolvedLocationProviderName();
                    resolvedLocationsResponse = eventFromCache.getResolvedLocationsResponse();
                }
                tag = cache.getTag();
                attendanceTypeFromCache = cache.getAttendanceType();
            }


            // Advances the start point used by the fetch alarm to the latest meeting end seen.
            if (eventToAdd.getEndDate() > lastMeetingFetchedInTimeFrameTime) {
                lastMeetingFetchedInTimeFrameTime = eventToAdd.getEndDate();
            }
            long arrivalTime = eventToAdd.getStartDate();
            // Duration is end minus start; for example, 10:00 to 11:30 gives 5,400,000 ms.
            long duration = eventToAdd.getEndDate() - eventToAdd.getStartDate();
            String eventId = getEventIdFromMeetingId(meetingId);

            boolean recurrent = eventToAdd.getRecurrentDescription() != null && !eventToAdd.getRecurrentDescription().isEmpty();

            boolean isOrganizer = eventToAdd.isOrganizer();

            List<AttendeeMeetingData> attendees = convertMeetingAttendees(eventToAdd.getAttendees());

            TSOCalendarEventBuilder builder = new TSOCalendarEventBuilder(resolvedLocation, arrivalTime)
                    .resolvedLocationsResponse(resolvedLocationsResponse)
                    .resolvedLocationProviderName(resolvedLocationProviderName)
                    .duration(duration)
                    .meetingLocationField(eventToAdd.getLocationField())
                    .calendarId(eventToAdd.getCalendarId())
                    .subject(eventToAdd.getSubject())
                    .description(eventToAdd.getFullDescription())
                    .attendees(attendees)
                    .organizerEmail(eventToAdd.getOrganizerEmail())
                    .isOrganizer(isOrganizer)
                    .allDayEvent(eventToAdd.getAllDayEvent())
                    .recurrent(recurrent)
                    .tag(tag)
                    .alertOnEventStart(true)
                    .alertOnEventEnd(true)
                    .preferredTransportType(motFromCache)
                    .attendanceType(attendanceTypeFromCache)
                    .platformEventId(platfromEventId)
                    .isResolvedFromOnlineMeeting(resolveEventFromOnlineMeeting);
            if (eventId != null) {
                builder.eventId(eventId);
            }

            TSOCalendarEvent newOrUpdatedEvent = builder.build();

            // A new client id is made only when the meeting had no event, and one call links event
            // id, client id and meeting id together.
            if (eventId == null) {
                // generate client id only if no event exist in mem for
                // this new meeting
                String clientId = BaseEvent.BaseEventBuilder.generateEventId();
                eventIdManager.addClientAndMeetingId(newOrUpdatedEvent.getEventId(), clientId, meetingId);
            }

            cache.setCalendarEvent(newOrUpdatedEvent);

            if (newCache) {
                persistenceUtil.addToPersistence(cache);
            } else {
                // Last-update times are aligned first, so a newer timestamp alone does not count
                // as a change.
                if (oldCacheClone != null && oldCacheClone.getCalendarEvent() != null) {
                    oldCacheClone.getCalendarEvent().setLastUpdateTime(newOrUpdatedEvent.getLastUpdateTime());
                }

                if (!oldCacheClone.equals(cache)) {
                    logger.d(TAG, "updating persistence with new cache");
                    persistenceUtil.updatePersistence(cache);
                }
            }

            // Does nothing when the event id is already queued, so an existing event is not
            // replaced from this path.
            addTSOEventToManager(newOrUpdatedEvent);

            // An existing cache means the meeting was seen before, so neither an ADD message nor
            // an audit is sent.
            if (newCache) {
                if (sendNotification) {
                    sendUpdateToListeners(null, newOrUpdatedEvent, TSOEventChangeType.ADD);
                }
                TSOEventAuditObj eventAuditObj = TSOEventAuditObjectFactory.getTSOCalEventAuditObj(meetingId,
                        eventIdManager.getClientIdByEventId(newOrUpdatedEvent.getEventId()), newOrUpdatedEvent, TSOEventChangeType.ADD);
                eventsAudit.sendEventAudit(eventAuditObj);
            } else {
                logger.d(TAG, "the following event: " + newOrUpdatedEvent.getEventId() + " already existed in cache, not sending internal msg or audit, eventId:" + newOrUpdatedEvent.getEventId());
            }
        }
        cleanOldData();
    }

    /**
     * Maps each attendee's email, name, and the enum names of type and status into protocol data.
     * A null list gives null and an empty list gives an empty list; a null type or status stays
     * unset.
     */
    private List<AttendeeMeetingData> convertMeetingAttendees(List<MeetingAttendee> meetingAttendees) {
        if (meetingAttendees == null) {
            return null;
        } else {
            List<AttendeeMeetingData> attendeeMeetingDatas = new ArrayList<>();
            for (MeetingAttendee meetingAttendee : meetingAttendees) {
                AttendeeMeetingData attendeeMeetingData = new AttendeeMeetingData();
                attendeeMeetingData.setAttendeeEmail(meetingAttendee.getEmail());
                attendeeMeetingData.setAttendeeName(meetingAttendee.getName());

                if (meetingAttendee.getAttendeeType() != null) {
                    attendeeMeetingData.setAttendeeType(meetingAttendee.getAttendeeType().name());
                }

                if (meetingAttendee.getAttendeeStatus() != null) {
                    attendeeMeetingData.setAttendeeStatus(meetingAttendee.getAttendeeStatus().name());
                }

                attendeeMeetingDatas.add(attendeeMeetingData);
            }

            return attendeeMeetingDatas;
        }
    }

    // returns "sent addCalendarEventToEventsManager" msg was sent and received succeed response
    private boolean addTSOEventToManager(TSOCalendarEvent tsoEvent) {
        // Queues the event only when its id is new, pushes it to the events manager unless it is
        // NOT_GOING, and reschedules the insert alarm because the next due event may have changed.
        // An id that is already queued returns true with no change.
        boolean result;
        if (!calendarEvents.contains(tsoEvent.getEventId())) {
            // If the event already exists then it has already been updated in the calendar events
            // priority queue, so there is no need to do it again
            calendarEvents.add(tsoEvent);
            result = true;
            if (!TSOEventAttendanceType.NOT_GOING.equals(tsoEvent.getAttendanceType())) {
                result &= addCalendarEventToEventsManager(tsoEvent);
            }
            reScheduleAlarm();
        } else {
            result = true;
        }
        return result;
    }

    // returns "sent addCalendarEventToEventsManager" msg was sent and received succeed response
    private boolean addCalendarEventToEventsManager(TSOCalendarEvent tsoEvent) {
        // For an event that has not ended and arrives within the insert timeframe, resolves the
        // location if neither a place nor a response is known. It then writes the event to its
        // cache when changed, pushes ADD only if a place is known, and advances
        // lastEventSentInTimeFrameTime. Other events return true untouched. The argument itself is
        // changed in place.
        boolean result;
        long arrivalTime = tsoEvent.getArrivalTime();
        long now = timerUtil.getCurrentTimeMillis();
        // A snapshot taken before resolution, used below to decide whether the cache needs
        // writing.
        TSOCalendarEvent tsoEventClone = new TSOCalendarEventBuilder(tsoEvent).build();

        // only events inside the events manager time frame are resolved and pushed to the events manager
        if (now < tsoEvent.getEndTime() && arrivalTime <= now + eventsManagerInsertTimeFrame) {
            String cacheId;
            TSOPlace resolvedLocation = tsoEvent.getLocation();
            TSOPlace finalResolvedLocation = resolvedLocation;
            ResolvedLocationsResponse resolvedLocationsResponse = tsoEvent.getResolvedLocationsResponse();
            String resolvedLocationProviderName = tsoEvent.getResolvedLocationProviderName();

            String tag = tsoEvent.getTag();
            TSOEventAttendanceType attendanceType = tsoEvent.getAttendanceType();

            cacheId = eventIdManager.getMeetingIdByEventId(tsoEvent.getEventId());
            // A stored response without a place means an earlier resolution gave no single answer;
            // it is not retried from here.
            if (resolvedLocation == null && resolvedLocationsResponse == null) {
                ResolvedLocationsResponse resolvedLocationsResponseObj = resolveLocation(tsoEvent);
                if (resolvedLocationsResponseObj != null) {
                    tsoEvent.setResolvedLocationsResponse(resolvedLocationsResponseObj);
                    if (oneDefiniteResultExists(resolvedLocationsResponseObj.getDefiniteResults())) {
                        ResolvedLocation resolvedLocationFromResponse = resolvedLocationsResponseObj.getDefiniteResults().get(0);
                        TSOPlace resolvedLocationFromResponseLocation = resolvedLocationFromResponse.getTsoPlace();
                        boolean shouldAddSynonym = true;
                        // Same synonym rule as in getEventsByDates: results from past meetings add
                        // no synonym.
                        if ("PAST_MEETINGS".equals(resolvedLocationFromResponse.getResolvedLocationProviderName())
                                || "PAST_MEETINGS_BY_METADATA".equals(resolvedLocationFromResponse.getResolvedLocationProviderName())) {
                            shouldAddSynonym = false;
                        }

                        logger.d(TAG, "shouldAddSynonym: " + shouldAddSynonym + ". ResolvedLocationProviderName: " + resolvedLocationFromResponse.getResolvedLocationProviderName());
                        finalResolvedLocation = handlePlaceIdAndSynonyms(resolvedLocationFromResponseLocation, tsoEvent.getMeetingLocationField(), ManualPlaceSource.AUTO_RESOLUTION, false, shouldAddSynonym);
                        resolvedLocationProviderName = resolvedLocationFromResponse.getResolvedLocationProviderName();
                    }
                    logger.d(TAG, "resolved location response= " + resolvedLocationsResponseObj.toString());
                }
                logger.d(TAG, "resolved location= " + finalResolvedLocation + " for location field= " + tsoEvent.getMeetingLocationField() + " from provider= " + resolvedLocationProviderName);
            } else {
                logger.d(TAG, "No new resolving, old reslvedLocation=" + finalResolvedLocation + " , old resolvedLocationResponse = " + resolvedLocationsResponse);
            }
            // Set even without new resolution, in which case the prior values are written back.
            tsoEvent.setResolvedLocation(finalResolvedLocation);
            tsoEvent.setResolvedLocationProviderName(resolvedLocationProviderName);

            if (cacheId != null) {
                TSOCalendarEventCache cache = meetingIdToCache.get(cacheId);

                if (cache != null) {

                    // The pre-resolution snapshot, with its tag and attendance, is compared
                    // against the stored cache after aligning timestamps. The cache is written
                    // only on a real difference.
                    TSOCalendarEventCache oldCacheClone = new TSOCalendarEventCache(cacheId, tsoEventClone, tag, attendanceType);
                    if (oldCacheClone.getCalendarEvent() != null) {
                        oldCacheClone.getCalendarEvent().setLastUpdateTime(tsoEvent.getLastUpdateTime());
                    }

                    if (!oldCacheClone.equals(cache)) {
                        cache.setCalendarEvent(tsoEvent);
                        cache.setTag(tag);
                        cache.setAttendanceType(attendanceType);
                        persistenceUtil.updatePersistence(cache);
                    }
                } else {
                    // A linked meeting with no cache gets one here, holding the event object
                    // itself.
                    TSOCalendarEventCache newCache = new TSOCalendarEventCache(cacheId, tsoEvent, tag, attendanceType);
                    logger.d(TAG, "addCalendarEventToEventsManager, new cache: " + newCache + " for meetingId " + cacheId);
                    meetingIdToCache.put(cacheId, newCache);
                    persistenceUtil.addToPersistence(newCache);
                }
            }
            // Unresolved events are not pushed yet but still report success; a retry alarm from
            // resolveLocation may resolve and push them later.
            result = finalResolvedLocation != null ? eventManager.pushChanges(tsoEvent, TSOEventChangeType.ADD) : true;

            // Only moves forward: an arrival earlier than the stored time leaves it unchanged.
            synchronized (timeFrameLock) {
                if (lastEventSentInTimeFrameTime < arrivalTime) {
                    lastEventSentInTimeFrameTime = arrivalTime;
                }
            }
        } else {
            logger.d(TAG, "addCalendarEventToEventsManager event: " + tsoEvent.getEventId() + " too far in the future, not adding to events manager");
            result = true;
        }
        return result;
    }

    /**
     * Removes an event from memory, the events manager, the meeting map, the id links and the
     * persisted cache. An ended event is written to the calendar audit first, while its meeting is
     * still in the map. A DELETE message goes out only when asked, when the event has not ended
     * and when it is not from BE. An id not in memory returns true and touches nothing. A missing
     * meeting link returns false after the events manager delete.
     */
    private boolean deleteTSOEvent(String eventId, boolean sendNotification) {
        logger.d(TAG, "deleteTSOEvent, eventId: " + eventId);
        long now = timerUtil.getCurrentTimeMillis();
        boolean result;

        if (calendarEvents.contains(eventId)) {
            TSOCalendarEvent eventToRemove = calendarEvents.getEventById(eventId);

            // Ended means arrival plus duration is at or before now; for example, an event from
            // 09:00 lasting 1 h has ended at 10:00.
            if (eventToRemove.getArrivalTime() + eventToRemove.getDuration() <= now) {
                //audit calendar only for events that already ended
                writeToCalendarAudit(eventToRemove);
            }
            calendarEvents.remove(eventId);

            result = eventManager.pushChanges(eventToRemove, TSOEventChangeType.DELETE);

            // The meeting id is read before the links are deleted below.
            String meetingId = getMeetingIdFromEventId(eventId);

            if (meetingId == null) {
                logger.e(TAG, "got null in meetingId. this is unexpected. eventId: " + eventId);
                result = false;
            } else {
                meetingIdToMeeting.remove(meetingId);
                String clientId = null;
                if (eventToRemove != null) {
                    clientId = eventIdManager.getClientIdByEventId(eventToRemove.getEventId());
                }

                // A calendar event loses both its client id and meeting id links, while a BE event
                // loses only its meeting id link.
                if (eventToRemove != null && !eventToRemove.isFromBe()) {
                    eventIdManager.deleteClientAndMeetingId(clientId, meetingId);
                } else {
                    eventIdManager.deleteMeetingId(meetingId);
                }
                TSOCalendarEventCache removedCache = meetingIdToCache.remove(meetingId);
                if (removedCache != null) {
                    persistenceUtil.removeFromPersistence(removedCache);
                }

                long eventToRemoveEndTime = eventToRemove.getArrivalTime() + eventToRemove.getDuration();
                if (eventToRemoveEndTime > now && !eventToRemove.isFromBe()) {
                    if (sendNotification) {
                        // Uses the client id captured before the links were deleted.
                        sendUpdateToListeners(null, clientId, eventToRemove, TSOEventChangeType.DELETE);
                    }
                } else {
                    if (eventToRemoveEndTime <= now) {
                        logger.d(TAG, "deleteTSOEvent - no msg sent as the call came from cleanOldData method");
                    } else {
                        logger.d(TAG, "deleteTSOEvent - no msg sent as the event is from be");
                    }
                }

                TSOEventAuditObj eventAuditObj = TSOEventAuditObjectFactory.getTSOCalEventAuditObj(meetingId,
                        clientId,eventToRemove, TSOEventChangeType.DELETE);
                eventsAudit.sendEventAudit(eventAuditObj);
                // The removed event may have been the one timing the insert alarm, so the alarm is
                // recomputed.
                reScheduleAlarm();
            }
        } else {
            if (!onlyAddToCalendar()) {
                logger.d(TAG, "trying to remove an non existing event: " + eventId + " , ignoring");
            }
            result = true;
        }
        return result;
    }

    /**
     * Rebuilds the event for a changed meeting under its existing event id, passes it to
     * updateTSOEvent, and then always sends an UPDATE message. Resolution, transport type, tag and
     * attendance carry over only when the location text is unchanged and a cache exists. Alert
     * flags, event source and the online-meeting flag come from the in-memory event. Nothing
     * happens if the meeting id is unknown or the meeting equals the stored one.
     */
    private void updateFromCalendar(TSOCalendarMeeting meetingToUpdate) {
        logger.d(TAG, "updateFromCalendar, meeting: " + meetingToUpdate.getMeetingId());

        String meetingId = meetingToUpdate.getMeetingId();
        String platformEventId = meetingToUpdate.getPlatfromEventId();
        TSOCalendarMeeting existingMeeting = meetingIdToMeeting.get(meetingId);

        if (existingMeeting != null) {
            logger.d(TAG, "updateFromCalendar, found meeting in memory: " + existingMeeting.getMeetingId());
            logger.d(TAG, "updateFromCalendar, new meeting to update from: " + meetingToUpdate.getMeetingId());
            TSOCalendarEventCache cache = meetingIdToCache.get(meetingId);

            if (!existingMeeting.equals(meetingToUpdate)) {

                // The stored meeting is replaced before the event is rebuilt, so later comparisons
                // use the new meeting.
                meetingIdToMeeting.put(meetingId, meetingToUpdate);

                String oldLocation = existingMeeting.getLocationField();
                String newLocation = meetingToUpdate.getLocationField();

                String calendarAuditEventId = getEventIdFromMeetingId(meetingId);
                TSOCalendarEvent calendarAuditOldEvent = calendarEvents.getEventById(calendarAuditEventId);

                TSOPlace resolvedLocationAndAddress = null;

                // Null-safe text equality: two nulls count as the same location, and null against
                // any text counts as different.
                boolean sameLocation = (oldLocation == null && newLocation == null) ||
                        (oldLocation != null && oldLocation.equals(newLocation));

                TransportType preferredTransportType = null;

                String resolvedLocationProviderName = null;
                ResolvedLocationsResponse resolvedLocationResponse = null;
                String tag = null;
                TSOEventAttendanceType attendanceType = TSOEventAttendanceType.GOING;
                // The place comes from the in-memory event; the provider name, response and
                // transport type come from the cached copy.
                if (sameLocation && cache != null) {
                    //reuse previous values when location not changed (if cache is not null, if it is - no previous data is available)
                    resolvedLocationAndAddress = calendarAuditOldEvent.getLocation();
                    if (cache.getCalendarEvent() != null) {
                        resolvedLocationProviderName = cache.getCalendarEvent().getResolvedLocationProviderName();
                        resolvedLocationResponse = cache.getCalendarEvent().getResolvedLocationsResponse();
                        preferredTransportType = cache.getCalendarEvent().getPreferredTransportType();
                    }

                    tag = cache.getTag();
                    attendanceType = cache.getAttendanceType();
                }

                boolean recurrent = meetingToUpdate.getRecurrentDescription() != null && !meetingToUpdate.getRecurrentDescription().isEmpty();

                List<AttendeeMeetingData> attendees = convertMeetingAttendees(meetingToUpdate.getAttendees());
                long arrivalTime = meetingToUpdate.getStartDate();
                long duration = meetingToUpdate.getEndDate() - meetingToUpdate.getStartDate();

                CalendarDetails calendarDetails = calendarsManager.getCalendarDetails(meetingToUpdate.getCalendarId());
                // The organizer flag is recomputed by comparing the calendar's account name with
                // the meeting's organizer email; with no calendar details it is false.
                boolean isOrganizer = calendarDetails != null && calendarDetails.getAccountName().equals(meetingToUpdate.getOrganizerEmail());
                TSOCalendarEvent tsoEvent = new TSOCalendarEventBuilder(resolvedLocationAndAddress, arrivalTime)
                        .resolvedLocationsResponse(resolvedLocationResponse)
                        .resolvedLocationProviderName(resolvedLocationProviderName)
                        .eventId(calendarAuditEventId)
                        .duration(duration)
                        .subject(meetingToUpdate.getSubject())
                        .description(meetingToUpdate.getFullDescription())
                        .calendarId(meetingToUpdate.getCalendarId())
                        .meetingLocationField(newLocation)
                        .attendees(attendees)
                        .organizerEmail(meetingToUpdate.getOrganizerEmail())
                        .allDayEvent(meetingToUpdate.getAllDayEvent())
                        .recurrent(recurrent)
                        .isOrganizer(isOrganizer)
                        .tag(tag)
                        .preferredTransportType(preferredTransportType)
                        .attendanceType(attendanceType)
                        .platformEventId(platformEventId)
                        .alertOnEventStart(calendarAuditOldEvent.isAlertOnEventStart())
                        .alertOnEventEnd(calendarAuditOldEvent.isAlertOnEventEnd())
                        .eventSource(calendarAuditOldEvent.getEventSource())
                        .isResolvedFromOnlineMeeting(calendarAuditOldEvent.isResolvedToOnlineMeeting())
                        .build();

                updateTSOEvent(calendarAuditEventId, tsoEvent);

                // forceSend is true, so the message is sent even when neither the old nor the new
                // arrival is inside the insert timeframe.
                sendUpdateToListeners(calendarAuditOldEvent, tsoEvent, TSOEventChangeType.UPDATE, true);

                // The cache is rewritten only when the resolved place or the response differs.
                // Attendance in an existing cache is left as it was.
                if (resolveChanged(tsoEvent, calendarAuditOldEvent)) {
                    if (meetingId != null) {
                        //replace cache in memory and in persistence
                        if (cache != null) {
                            cache.setCalendarEvent(tsoEvent);
                            cache.setTag(tsoEvent.getTag());
                            logger.d(TAG, "updateFromCalendar, updating cache: " + cache);
                            persistenceUtil.updatePersistence(cache);
                        } else {
                            TSOCalendarEventCache eventCacheObj = new TSOCalendarEventCache(meetingId, tsoEvent, tsoEvent.getTag(), tsoEvent.getAttendanceType());
                            logger.d(TAG, "updateFromCalendar, new cache for meetingId: " + meetingId + " cache: " + eventCacheObj);
                            meetingIdToCache.put(meetingId, eventCacheObj);
                            persistenceUtil.addToPersistence(eventCacheObj);
                        }
                    }
                }
            }
        } else {
            logger.d(TAG, "updateFromCalendar, no update performed, did not find meeting in memory with id: " + meetingId);
        }
    }

    /**
     * True when either the resolved place or the resolver response differs, counting a change from
     * null to set or from set to null; two nulls count as unchanged.
     */
    private boolean resolveChanged(TSOCalendarEvent tsoEvent, TSOCalendarEvent calendarAuditOldEvent) {
        TSOPlace newLocationObj = tsoEvent.getLocation();
        TSOPlace oldLocationObj = calendarAuditOldEvent.getLocation();

        ResolvedLocationsResponse newResolvedLocationsResponse = tsoEvent.getResolvedLocationsResponse();
        ResolvedLocationsResponse oldResolvedLocationsResponse = calendarAuditOldEvent.getResolvedLocationsResponse();

        return (newLocationObj != null && !newLocationObj.equals(oldLocationObj))
                || (newLocationObj == null && oldLocationObj != null)
                || (newResolvedLocationsResponse != null && !newResolvedLocationsResponse.equals(oldResolvedLocationsResponse))
                || (newResolvedLocationsResponse == null && oldResolvedLocationsResponse != null);
    }

    /**
     * These overloads look up the client id from the event id when it is not given, and set
     * forceSend to false.
     */
    private void sendUpdateToListeners(TSOCalendarEvent oldEvent, TSOCalendarEvent newEvent, TSOEventChangeType changeType) {
        sendUpdateToListeners(oldEvent, newEvent, changeType, false);
    }

    private void sendUpdateToListeners(TSOCalendarEvent oldEvent, String clientEventId, TSOCalendarEvent newEvent, TSOEventChangeType changeType) {
        sendUpdateToListeners(oldEvent, clientEventId, newEvent, changeType, false);
    }

    private void sendUpdateToListeners(TSOCalendarEvent oldEvent, TSOCalendarEvent newEvent, TSOEventChangeType changeType, boolean forceSend) {
        String clientEventId = eventIdManager.getClientIdByEventId(newEvent.getEventId());
        sendUpdateToListeners(oldEvent, clientEventId, newEvent, changeType, forceSend);
    }

    /**
     * Sends the same EVENTS_CHANGE payload on both the internal and external engines. Nothing is
     * sent when neither the new nor the old arrival is inside the insert timeframe, unless forced,
     * or when there is no client id. The in-timeframe result is carried in the message.
     */
    private void sendUpdateToListeners(TSOCalendarEvent oldEvent, String clientId, TSOCalendarEvent newEvent, TSOEventChangeType changeType, boolean forceSend) {
        boolean newOrOldEventArrivalTimeInTimeframe = EventsUtils.isEventArrivalTimeInTimeframe(newEvent.getArrivalTime(),
                timerUtil.getCurrentTimeMillis(), eventsManagerInsertTimeFrame);

        if (!newOrOldEventArrivalTimeInTimeframe && oldEvent != null) {
            newOrOldEventArrivalTimeInTimeframe = EventsUtils.isEventArrivalTimeInTimeframe(oldEvent.getArrivalTime(),
                    timerUtil.getCurrentTimeMillis(), eventsManagerInsertTimeFrame);
            logger.d(TAG, "sendUpdateToListeners: checked old event = " + oldEvent.toString());
        }

        logger.d(TAG, "sendUpdateToListeners: changeType = " + changeType + " eventId: = " + newEvent.getEventId()
                + " event = " + newEvent.toString() + "newOrOldEventArrivalTimeInTimeframe= " + newOrOldEventArrivalTimeInTimeframe);

        if (!newOrOldEventArrivalTimeInTimeframe && !forceSend) {
            // no need to send updated msg - changes not in timeframes - don't send update
            logger.d(TAG, "sendUpdateToListeners: no msg sent as event not in timeframe");
        } else {
            // The label comes from EventsUtils.getLcoationOrLocationFieldFromCalendarEvent and
            // travels with the arrival time and client id.
            String eventLocationNameOrLocationField = EventsUtils.getLcoationOrLocationFieldFromCalendarEvent(newEvent);
            if (clientId != null) {
                MessageImpl<InnerMessageType, EventChangeMsg> internalMsg = new MessageImpl<>(
                        InnerMessageType.EVENTS_CHANGE,
                        new EventChangeMsg(newOrOldEventArrivalTimeInTimeframe,
                                TSOEventType.CALENDAR, changeType,
                                newEvent.getArrivalTime(),
                                eventLocationNameOrLocationField,
                                clientId));
                internalMsgHandler.addMessage(internalMsg);
                logger.d(TAG, "sendUpdateToListeners: " + internalMsg.getData().toString());

                MessageImpl<MessageType, EventChangeMsg> externalEventsMsg = new MessageImpl<>(MessageType.EVENTS_CHANGE,
                        new EventChangeMsg(newOrOldEventArrivalTimeInTimeframe,
                                TSOEventType.CALENDAR, changeType,
                                newEvent.getArrivalTime(),
                                eventLocationNameOrLocationField,
                                clientId));
                externalMsgHandler.addMessage(externalEventsMsg);
                logger.d(TAG, "sendExternalUpdateToListeners: " + externalEventsMsg.getData().toString());
            } else {
                logger.w(TAG, "Couldn't find a clientID for eventID: " + newEvent.getEventId() + " so didn't send message on external msg handler");
            }
        }
    }

    /**
     * One message for a whole set. The in-timeframe flag is true if any event's arrival is inside
     * the insert timeframe, and each event with a client id adds an entry with its arrival and
     * place name. Every event must have a location here. The message is sent even when no entry
     * was added.
     */
    private void sendUpdateToListeners(Set<? extends ITSOEvent> events, TSOEventChangeType changeType) {
        Set<EventChangeMsg.EventInfo> eventInfos = new LinkedHashSet<>();
        boolean inTimeFrame = false;

        for (ITSOEvent event : events) {
            inTimeFrame |= EventsUtils.isEventArrivalTimeInTimeframe(event.getArrivalTime(),
                    timerUtil.getCurrentTimeMillis(), eventsManagerInsertTimeFrame);
            String clientId = eventIdManager.getClientIdByEventId(event.getEventId());
            if (clientId != null) {
                // events without a client id are not reported
                eventInfos.add(new EventChangeMsg.EventInfo(event.getArrivalTime(), event.getLocation().getName(), clientId));
            }
        }
        MessageImpl<InnerMessageType, EventChangeMsg> internalMsg = new MessageImpl<>(
                InnerMessageType.EVENTS_CHANGE,
                new EventChangeMsg(inTimeFrame, TSOEventType.CALENDAR, changeType, eventInfos));
        internalMsgHandler.addMessage(internalMsg);
        logger.d(TAG, "sendUpdateToListeners: " + internalMsg.getData().toString());

        MessageImpl<MessageType, EventChangeMsg> externalEventsMsg = new MessageImpl<>(MessageType.EVENTS_CHANGE,
                new EventChangeMsg(inTimeFrame, TSOEventType.CALENDAR, changeType, eventInfos));
        externalMsgHandler.addMessage(externalEventsMsg);
        logger.d(TAG, "sendExternalUpdateToListeners: " + externalEventsMsg.getData().toString());
    }

    /**
     * Single-event form that reuses the set path.
     */
    private boolean updateFromSync(ITSOEvent tsoEvent) {
        Set<ITSOEvent> events = new HashSet<>();
        events.add(tsoEvent);
        return updateFromSync(events);
    }

    /**
     * For each sync event with a known meeting id, refreshes its cache and writes BE changes back
     * to the calendar meeting. It follows a new calendar id for the same meeting, then replaces
     * the in-memory event with a forced message, or adds it if it is not in memory. Events without
     * a meeting link make the result false and are skipped.
     */
    private <T extends ITSOEvent> boolean updateFromSync(Set<T> tsoEvents) {
        boolean success = true;

        for (ITSOEvent tsoEvent : tsoEvents) {
            String eventId = tsoEvent.getEventId();

            TSOCalendarEvent calendarAuditOldEvent = calendarEvents.getEventById(eventId);

            TSOCalendarEvent calendarEventToUpdate = buildTSOCalendarEvent(tsoEvent);

            long calendarEventArrivalTime = tsoEvent.getArrivalTime();
            long calendarEventEndTime = tsoEvent.getEndTime();

            TSOCalendarEventCache cache = null;
            TSOCalendarMeeting meeting;
            boolean isBe = false;
            String meetingId;

            logger.d(TAG, "updateFromSync, eventId: " + eventId);

            meetingId = getMeetingIdFromEventId(eventId);

            if (meetingId != null) {
                logger.d(TAG, "updateFromSync, eventId: " + eventId + " meetingId: " + meetingId);

                meeting = meetingIdToMeeting.get(meetingId);

                cache = meetingIdToCache.get(meetingId);
                if (cache != null) {
                    // The cached event is replaced only when the place, the preferred transport
                    // type or the online-meeting flag changed; tag and attendance are refreshed
                    // every time.
                    if (isLocationChanged(tsoEvent, cache)) {
                        if (tsoEvent.getEventType().equals(TSOEventType.CALENDAR)) {
                            // For CALENDAR events the provider name and response come from the
                            // incoming event. BE events keep whatever the rebuild produced.
                            calendarEventToUpdate.setResolvedLocationProviderName(((TSOCalendarEvent) tsoEvent).getResolvedLocationProviderName());
                            calendarEventToUpdate.setResolvedLocationsResponse(((TSOCalendarEvent) tsoEvent).getResolvedLocationsResponse());
                        }
                        cache.setCalendarEvent(calendarEventToUpdate);
                    } else if (isPreferredMotChanged(calendarEventToUpdate, cache)) {
                        cache.setCalendarEvent(calendarEventToUpdate);
                    }else if(cache.getCalendarEvent() != null && cache.getCalendarEvent().isResolvedToOnlineMeeting() != calendarEventToUpdate.isResolvedToOnlineMeeting()){
                        cache.setCalendarEvent(calendarEventToUpdate);
                    }

                    cache.setTag(tsoEvent.getTag());
                    cache.setAttendanceType(tsoEvent.getAttendanceType());
                    // BE status is known only from an existing cache; a newly created cache leaves
                    // isBe false, so nothing is written back to the calendar.
                    isBe = calendarEventToUpdate.isFromBe();
                    persistenceUtil.updatePersistence(cache);
                } else {
                    //start fresh with received cache
                    cache = new TSOCalendarEventCache(meetingId, calendarEventToUpdate, tsoEvent.getTag(), tsoEvent.getAttendanceType());
                    logger.d(TAG, "updateFromSync new cache for meetingId: " + meetingId + " cache: " + cache);
                    meetingIdToCache.put(meetingId, cache);
                    persistenceUtil.addToPersistence(cache);
                }

                // For BE events, the event's time, location text, subject and description are
                // written back to the calendar meeting.
                if(isBe) {
                    //sync meeting record with updates from event
                    if (meeting != null) {
                        meeting.setStartDate(calendarEventToUpdate.getArrivalTime());
                        meeting.setEndDate(calendarEventToUpdate.getArrivalTime() + tsoEvent.getDuration());
                        meeting.setLocationField(calendarEventToUpdate.getMeetingLocationField());
                        meeting.setSubject(calendarEventToUpdate.getSubject());
                        meeting.setFullDescription(calendarEventToUpdate.getDescription());
                        success &= calendarsManager.updateMeeting(meeting);
                    } else if (!onlyAddToCalendar()) {
                        // With no meeting in memory, a meeting is built from the event with its
                        // linked meeting id and sent to the calendar as an update.
                        TSOCalendarMeeting tsoCalendarMeeting = createMeetingForEvent(calendarEventToUpdate);
                        success &= calendarsManager.updateMeeting(tsoCalendarMeeting);
                    } else {
                        logger.d(TAG, "trying to update an non existing meeting: " + meetingId + ", ignoring");
                    }
                }

                // Searches the calendar over the event's time span for a meeting that matches but
                // has a different id, and moves the links to it.
                if (meeting != null) {
                    List<TSOCalendarMeeting> fetchedFromCalendar = calendarsManager.getMeetings(calendarEventArrivalTime, calendarEventEndTime);
                    for (TSOCalendarMeeting meetingFromCalendar : fetchedFromCalendar) {
                        if (sameMeeting(meetingFromCalendar, meeting) && !meetingFromCalendar.getMeetingId().equals(meeting.getMeetingId())) {
                            handleMeetingIdChange(meeting, meetingFromCalendar, false);
                        }
                    }
                }
                // An event already in memory is replaced and a message is forced. Otherwise it is
                // added, which also pushes it when it is due.
                if (calendarAuditOldEvent != null) {
                    success &= updateTSOEvent(eventId, calendarEventToUpdate);
                    sendUpdateToListeners(calendarAuditOldEvent, calendarEventToUpdate, TSOEventChangeType.UPDATE, true);
                } else {
                    // Tries to add the event to the CM memory only if the tsoEvents are being added to
                    // the same calendar that we listens on (read & write)
                    if (!onlyAddToCalendar()) {
                         success &= addTSOEventToManager(calendarEventToUpdate);
                    }
                }
            } else {
                logger.e(TAG, "trying to updateFromSync but unable to find meetingId. event: " + tsoEvent);
                success = false;
            }
        }
        return success;
    }

    /**
     * True when any definite result in the stored response is ONLINE or PHONE; plausible results
     * are not checked. The caller uses this to skip adding the location text as a place synonym.
     */
    private boolean isPhoneOrOnlineEvent(TSOCalendarEvent calendarEventToUpdate) {
        if(calendarEventToUpdate != null){
            ResolvedLocationsResponse resolvedLocationsResponse = calendarEventToUpdate.getResolvedLocationsResponse();
            if(resolvedLocationsResponse != null){
                List<ResolvedLocation> definiteResults = resolvedLocationsResponse.getDefiniteResults();
                if(definiteResults != null){
                    for (ResolvedLocation resolvedLocation: definiteResults) {
                        if(LocationType.ONLINE.equals(resolvedLocation.getLocationType()) || LocationType.PHONE.equals(resolvedLocation.getLocationType())){
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Objects.equals treats two null transport types as equal; a missing cache or cached event
     * counts as unchanged.
     */
    private boolean isPreferredMotChanged(TSOCalendarEvent calendarEventToUpdate, TSOCalendarEventCache cache) {
        return cache != null && cache.getCalendarEvent() != null && !Objects.equals(cache.getCalendarEvent().getPreferredTransportType(),
                calendarEventToUpdate.getPreferredTransportType());
    }

    /**
     * Compares the incoming place with the cached event's place: first whether each is null, then
     * name, address and coordinate. A cache without an event counts as changed, and a null cache
     * or event as unchanged.
     */
    private boolean isLocationChanged(ITSOEvent tsoEvent, TSOCalendarEventCache cache) {

        if (cache == null || tsoEvent == null) {
            return false;
        }

        TSOCalendarEvent eventFromCache = cache.getCalendarEvent();
        if (eventFromCache == null) {
            return true;
        }

        TSOPlace newLocation = tsoEvent.getLocation();
        TSOPlace oldLocation = eventFromCache.getLocation();

        if ((newLocation == null && oldLocation != null) ||
                (newLocation != null && oldLocation == null) ||
                (newLocation != null && oldLocation != null &&
                        (!SDKUtils.equalsWithNullCheck(oldLocation.getName(), newLocation.getName()) ||
                                !SDKUtils.equalsWithNullCheck(oldLocation.getAddress(), newLocation.getAddress()) ||
                                !SDKUtils.equalsWithNullCheck(oldLocation.getCoordinate(), newLocation.getCoordinate()))) ||
        (newLocation != null && oldLocation == null)) {
            return true;
        }
        return false;
    }

    /**
     * Builds a calendar meeting from an event. The meeting id is the event's current link (null if
     * none), and the end is arrival plus duration. The organizer email falls back to the
     * calendar's account name, and the time zone to the device's. The result is used both to write
     * meetings and to compare events with fetched meetings.
     */
    private TSOCalendarMeeting createMeetingForEvent(TSOCalendarEvent newCalendectEvent) {
        TSOCalendarMeeting calendarMeetingToAdd = new TSOCalendarMeeting();
        calendarMeetingToAdd.setMeetingId(getMeetingIdFromEventId(newCalendectEvent.getEventId()));
        calendarMeetingToAdd.setStartDate(newCalendectEvent.getArrivalTime());
        calendarMeetingToAdd.setEndDate(newCalendectEvent.getArrivalTime() + newCalendectEvent.getDuration());
        calendarMeetingToAdd.setFullDescription(newCalendectEvent.getDescription());
        calendarMeetingToAdd.setSubject(newCalendectEvent.getSubject());
        calendarMeetingToAdd.setLocationField(newCalendectEvent.getMeetingLocationField());
        calendarMeetingToAdd.setCalendarId(newCalendectEvent.getCalendarId());
        if (newCalendectEvent.isOrganizer() != null) {
            calendarMeetingToAdd.setOrganizer(newCalendectEvent.isOrganizer());
        }

        if (newCalendectEvent.getOrganizerEmail() != null && !newCalendectEvent.getOrganizerEmail().isEmpty()) {
            calendarMeetingToAdd.setOrganizerEmail(newCalendectEvent.getOrganizerEmail());
        } else {
            CalendarDetails calendarDetails = calendarsManager.getCalendarDetails(newCalendectEvent.getCalendarId());
            if (calendarDetails != null) {
                calendarMeetingToAdd.setOrganizerEmail(calendarDetails.getAccountName());
            }
        }

        if (newCalendectEvent.getTimeZone() != null && !newCalendectEvent.getTimeZone().isEmpty()) {
            calendarMeetingToAdd.setTimeZone(newCalendectEvent.getTimeZone());
        } else {
            calendarMeetingToAdd.setTimeZone(timerUtil.getTimeZoneId());
        }

        return calendarMeetingToAdd;
    }

    /**
     * Single-event form that reuses the set path.
     */
    private boolean deleteFromSync(ITSOEvent tsoEvent) {
        Set<ITSOEvent> events = new HashSet<>();
        events.add(tsoEvent);
        return deleteFromSync(events);
    }

    /**
     * Deletes each event locally without a message, then deletes all of their meetings from the
     * calendar in one call. The result is false if any local or calendar delete failed.
     */
    private <T extends ITSOEvent> boolean deleteFromSync(Set<T> tsoEvents) {
        boolean success = true;
        List<String> meetingIds = new ArrayList<>(tsoEvents.size());
        for (T tsoEvent : tsoEvents) {
            String eventId = tsoEvent.getEventId();
            // Read before deleteTSOEvent removes the link.
            String meetingId = getMeetingIdFromEventId(eventId);
            // no notification is sent per deleted event
            success &= deleteTSOEvent(eventId, false);
            meetingIds.add(meetingId);
        }
        List<Boolean> deleteResults = calendarsManager.deleteMeetings(meetingIds);
        for (int i = 0; i < meetingIds.size(); i++) {
            String meetingId = meetingIds.get(i);
            String eventIdFromMeeting = getEventIdFromMeetingId(meetingId);
            // Calendar results are matched to meeting ids by position.
            Boolean success2 = deleteResults.get(i);
            logger.d(TAG, "delete event: " + eventIdFromMeeting + " meeting: " + meetingId + " result: " + success2);
            success &= success2;
        }
        return success;
    }

    // returns "sent addCalendarEventToEventsManager" msg was sent and received succeed response
    private boolean updateTSOEvent(String eventId, TSOCalendarEvent newCalendectEvent) {
        // Replaces the queued event and reschedules the insert alarm, then decides what the events
        // manager sees. A switch to NOT_GOING deletes it there. Inside the insert timeframe the
        // event is resolved if needed and pushed as UPDATE or ADD on a significant change, or
        // deleted if it lost its place. Outside the timeframe it is deleted there if present. An
        // UPDATE audit follows, and unknown event ids return false.
        logger.d(TAG, "updateTSOEvent, eventId: " + eventId);
        boolean result = true;
        if (calendarEvents.contains(eventId)) {
            TSOCalendarEvent oldCalendectEvent = calendarEvents.getEventById(eventId);
            calendarEvents.remove(eventId);
            long newCalendectEventArrivalTime = newCalendectEvent.getArrivalTime();
            long timeNow = timerUtil.getCurrentTimeMillis();
            calendarEvents.add(newCalendectEvent);
            reScheduleAlarm();

            // Only a change into NOT_GOING takes this branch; an event that was already NOT_GOING
            // goes on to the timeframe checks.
            if (oldCalendectEvent.getAttendanceType() != null && !oldCalendectEvent.getAttendanceType().equals(TSOEventAttendanceType.NOT_GOING) &&
                    newCalendectEvent.getAttendanceType().equals(TSOEventAttendanceType.NOT_GOING)) {
                result &= eventManager.pushChanges(newCalendectEvent, TSOEventChangeType.DELETE);
                logger.d(TAG, "event: " + newCalendectEvent.getEventId() + " was tagged as NOT GOING. Removing from events manager (no ttl for this event)");
                String meetingId = getMeetingIdFromEventId(eventId);
                TSOCalendarEventCache cache = meetingIdToCache.get(meetingId);
                if (cache != null) {
                    cache.setAttendanceType(newCalendectEvent.getAttendanceType());
                    persistenceUtil.updatePersistence(cache);
                } else {
                    logger.e(TAG, "Update for event that is not in cache - should never happen");
                }
            } else if (timeNow < newCalendectEvent.getEndTime() && newCalendectEventArrivalTime <= timeNow + eventsManagerInsertTimeFrame) {
                // update only if in the events manager time frame, delete if was in it but no longer in.
                String resolvedLocationProviderNameForNew = null,
                        resolvedLocationProviderNameForOld = null;

                TSOPlace oldLocation = oldCalendectEvent.getLocation();
                TSOPlace newLocation = newCalendectEvent.getLocation();

                String oldMeetingField = oldCalendectEvent.getMeetingLocationField();
                String newMeetingField = newCalendectEvent.getMeetingLocationField();

                resolvedLocationProviderNameForOld = oldCalendectEvent.getResolvedLocationProviderName();
                resolvedLocationProviderNameForNew = newCalendectEvent.getResolvedLocationProviderName();
                ResolvedLocationsResponse oldResolveLocationResponse = oldCalendectEvent.getResolvedLocationsResponse();
                ResolvedLocationsResponse newResolveLocationResponse = newCalendectEvent.getResolvedLocationsResponse();

                boolean sameMeetingLocation = (oldMeetingField == null && newMeetingField == null) ||
                        (oldMeetingField != null && oldMeetingField.equals(newMeetingField));
                long oldArrivalTime = oldCalendectEvent.getArrivalTime();

                boolean newLocationManual = false;
                // A new place that differs from the old one and has provider name MANUAL is
                // treated as the user's own choice.
                if (newLocation != null && !newLocation.equals(oldLocation) && "MANUAL".equals(resolvedLocationProviderNameForNew)) {
                    newLocationManual = true;
                }

                if (newLocationManual) {
                    logger.d(TAG, "event manual resolution update detected, old location:" + oldLocation + " new location: " + newLocation);
                    // The place is marked as a manual resolution before it goes to the place repo;
                    // phone or online events get no synonym.
                    TSOPlaceBuilder tsoPlaceBuilder = new TSOPlaceBuilder(newLocation);
                    tsoPlaceBuilder.setManualPlaceSource(ManualPlaceSource.MANUAL_RESOLUTION);
                    TSOPlace placeWithManualPlaceSource = tsoPlaceBuilder.build();
                    boolean phoneOrOnlineEvent = isPhoneOrOnlineEvent(newCalendectEvent);
                    TSOPlace newFinalResolvedLocation = handlePlaceIdAndSynonyms(placeWithManualPlaceSource, newCalendectEvent.getMeetingLocationField(), ManualPlaceSource.MANUAL_RESOLUTION, phoneOrOnlineEvent, true);
                    newCalendectEvent.setResolvedLocation(newFinalResolvedLocation);
                    newCalendectEvent.setResolvedLocationProviderName(resolvedLocationProviderNameForNew);
                    String meetingId = getMeetingIdFromEventId(eventId);
                    TSOCalendarEventCache cache = meetingIdToCache.get(meetingId);
                    if (cache != null) {
                        TSOCalendarEvent calendarEventFromCache = new TSOCalendarEventBuilder(cache.getCalendarEvent()).build();
                        if (calendarEventFromCache != null) {
                            calendarEventFromCache.setResolvedLocation(newFinalResolvedLocation);
                        } else {
                            logger.e(TAG, "Trying to update cache with no calendarEvent. this should never happen. meetingId: " + meetingId + " existing cache: " + cache);
                        }
                        cache.setCalendarEvent(newCalendectEvent);
                        cache.setTag(newCalendectEvent.getTag());
                        cache.setAttendanceType(newCalendectEvent.getAttendanceType());
                        persistenceUtil.updatePersistence(cache);
                    } else {
                        logger.e(TAG, "trying to update manual resolution for event without cache. this should not happen. meeting id:" + meetingId + " eventId: " + eventId);
                    }

                } else if (newLocation == null && newResolveLocationResponse == null) {
                    // With no place and no response, resolution runs now; on failure
                    // resolveLocation schedules a retry alarm.
                    ResolvedLocationsResponse resolvedLocationsResponse = resolveLocation(newCalendectEvent);
                    newCalendectEvent.setResolvedLocationsResponse(resolvedLocationsResponse);

                    boolean addSynonym = true;
                    if (resolvedLocationsResponse != null && oneDefiniteResultExists(resolvedLocationsResponse.getDefiniteResults())) {
                        ResolvedLocation resolvedLocationFromResponse = resolvedLocationsResponse.getDefiniteResults().get(0);
                        newLocation = resolvedLocationFromResponse.getTsoPlace();
                        resolvedLocationProviderNameForNew = resolvedLocationFromResponse.getResolvedLocationProviderName();

                        if ("PAST_MEETINGS".equals(resolvedLocationFromResponse.getResolvedLocationProviderName())
                                || "PAST_MEETINGS_BY_METADATA".equals(resolvedLocationFromResponse.getResolvedLocationProviderName())) {
                            addSynonym = false;
                        }

                        logger.d(TAG, "shouldAddSynonym: " + addSynonym + ". ResolvedLocationProviderName: " + resolvedLocationFromResponse.getResolvedLocationProviderName());
                    }
                    logger.d(TAG, "new resolved location= " + newLocation + " for new location field= " + newMeetingField + " provider name= " + resolvedLocationProviderNameForNew + " resolver response= " + resolvedLocationsResponse + " (old meeting location field= " + oldMeetingField + " and old resolved location= " + oldLocation + " )");

                    if (newLocation != null) {
                        TSOPlace finalResolvedFromResponseLocation = handlePlaceIdAndSynonyms(newLocation, newCalendectEvent.getMeetingLocationField(), ManualPlaceSource.AUTO_RESOLUTION, false, addSynonym);
                        newCalendectEvent.setResolvedLocation(finalResolvedFromResponseLocation);
                        newCalendectEvent.setResolvedLocationProviderName(resolvedLocationProviderNameForNew);
                    }
                    // Responses are cached even without a definite result, so the same location
                    // text is not sent to the resolver again.
                    if (resolvedLocationsResponse != null) {
                        String meetingId = getMeetingIdFromEventId(eventId);
                        if (meetingId != null) {
                            logger.d(TAG, "save new resolution response to cache for event id: " + eventId + "meetingId: " + meetingId);
                            TSOCalendarEventCache cache = meetingIdToCache.get(meetingId);
                            saveToCache(meetingId, newCalendectEvent, cache);
                        }

                    }
                }

                // newLocation is the local variable updated by resolution above, while the pushed
                // event carries the place with the repo's place id.
                if (newLocation != null && shouldNotifyChange(oldCalendectEvent, newCalendectEvent)) {
                    logger.d(TAG, "Detected significant change. Notify Events Manager");
                    if (eventManager.contains(eventId)) {
                        result &= eventManager.pushChanges(newCalendectEvent, TSOEventChangeType.UPDATE);
                    } else {
                        // Pushed as ADD when the events manager does not hold the event yet, and
                        // then counted as sent so the insert alarm skips it.
                        result &= eventManager.pushChanges(newCalendectEvent, TSOEventChangeType.ADD);
                        // if event was inserted, set last send time
                        if (lastEventSentInTimeFrameTime < newCalendectEventArrivalTime) {
                            lastEventSentInTimeFrameTime = newCalendectEventArrivalTime;
                        }
                    }
                } else if (oldLocation != null && newLocation == null) {
                    // An event that had a place and now has none is removed from the events
                    // manager.
                    result &= eventManager.pushChanges(newCalendectEvent, TSOEventChangeType.DELETE);
                    logger.d(TAG, "event: " + newCalendectEvent.getEventId() + " no longer is resolved (before update was resolved to: "
                            + oldLocation + "). removing from events manager");
                } else {
                    logger.d(TAG, "event: " + newCalendectEvent.getEventId() + " has no resolved location, or no significant change. Will not notify events manager");
                }
            } else {
                //Event should be removed from the Event Manager as now out of the Request time frame
                if (eventManager.contains(eventId)) {
                    // Keeps the events manager limited to events inside the insert timeframe.
                    result &= eventManager.pushChanges(newCalendectEvent, TSOEventChangeType.DELETE);
                    logger.d(TAG, "updateTSOEvent event: "
                            + newCalendectEvent.getEventId()
                            + " too far in the future, deleting from events manager");
                }
                logger.d(TAG, "updateTSOEvent event: " + newCalendectEvent.getEventId() + " too far in the future, not adding to events manager");
            }

            TSOEventAuditObj eventAuditObj = TSOEventAuditObjectFactory.getTSOCalEventAuditObj(getMeetingIdFromEventId(eventId),
                    eventIdManager.getClientIdByEventId(eventId), newCalendectEvent, TSOEventChangeType.UPDATE);
            eventsAudit.sendEventAudit(eventAuditObj);
        } else {
            result = false;
            logger.d(TAG, "trying to update an non existing event: " + eventId + ", ignoring");
        }
        return result;
    }

    /**
     * A change is significant when a place appears for the first time, when the place moves more
     * than 250 m, or when start or end shifts by more than one second. Example: same times and new
     * coordinates 100 m away give no notification.
     */
    private boolean shouldNotifyChange(TSOCalendarEvent oldCalendectEvent, TSOCalendarEvent newCalendectEvent) {
        boolean notify = true;

        TSOPlace newLocation = newCalendectEvent.getLocation();
        TSOPlace oldLocation = oldCalendectEvent.getLocation();

        // a newly resolved location (old location was null) is always notified
        if (oldLocation != null || newLocation == null) {
            // When the new place is null, or only one side has coordinates, only a time change
            // counts.
            boolean locationChangeNotify = false;
            if (oldLocation != null && newLocation != null) {
                // it is enough to check if coordinates changed because different location for the
                // same coordinates can mean only changed address format or pre/post resolve
                locationChangeNotify = TSOCoordinateUtils.getHaversineDistanceInMeters(oldLocation.getCoordinate(), newLocation.getCoordinate()) > SAME_PLACE_RADIUS_IN_METERS;
                if (locationChangeNotify) {
                    logger.d(TAG, "Change in location is bigger than: " + SAME_PLACE_RADIUS_IN_METERS);
                }
            }


            // if no time change and no geo location change no need to update manager
            if (!locationChangeNotify && !isMeetingTimeChanged(oldCalendectEvent.getArrivalTime(), oldCalendectEvent.getEndTime(), newCalendectEvent.getArrivalTime(), newCalendectEvent.getEndTime())) {
                notify = false;
            }
        }
        return notify;
    }

    /**
     * Collects every ended event from the queue and from all caches, including caches from earlier
     * sessions that never entered the queue. Each is deleted through deleteTSOEvent; because those
     * events have ended, no DELETE message goes out even though notification is on. Then those
     * caches, and caches without an event, are removed with their meeting id links.
     */
    private void cleanOldData() {
        // Keyed by event id, so an event found in both the queue and a cache is deleted only once.
        HashMap<String, TSOCalendarEvent> eventsToRemove = new HashMap<>();
        // Go over events in calendar (fetched this calendar session)
        List<TSOCalendarEvent> oldEvents = calendarEvents.getAllEventsUnsorted();
        long now = timerUtil.getCurrentTimeMillis();

        for (TSOCalendarEvent tsoEvent : oldEvents) {
            if (tsoEvent.getArrivalTime() + tsoEvent.getDuration() <= now) {
                eventsToRemove.put(tsoEvent.getEventId(), tsoEvent);
            }
        }

        // Go over everything inside stored in persistence
        // (means events from previous session might be included)
        List<String> toRemoveFromCache = new ArrayList<>();
        Set<Map.Entry<String, TSOCalendarEventCache>> entrySet = meetingIdToCache.entrySet();
        for (Map.Entry<String, TSOCalendarEventCache> entry : entrySet) {
            TSOCalendarEventCache cache = entry.getValue();
            TSOCalendarEvent event = cache.getCalendarEvent();
            if (event != null) {
                if (event.getArrivalTime() + event.getDuration() <= now) {
                    toRemoveFromCache.add(entry.getKey());
                    String eventId = event.getEventId();
                    eventsToRemove.put(eventId, event);
                    logger.d(TAG, "cleanOldData - found cache to delete: " + cache);
                }
            } else {
                // A cache without an event is removed whatever the time.
                toRemoveFromCache.add(entry.getKey());
                logger.w(TAG, "while cleanOldData found cache without calendarEvent. deleting the cache: " + entry.getKey() + " " + cache);
            }
        }

        // Clean all the old event
        for (TSOCalendarEvent tsoCalendarEvent : eventsToRemove.values()) {
            boolean deleteTSOEvent = deleteTSOEvent(tsoCalendarEvent.getEventId(), true);
            logger.d(TAG, "cleanOldData - found event to delete: " + tsoCalendarEvent + ", delete succeeded= " + deleteTSOEvent);
        }

        // Delete the old caches and their meeting id mappings
        for (String toRemoveMeetingId : toRemoveFromCache) {
            TSOCalendarEventCache removedCache = meetingIdToCache.remove(toRemoveMeetingId);
            if (removedCache != null) {
                persistenceUtil.removeFromPersistence(removedCache);
            }
            // Also covers caches whose event was never queued, for which deleteTSOEvent does
            // nothing.
            eventIdManager.deleteMeetingId(toRemoveMeetingId);
        }
    }

    /**
     * Sends a calendar audit pairing the ended event with its last-seen meeting; a missing meeting
     * link or meeting only logs a warning.
     */
    private void writeToCalendarAudit(TSOCalendarEvent tsoEvent) {
        String eventId = tsoEvent.getEventId();
        if (tsoEvent != null && eventId != null) {
            logger.d(TAG, "writeToCalendarAudit entered: event= " + tsoEvent);
            String meetingId = getMeetingIdFromEventId(eventId);
            if (meetingId != null) {
                TSOCalendarMeeting meetingFromMap = meetingIdToMeeting.get(meetingId);

                if (meetingFromMap != null) {
                    logger.d(TAG, "write to audit. meetingId: " + meetingId + " eventID: " + eventId);
                    TSOCalendarAuditObj calendarAuditObj = TSOEventAuditObjectFactory.getTsoCalendarAuditObj(tsoEvent, meetingFromMap);
                    eventsAudit.sendCalendarAudit(calendarAuditObj);
                } else {
                    logger.w(TAG, "writeToCalendarAudit was unable to locate meetingId = " + meetingId);
                }
            } else {
                logger.w(TAG, "writeToCalendarAudit couldn't find meetingId for eventid: " + eventId);
            }
        } else {
            logger.w(TAG, "writeToCalendarAudit received null event or null eventId");
        }
    }

    /**
     * Adds meetings in the range whose ids are not in the meeting map. For ids also missing from
     * the caches, it first looks for a cached event matching the same meeting under an id that
     * this fetch did not return, and moves that event to the new id so its resolution carries
     * over. A failed move drops the old cache and event. Only additions happen here; changes and
     * removals are not detected.
     */
    private void processMeetingsFromCalendar(long startTime, long endTime) {

        List<TSOCalendarMeeting> meetingList = calendarsManager.getMeetings(startTime, endTime);
        logger.d(TAG, "process meetings from calendar " + meetingList);

        if (meetingList != null) {
            // ids of the current meetings returned from calendar
            Set<String> currentFetchedMeetingIds = new HashSet<>();

            // The set of ids in this fetch. An old id still returned is a separate live meeting,
            // so it is never treated as renamed.
            for (TSOCalendarMeeting meeting : meetingList) {
                currentFetchedMeetingIds.add(meeting.getMeetingId());
            }

            for (TSOCalendarMeeting meeting : meetingList) {
                String meetingIdOfCalendarMeeting = meeting.getMeetingId();
                if ((meetingIdOfCalendarMeeting != null) && !meetingIdToMeeting.containsKey(meetingIdOfCalendarMeeting)) {
                    TSOCalendarEventCache cache = meetingIdToCache.get(meetingIdOfCalendarMeeting);
                    if (cache == null) {
                        //before performing addition look in the cache to see if an equivalent event
                        //doesn't exist here with different id
                        //if so, change old id to new
                        Set<Map.Entry<String, TSOCalendarEventCache>> cacheSet = meetingIdToCache.entrySet();
                        for (Map.Entry<String, TSOCalendarEventCache> cacheEntry : cacheSet) {
                            String meetingIdFromCache = cacheEntry.getValue().getMeetingId();
                            TSOCalendarEventCache eventCache = cacheEntry.getValue();
                            TSOCalendarEvent existingEvent = eventCache.getCalendarEvent();
                            // A cached event matches when the meeting built from it passes
                            // sameMeeting and its meeting id was not in this fetch.
                            if (existingEvent != null && doesRepresentSameEvent(existingEvent, meeting) && !currentFetchedMeetingIds.contains(meetingIdFromCache)) {
                                logger.d(TAG, "event found in meetingIdToMeeting brute force search with meetingId:" + cacheEntry.getValue().getMeetingId());
                                String eventId = existingEvent.getEventId();

                                // success is true if the meeting ids were updated
                                boolean success = handleMeetingIdChangeForEvent(existingEvent, meeting);

                                if (!success) {
                                    //something is wrong with this event, delete meeting from system and fetch from scratch.
                                    logger.e(TAG, "Error: processMeetingsFromCalendar failed to update meeting id. Deleting meeting from system to start over. " +
                                            "newMeetingID: " + meetingIdOfCalendarMeeting +
                                            " cached meetingID: " + cacheEntry.getValue().getMeetingId() +
                                            " eventID: " + eventId);

                                    // Drops the old state; the add below then creates a fresh
                                    // event with a new client id.
                                    meetingIdToCache.remove(cacheEntry.getValue().getMeetingId());
                                    meetingIdToMeeting.remove(cacheEntry.getValue().getMeetingId());
                                    if (eventId != null) {
                                        deleteTSOEvent(eventId, false); // notify will happen after the add
                                    }
                                }
                                break;
                            }
                        }
                    }
                    // After a successful move, the cache is found under the new id, so its
                    // resolution, tag and event id are reused.
                    addFromCalendar(meeting, true);
                }
            }
        }
    }

    /**
     * True only for meeting ids not yet in the meeting map and meetings that are not canceled.
     */
    private boolean shouldAdd(TSOCalendarMeeting meeting) {
        return !meetingIdToMeeting.containsKey(meeting.getMeetingId()) && !isMeetingCanceled(meeting);
    }

    /**
     * Canceled either by status or by the "Canceled:" subject prefix.
     */
    private boolean isMeetingCanceled(TSOCalendarMeeting meeting) {
        boolean isCancelled = false;
        if ((meeting.getMeetingStatus() != null && meeting.getMeetingStatus().equals(MeetingStatus.CANCELED)
        ) || (meeting.getSubject() != null && meeting.getSubject().startsWith(CANCELED_MEETING_SUBJECT_PREFIX))) {
            isCancelled = true;
        }
        return isCancelled;
    }

    /**
     * True when the end is strictly after now and strictly before now + fetch window. With a
     * one-week window, a meeting ending exactly one week from now is outside.
     */
    private boolean isInCalendarTimeFrame(TSOCalendarMeeting meeting) {
        long now = timerUtil.getCurrentTimeMillis();
        long meetingEndTime = meeting.getEndDate();
        boolean meetingEndTimeInTimeFrame = meetingEndTime > now ? (meetingEndTime < now + calendarFetchTimeFrame) : false;

        return meetingEndTimeInTimeFrame;
    }

    /**
     * Same rule as above, with the end computed as the event's arrival plus duration.
     */
    private boolean isInCalendarFetchTimeFrame(TSOCalendarEvent calendarEvent) {
        long now = timerUtil.getCurrentTimeMillis();
        long meetingEndTime = calendarEvent.getArrivalTime() + calendarEvent.getDuration();
        boolean meetingEndTimeInTimeFrame = meetingEndTime > now ? (meetingEndTime < now + calendarFetchTimeFrame) : false;

        return meetingEndTimeInTimeFrame;
    }

    /**
     * Asks the resolver about the event's location text, passing the user's position and the
     * meeting details. Success clears any backoff and audits the recovery, while any failure,
     * including a missing position, schedules a retry. Returns null on failure, and when the event
     * has no location text, in which case no retry is scheduled.
     */
    private ResolvedLocationsResponse resolveLocation(TSOCalendarEvent tsoEvent) {

        ResultData<ResolvedLocationsResponse> resultData = null;
        String eventId = tsoEvent.getEventId();

        String termToResolve = tsoEvent.getMeetingLocationField();
        if (termToResolve != null) {

            // On the first attempt, a missing position gives null, so the attempt fails with
            // LOCATION_IS_NULL and the shorter backoff is used.
            TSOPlace userLocation = getUserLocation(tsoEvent.getEventId());

            if (userLocation != null) {

                logger.d(TAG, "Sending term \"" + termToResolve + "\" to resolver");

                List<AttendeeMeetingData> attendees = tsoEvent.getAttendees();
                resultData = resolver.resolveMeeting(termToResolve, userLocation, tsoEvent.getSubject(),
                        tsoEvent.getArrivalTime(), tsoEvent.getEndTime(),
                        tsoEvent.getOrganizerEmail(), attendees,
                        tsoEvent.isOrganizer(), tsoEvent.isAllDayEvent(), tsoEvent.isRecurrent());
            } else {
                //location is null. can't perform resolve.
                resultData = new ResultData<>(ResultCode.LOCATION_IS_NULL, null);
            }

            logger.d(TAG, "resolver response for meetingLocationField= " + termToResolve + " was " + resultData);
        } else {
            logger.d(TAG, "Meeting location field is empty, event id: " + tsoEvent.getEventId());
        }

        if (resultData != null) {
            ResultCode resultCode = resultData.getResultCode();
            if (ResultCode.SUCCESS.equals(resultCode)) {
                ResolvedLocationsResponse responseData = resultData.getData();
                if (failedResolveEventsToAttemptDelay.containsKey(eventId)) {
                    failedResolveEventsToAttemptDelay.remove(eventId);
                    auditResolveRetry(tsoEvent, ResultCode.SUCCESS);
                }

                return responseData;
            } else {
                rescheduleResolveAttempt(tsoEvent, resultCode);
            }
        }

        return null;
    }

    /**
     * Uses the provider's current position within the configured accuracy and age limits. When
     * that fails, the first attempt for an event gets null, and later attempts (a backoff entry
     * exists) get the default location.
     */
    protected TSOPlace getUserLocation(String eventId) {
        TSOPlace userLocation = null;

        ResultData<TSOPosition> resultData = locationProvider.getCurrentLocation(new LocationQualityInfo(lowLocationAccuracy, highLocationMaxAge));
        if ((resultData == null) || !(resultData.getResultCode().equals(ResultCode.SUCCESS)) || (resultData.getData() == null)) {
            logger.d(TAG, "failed to get current location from location provider");
            if (failedResolveEventsToAttemptDelay.get(eventId) != null) {
                //if not on the first try (which expects to get current location), set user location to the default value
                userLocation = getDefaultUserLocation();
            }
        } else {
            TSOPosition curr = resultData.getData();
            // Only coordinates are kept; the place has no name or address.
            userLocation = new TSOPlace(curr.getCoordinate().getLatitude(), curr.getCoordinate().getLongitude());
        }

        logger.d(TAG, "getUserLocation set userLocation = " + userLocation + " for eventId= " + eventId);
        return userLocation;
    }

    /**
     * Picks, in order, the work-tagged place, the home-tagged place, then any stored place. The
     * fixed default is used when the repo is empty or the lookup fails.
     */
    protected TSOPlace getDefaultUserLocation() {
        TSOPlace defaultLocation = DEFAULT_USER_LOCATION;
        ResultData<Collection<TSOPlace>> allPlaces = placeRepoModule.getAllPlaces();

        if (allPlaces.isSuccess() && allPlaces.getData() != null && allPlaces.getData().size() != 0) {

            ResultData<TSOPlace> place;

            place = placeRepoModule.getPlaceBySemanticTag(SemanticTag.PLACE_SEMATIC_WORK);
            if (place.isSuccess() && place.getData() != null) {
                defaultLocation = place.getData();
            } else {
                place = placeRepoModule.getPlaceBySemanticTag(SemanticTag.PLACE_SEMATIC_HOME);
                if (place.isSuccess() && place.getData() != null) {
                    defaultLocation = place.getData();
                } else {
                    // Any stored place: the first one the collection's iterator returns.
                    defaultLocation = allPlaces.getData().iterator().next();
                }
            }
        }
        return defaultLocation;
    }

    /**
     * The first failure creates a backoff with the bounds for that failure kind, and each later
     * failure advances it. An alarm then fires after the current interval with the event id as
     * data. LOCATION_IS_NULL starts at 30 s with a 5 min cap, and other failures start at 5 min
     * with a 1 h cap. Bounds are fixed at the first failure, so a later failure of the other kind
     * keeps them.
     */
    protected void rescheduleResolveAttempt(TSOCalendarEvent event, ResultCode failReason) {
        String eventId = event.getEventId();

        long baseTime;
        long maxTime;

        if (ResultCode.LOCATION_IS_NULL.equals(failReason)) {
            baseTime = HALF_MINUTE;
            maxTime = RE_RESOLVE_BASE_TIME_WAIT;
        } else {
            baseTime = RE_RESOLVE_BASE_TIME_WAIT;
            maxTime = RE_RESOLVE_MAX_TIME_WAIT;
        }
        IBackoffAlgorithm backoffAlgorithm = failedResolveEventsToAttemptDelay.get(eventId);

        if (backoffAlgorithm == null) {
            backoffAlgorithm = new TruncatedExponentialBackoffAlgorithmHelper(baseTime, maxTime);
            failedResolveEventsToAttemptDelay.put(eventId, backoffAlgorithm);
        } else {
            //event alarm was fired and resolve attempt was made. set next wait interval before this attempt fails
            backoffAlgorithm.nextInterval();
        }
        auditResolveRetry(event, failReason);
        // The alarm id ends with the event id, so each event has its own retry alarm.
        alarmManager.setApproximateAlarm(this, RE_RESOLVE_ATTEMPT_ALERT, RE_RESOLVE_ATTEMPT_ALERT_ID + eventId,
                eventId, backoffAlgorithm.getCurrentInterval());
    }

    /**
     * Records one resolver retry or recovery with the event's id, arrival time, location text and
     * result code.
     */
    private void auditResolveRetry(TSOCalendarEvent event, ResultCode failReason) {
        ResolverRetriesAuditObj eventAudit = new ResolverRetriesAuditObj(event.getEventId(), event.getArrivalTime(), event.getMeetingLocationField(), failReason);
        auditManager.audit(eventAudit, eAuditLabels.AUDIT_RESOLVER_RETRIES);
    }

    /**
     * Exactly one definite result with a location. Two or more results count as ambiguous, and no
     * place is set.
     */
    private boolean oneDefiniteResultExists(List<ResolvedLocation> definiteResults) {
        return definiteResults != null &&
                definiteResults.size() == 1 &&
                definiteResults.get(0) != null &&
                definiteResults.get(0).getLocation() != null;
    }

    /**
     * Returns null when eventIdManager is missing or has no link for the id.
     */
    protected String getMeetingIdFromEventId(String eventId) {
        String meetingId = null;
        if (eventIdManager != null) {
            meetingId = eventIdManager.getMeetingIdByEventId(eventId);
        }
        return meetingId;
    }

    private String getEventIdFromMeetingId(String meetingId) {
        return eventIdManager.getEventIdByMeeting(meetingId);
    }

    /**
     * Builds a meeting from the event, so sameMeeting compares both on the same fields.
     */
    protected boolean doesRepresentSameEvent(TSOCalendarEvent existingEvent, TSOCalendarMeeting meeting) {
        //build fake meeting and use sameMeeting
        TSOCalendarMeeting fakeMeeting = createMeetingForEvent(existingEvent);
        return sameMeeting(fakeMeeting, meeting);
    }

    /**
     * Matches on equal calendar id, organizer email, subject and location text, and a start on the
     * same day of the year in the default time zone. When both subjects and both location texts
     * are null or empty, the start times must also be equal. Example: two "Standup" meetings at
     * 09:00 and 11:00 on the same day, otherwise equal, match.
     */
    protected boolean sameMeeting(TSOCalendarMeeting meeting1, TSOCalendarMeeting meeting2) {
        boolean result = false;

        if (SDKUtils.equalsWithNullCheck(meeting1.getCalendarId(), meeting2.getCalendarId()) && SDKUtils.equalsWithNullCheck(meeting1.getOrganizerEmail(), meeting2.getOrganizerEmail())) {
            String meeting1Subject = meeting1.getSubject();
            String meeting2Subject = meeting2.getSubject();
            if (SDKUtils.equalsWithNullCheck(meeting1Subject, meeting2Subject)) {
                String meeting1Location = meeting1.getLocationField();
                String meeting2Location = meeting2.getLocationField();
                if (SDKUtils.equalsWithNullCheck(meeting1Location, meeting2Location)) {
                    Long meeting1StartDate = meeting1.getStartDate();
                    Calendar calendar1 = Calendar.getInstance();
                    calendar1.setTimeInMillis(meeting1StartDate);
                    Long meeting2StartDate = meeting2.getStartDate();
                    Calendar calendar2 = Calendar.getInstance();
                    calendar2.setTimeInMillis(meeting2StartDate);

                    // Only the day of the year is compared, not the time of day.
                    if (calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR)) {
                        // with no subject and no location the start times must match
                        if ((meeting1Subject != null && !meeting1Subject.isEmpty()) ||
                                (meeting2Subject != null && !meeting2Subject.isEmpty()) ||
                                (meeting1Location != null && !meeting1Location.isEmpty()) ||
                                (meeting2Location != null && !meeting2Location.isEmpty()) ||
                                (meeting1.getStartDate().longValue() == meeting2.getStartDate().longValue())) {

                            //meetings are equal (fields represent same event)
                            result = true;
                            logger.d(TAG, "found matching meetings. meeting1:" + meeting1);
                            logger.d(TAG, "found matching meetings. meeting2:" + meeting2);

                        } else {
                            logger.d(TAG, "Not same meeting. Meeting1: subject:" + meeting1Subject + " location:" + meeting1Location + " start date: " + meeting1.getStartDate() +
                                    " Meeting2: subject:  " + meeting2Subject + " location: " + meeting2Location + " start date: " + meeting2.getStartDate());
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * True when the location text, start or end differ between the added meeting (meeting2) and
     * the removed one (meeting1). Times compare exactly here, not within a second.
     */
    private boolean shouldUpdate(TSOCalendarMeeting meeting2, TSOCalendarMeeting meeting1) {
        boolean result = true;
        boolean forUpdate = false;

        String addEventLocationField = meeting2.getLocationField();
        String removeEventLocationField = meeting1.getLocationField();

        String calendarId = meeting2.getCalendarId();
        String addEventSubject = meeting2.getSubject();

        if ((addEventLocationField != null && removeEventLocationField == null) ||
                (addEventLocationField == null && removeEventLocationField != null) ||
                (addEventLocationField != null && !addEventLocationField.equals(removeEventLocationField))) {

            logger.d(TAG, "calendarId : " + calendarId + " found change in location field for meeting with subject: " + addEventSubject + ", old location: " + addEventLocationField + " new location: " + removeEventLocationField);

            forUpdate = true;
        }

        Long removeEventStartDate = meeting1.getStartDate();
        Long addEventStartDate = meeting2.getStartDate();

        // A start of 09:00:00.000 against 09:00:00.500 already counts as a change here.
        if (!addEventStartDate.equals(removeEventStartDate)) {

            logger.d(TAG, "calendarId : " + calendarId + " found change in start time for meeting with subject: " + addEventSubject + ", old time: " + addEventStartDate + " new time: " + removeEventStartDate);

            forUpdate = true;
        }

        Long removeEventEndDate = meeting1.getEndDate();
        Long addEventEndDate = meeting2.getEndDate();

        if (!addEventEndDate.equals(removeEventEndDate)) {

            logger.d(TAG, "calendarId : " + calendarId + " found change in end time for meeting with subject: " + addEventSubject + ", old location: " + addEventEndDate + " new location: " + removeEventEndDate);

            forUpdate = true;
        }

        if (!forUpdate) {
            result = false;
        }

        return result;
    }

    /**
     * Up to date when the location text is equal and start and end each differ by at most one
     * second. A null event is never up to date.
     */
    private boolean isEventUpToDate(TSOCalendarEvent cashedEvent, TSOCalendarMeeting meeting) {
        if (cashedEvent != null) {
            String oldLocationField = cashedEvent.getMeetingLocationField();
            long oldArrivalTime = cashedEvent.getArrivalTime();
            long oldEndTime = cashedEvent.getEndTime();
            String newLocationField = meeting.getLocationField();
            boolean locationChanged = (newLocationField == null && oldLocationField != null) ||
                    (newLocationField != null && oldLocationField == null) ||
                    (newLocationField != null && !newLocationField.equals(oldLocationField));

            return !locationChanged && !isMeetingTimeChanged(oldArrivalTime, oldEndTime, meeting.getStartDate(), meeting.getEndDate());
        }

        return false;
    }

    /**
     * Differences of up to 1000 ms are tolerated: 1000 ms apart counts as unchanged, and 1001 ms
     * as changed.
     */
    boolean isMeetingTimeChanged(long oldArrivalTime, long oldEndTime, long newArrivalTime, long newEndTime) {
        return Math.abs(oldArrivalTime - newArrivalTime) > 1000 ||
                Math.abs(oldEndTime - newEndTime) > 1000;
    }

    /**
     * True when a write calendar exists but is not among the read calendars. Sync events are then
     * only written to the calendar, with no in-memory event or cache.
     */
    private boolean onlyAddToCalendar() {
        Collection<ICalendar> readCalendars = calendarsManager.getReadCalendars();
        ICalendar writeCalendar = calendarsManager.getWriteCalendar();

        if (writeCalendar != null && !readCalendars.contains(writeCalendar)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True once the startup task in initAlarms has finished without an exception.
     */
    public boolean isInitialized() {
        return isInitialized.get();
    }

    /**
     * Receives a message from the incoming queue
     *
     * @param message - that was added to the queue
     */
    @Override
    public void onReceive(IMessage message) {
        // Handles only place tag changes and place replacements; null messages and other types are
        // ignored.
        if (message != null && message.getType() == InnerMessageType.PLACE_UPDATED_TAG) {
            handleReceivePlaceUpdateTagMsg(message);

        } else if (message != null && message.getType() == InnerMessageType.PLACE_REPLACE) {
            handleReceivePlaceReplaceMsg(message);
        }
    }

    /**
     * Accepts only a change where both places have ids and the tag is HOME or WORK. The work then
     * moves to the executor, where the handler takes this object's lock.
     */
    private void handleReceivePlaceUpdateTagMsg(IMessage message) {
        final PlaceChangeTagMsg placeChangeTagMsg = (PlaceChangeTagMsg) message.getData();
        if (placeChangeTagMsg == null) {
            logger.w(TAG, "handleReceivePlaceUpdateTagMsg() placeChangeTagMsg not valid: " + placeChangeTagMsg);
            return;
        }

        logger.d(TAG, "onReceive message: " + message.getType() + ". placeChangeTagMsg= " + placeChangeTagMsg);

        final TSOPlace oldTsoPlace = placeChangeTagMsg.getOldTsoPlace();
        final TSOPlace newTsoPlace = placeChangeTagMsg.getNewTsoPlace();
        final SemanticTag semanticTag = placeChangeTagMsg.getSemanticTag();
        if (oldTsoPlace == null || newTsoPlace == null || semanticTag == null || oldTsoPlace.getPlaceId() == null || newTsoPlace.getPlaceId() == null
                || !(semanticTag == SemanticTag.PLACE_SEMATIC_HOME || semanticTag == SemanticTag.PLACE_SEMATIC_WORK)) {
            logger.w(TAG, "onReceive message cannot be handled: " + message);
            return;
        }


        try {
            SDKUtils.submit(new Runnable() {
                @Override
                public void run() {
                    handlePlaceUpdateMessage(oldTsoPlace, newTsoPlace, semanticTag);
                }
            });
        } catch (Exception e) {
            logger.w(TAG, "Exception onReceive message InnerMessageType.PLACE_UPDATED_TAG: " + message, e);
        }
    }

    /**
     * Same as the tag handler but with no tag check; a null tag is passed on.
     */
    private void handleReceivePlaceReplaceMsg(IMessage message) {
        final PlaceReplaceMsg placeReplaceMsg = (PlaceReplaceMsg) message.getData();
        if (placeReplaceMsg == null) {
            logger.w(TAG, "handleReceivePlaceReplaceMsg() placeReplaceMsg not valid: " + placeReplaceMsg);
            return;
        }
        logger.d(TAG, "onReceive message: " + message.getType() + ". placeReplaceMsg= " + placeReplaceMsg);
        final TSOPlace oldTsoPlace = placeReplaceMsg.getOldTsoPlace();
        final TSOPlace newTsoPlace = placeReplaceMsg.getNewTsoPlace();
        if (oldTsoPlace == null || newTsoPlace == null || oldTsoPlace.getPlaceId() == null || newTsoPlace.getPlaceId() == null) {
            logger.w(TAG, "onReceive message cannot be handled: " + message);
            return;
        }
        try {
            SDKUtils.submit(new Runnable() {
                @Override
                public void run() {
                    handlePlaceUpdateMessage(oldTsoPlace, newTsoPlace, null);
                }
            });
        } catch (Exception e) {
            logger.w(TAG, "Exception onReceive message InnerMessageType.PLACE_REPLACE: " + message, e);
        }
    }

    /**
     * For each cached event linked to the old place, either as its resolved place or inside any
     * definite or plausible resolver result, the event is updated. It is re-resolved when the old
     * place appeared in the results, and given the new place when the old place was its resolved
     * place. The event then goes through updateFromSync. updateForAll only feeds the log.
     */
    private synchronized void handlePlaceUpdateMessage(final TSOPlace oldTsoPlace, final TSOPlace newTsoPlace, final SemanticTag semanticTag) {
        try {
            Set<String> meetingIds = meetingIdToCache.keySet();
            if (meetingIds == null) {
                return;
            }
            PlaceID oldPlaceId = oldTsoPlace.getPlaceId();
            boolean updateForAll = true;
            for (String meetingId : meetingIds) {
                logger.d(TAG, "handlePlaceUpdateMessage() go over meeting with id: " + meetingId);
                TSOCalendarEventCache eventCache = meetingIdToCache.get(meetingId);
                if (eventCache != null) {
                    TSOCalendarEvent event = eventCache.getCalendarEvent();
                    if (event != null) {
                        // Re-resolution replaces only the response; the resolved place changes
                        // only when it carried the old place id.
                        boolean shouldReResolve = checkIfNeedToReResolve(event.getResolvedLocationsResponse(), oldPlaceId);
                        if (shouldReResolve || (event.getLocation() != null && event.getLocation().getPlaceId() != null && event.getLocation().getPlaceId().equals(oldPlaceId))) {
                            if (shouldReResolve) {
                                logger.d(TAG, "handlePlaceUpdateMessage() shouldReResolve meeting with id: " + meetingId + ". event= " + event);
                                event.setResolvedLocationsResponse(resolveLocation(event));
                            }
                            if (event.getLocation() != null && event.getLocation().getPlaceId() != null && event.getLocation().getPlaceId().equals(oldPlaceId)) {
                                logger.d(TAG, "handlePlaceUpdateMessage() event location changed- meeting with id: " + meetingId + ". event= " + event);
                                event.setResolvedLocation(newTsoPlace);
                            }
                            // updateFromSync may move cache keys while the keys are being
                            // iterated; ConcurrentHashMap's key view tolerates changes during
                            // iteration.
                            boolean updateFromSyncResult = updateFromSync(event);
                            if (!updateFromSyncResult) {
                                logger.w(TAG, "handlePlaceUpdateMessage() updateFromSync failed - meeting with id: " + meetingId + ". event= " + event);
                                updateForAll = false;
                            }
                        }
                    }
                }
            }
            logger.d(TAG, "handlePlaceUpdateMessage() updating all relevant calendar events(not including the events added from be): " + updateForAll);
        } catch (Exception e) {
            logger.w(TAG, "Exception handlePlaceUpdateMessage(): " + e.getMessage(), e);
        }
    }

    /**
     * True when the place id appears in the definite results; the plausible results are checked
     * only if it does not.
     */
    private boolean checkIfNeedToReResolve(ResolvedLocationsResponse resolvedLocationsResponse, PlaceID updatedPlaceId) {
        boolean shouldReResolveResult = false;
        if(resolvedLocationsResponse != null && updatedPlaceId != null) {
            shouldReResolveResult = checkIfNeedToReResolveList(resolvedLocationsResponse.getDefiniteResults(), updatedPlaceId);
            if(!shouldReResolveResult){
                shouldReResolveResult = checkIfNeedToReResolveList(resolvedLocationsResponse.getPlausibleResults(), updatedPlaceId);
            }
        }
        return shouldReResolveResult;
    }

    /**
     * Scans the whole list. Any match sets the result, and later non-matches do not clear it.
     */
    private boolean checkIfNeedToReResolveList(List<ResolvedLocation> resolvedLocationList, PlaceID updatedPlaceId) {
        boolean shouldReResolveResult = false;
        if(resolvedLocationList != null){
            for(ResolvedLocation resolvedLocation : resolvedLocationList){
                shouldReResolveResult = resolvedLocation.getPlaceID() != null && resolvedLocation.getPlaceID().equals(updatedPlaceId) ? true : shouldReResolveResult;
            }
        }
        return shouldReResolveResult;
    }

    /**
     * Stores the resolved place in the place repo and returns it with the repo's place id. With no
     * location text, the place is added without a synonym. Otherwise a calendar synonym is
     * prepared unless the event is phone or online. Places without an id, or with a DETECTED
     * source, are added with the synonym when allowed, and known places only get the synonym. On
     * success or ERROR_PLACE_ALREADY_EXISTS the returned id replaces the place id; other failures
     * return the input unchanged, and a null place returns null.
     */
    private TSOPlace handlePlaceIdAndSynonyms(TSOPlace tsoPlace, String meetingLocationField, ManualPlaceSource manualPlaceSource, boolean phoneOrOnlineEvent, boolean shouldAddSynonym) {
        TSOPlace finalFixedPlace = tsoPlace;
        if(finalFixedPlace != null) {
            ResultData<PlaceID> addPlaceResultData;
            PlaceSynonym placeSynonym = null;
            if (meetingLocationField == null || meetingLocationField.isEmpty()) {
                logger.d(TAG, "before setTagForHomeWork: " + tsoPlace);
                // Home and work tags are applied to the place object before it is added.
                PlacesUtil.setTagForHomeWork(tsoPlace);
                logger.d(TAG, "after setTagForHomeWork: " + tsoPlace);
                logger.d(TAG, "meeting location is empty adding place without synonym: " + tsoPlace);
                addPlaceResultData = placeRepoModule.addPlace(tsoPlace, manualPlaceSource);
            } else {
                if(!phoneOrOnlineEvent) {
                    placeSynonym = new PlaceSynonym(meetingLocationField, SynonymSource.CALENDAR);
                }
                // Only places without an id, or with a detected source, are added as new places;
                // other places keep their id and at most gain a synonym.
                if (finalFixedPlace.getPlaceId() == null || tsoPlace.getPlaceId().getSourceDataType().equals(SourceDataType.DETECTED)) {
                    logger.d(TAG, "before setTagForHomeWork: " + finalFixedPlace);
                    PlacesUtil.setTagForHomeWork(finalFixedPlace);
                    logger.d(TAG, "after setTagForHomeWork: " + finalFixedPlace);
                    if (placeSynonym != null && shouldAddSynonym) {
                        logger.d(TAG, "adding place with synonym: " + finalFixedPlace + " synonym:" + meetingLocationField);
                        addPlaceResultData = placeRepoModule.addPlace(finalFixedPlace, manualPlaceSource, placeSynonym);
                    } else {
                        logger.d(TAG, "adding place without synonym: " + finalFixedPlace + " meetingLocationField:" + meetingLocationField);
                        addPlaceResultData = placeRepoModule.addPlace(finalFixedPlace, manualPlaceSource);
                    }

                } else {
                    if (placeSynonym != null && shouldAddSynonym) {
                        logger.d(TAG, "adding synonym to place: " + tsoPlace.getPlaceId() + " synonym:" + meetingLocationField + " with source: " + manualPlaceSource);
                        Result addPlaceSynonymResult = placeRepoModule.addPlaceSynonym(finalFixedPlace.getPlaceId(), manualPlaceSource, placeSynonym);
                        addPlaceResultData = new ResultData<>(addPlaceSynonymResult.getResultCode(), finalFixedPlace.getPlaceId());
                    } else {
                        addPlaceResultData = new ResultData<>(ResultCode.SUCCESS, finalFixedPlace.getPlaceId());
                    }

                }
            }
            // An already-existing place is handled like success: the id in the result is set on a
            // rebuilt copy of the place.
            if (addPlaceResultData.isSuccess() || ResultCode.ERROR_PLACE_ALREADY_EXISTS == addPlaceResultData.getResultCode()) {
                PlaceID manualPlaceToUpdate = addPlaceResultData.getData();
                finalFixedPlace = new TSOPlaceBuilder(tsoPlace).setPlaceId(manualPlaceToUpdate).build();
            }
        }
        return finalFixedPlace;
    }

}
