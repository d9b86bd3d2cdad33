/*
 * Keeps "before leave to" reminders aligned with the travel tasks on the today, tomorrow and one
 * future-day timelines, and chooses whether the timeline manager runs in active or background work
 * mode. Relevant timeline messages are passed through SDKUtils.submit. Each one turns the
 * timeline's travel tasks into BeforeLeaveData keyed by event id and by place id, compares these
 * with the previous maps, and rewrites the trigger of each affected reminder through the reminders
 * manager. Reminders whose place drops off a timeline lose their trigger time but keep it as a
 * before-leave time, and are re-attached when their place comes back. getBeforeLeaveData answers
 * queries from the same maps, and it pulls or waits up to eight seconds for a timeline when the
 * requested day has not been processed. One data lock guards all maps, reminder lists and start
 * times, while two more monitors pair a waiting query with the message that ends its wait.
 */
package com.intel.wearable.platform.timeiq.beforeLeave;

import com.intel.wearable.platform.timeiq.api.beforeLeave.IBeforeLeaveManager;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessage;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessageListener;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.MessageType;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.events.IEvent;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.reminders.IRemindersManager;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderBuildException;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderStatus;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderType;
import com.intel.wearable.platform.timeiq.api.routines.IRoutineObject;
import com.intel.wearable.platform.timeiq.api.timeline.ITask;
import com.intel.wearable.platform.timeiq.api.timeline.ITimeLine;
import com.intel.wearable.platform.timeiq.api.timeline.ITimeLineManager;
import com.intel.wearable.platform.timeiq.api.timeline.TaskType;
import com.intel.wearable.platform.timeiq.api.timeline.TravelType;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;
import com.intel.wearable.platform.timeiq.api.triggers.TriggerBuildException;
import com.intel.wearable.platform.timeiq.api.triggers.TriggerType;
import com.intel.wearable.platform.timeiq.api.triggers.time.TimeTrigger;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.WorkMode;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.messagehandler.IExternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.preferences.ISdkDefaultPrefs;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmListener;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmManager;
import com.intel.wearable.platform.timeiq.common.utils.SDKUtils;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.common.utils.time.TimeFormatUtil;
import com.intel.wearable.platform.timeiq.reminders.IRemindersManagerModule;
import com.intel.wearable.platform.timeiq.reminders.ReminderUtils;
import com.intel.wearable.platform.timeiq.sinc.messages.SincExternalMessage;
import com.intel.wearable.platform.timeiq.sinc.messages.SincFutureTimelineMessage;
import com.intel.wearable.platform.timeiq.sinc.tasks.ATask;
import com.intel.wearable.platform.timeiq.sinc.tasks.EventTask;
import com.intel.wearable.platform.timeiq.sinc.tasks.RoutineTask;
import com.intel.wearable.platform.timeiq.sinc.tasks.TravelTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Timeline and reminder messages arrive through onReceive and its own wake-up alarm through
 * onAlarm; both paths end in the same per-day state and work-mode decision.
 */
public class BeforeLeaveManager implements IBeforeLeaveManager, IMessageListener, ITSOAlarmListener {
    private static final String TAG = "TSO " + BeforeLeaveManager.class.getSimpleName();

    /**
     * Id of the wake-up alarm set by setActiveWorkModeAlarm and the only id onAlarm reacts to;
     * setWorkMode cancels it before deciding whether to set it again.
     */
    private static final String ACTIVATE_ALARM_ID = "beforeLeaveManagerActivateAlarmId";
    private static final String BEFORE_LEAVE_MANAGER_ACTION = "beforeLeaveManagerAction";
    /**
     * Subtracted from each travel start time to get a reminder's trigger, so a trip starting at
     * 10:00 gives a trigger at 9:30.
     */
    private static final long DEFAULT_BEFORE_LEAVE_TIME = TimeUnit.MINUTES.toMillis(30);
    /**
     * Longest time a query thread blocks for a timeline message when the timeline manager had no
     * timeline; used for both the today/tomorrow wait and the future wait.
     */
    private static final long TIMEOUT_FOR_FUTURE_DAY_WAIT = TimeUnit.SECONDS.toMillis(8);

    /**
     * Lead time read from default prefs. A trigger nearer than this to now switches to active
     * mode; otherwise the wake-up alarm fires this long before the earliest trigger.
     */
    private final long ACTIVATE_ALARM_DELAY;

    /**
     * Per-day data keyed by the destination event id or routine-instance id; these maps are what
     * getBeforeLeaveData returns.
     */
    private final Map<String, BeforeLeaveData> todayTimelineDataViaEventId;
    private final Map<String, BeforeLeaveData> tomorrowTimelineDataViaEventId;
    private final Map<String, BeforeLeaveData> futureTimelineDataViaEventId;

    /**
     * Same per-day data keyed by destination place; only the first travel task to a place is kept,
     * and reminders are matched to the timeline through these maps.
     */
    private final Map<PlaceID, BeforeLeaveData> todayTimelineDataViaPlaceId;
    private final Map<PlaceID, BeforeLeaveData> tomorrowTimelineDataViaPlaceId;
    private final Map<PlaceID, BeforeLeaveData> futureTimelineDataViaPlaceId;

    /**
     * Reminders whose current trigger time falls on that day, rebuilt by updateReminders from the
     * cached reminder collection.
     */
    private final ArrayList<IReminder> todayBeforeLeaveToReminders;
    private final ArrayList<IReminder> tomorrowBeforeLeaveToReminders;
    private final ArrayList<IReminder> futureBeforeLeaveToReminders;

    /**
     * Reminders with no trigger time whose before-leave time falls on that day; they were detached
     * from a timeline and wait here for their place to reappear.
     */
    private final ArrayList<IReminder> todayRemovedBeforeLeaveToReminders;
    private final ArrayList<IReminder> tomorrowRemovedBeforeLeaveToReminders;
    private final ArrayList<IReminder> futureRemovedBeforeLeaveToReminders;

    // reminders
    private Collection<IReminder> allBeforeLeaveToReminders;

    // services
    private final IRemindersManagerModule remindersManagerModule;
    private final IRemindersManager remindersManager;
    private final ITimeLineManager timeLineManager;
    private final ITSOAlarmManager alarmManager;
    private final ITSOTimeUtil timeUtil;
    private final ITSOLogger logger;

    /**
     * Last work mode this class asked for; the switch methods call the timeline manager only when
     * the request differs, and since it starts false the first background request makes no call.
     */
    private boolean isInActiveMode;
    /**
     * Set once, under the data lock, when the first current-timeline message is handled.
     */
    private boolean isInitialized = false;

    /**
     * Guards all per-day maps and reminder lists, the timeline start times and the cached reminder
     * collection.
     */
    private final Object synchroniseDataObject = new Object();
    /**
     * Used only for wait/notify between a query that found no timeline and the message that brings
     * one.
     */
    private final Object synchroniseTodayTimelineObject;
    private final Object synchroniseFutureTimelineObject;

    /**
     * Start time of the timeline last processed into each slot; -1 means never filled, which also
     * marks the first run as initializing in processTimeLine.
     */
    private long todayTimeLineStartTime;
    private long tomorrowTimeLineStartTime;
    private long futureTimeLineStartTime;

    /**
     * True while a query thread is blocked on the matching monitor; a second query that also finds
     * no timeline does not wait but logs and returns.
     */
    private boolean isWaitingForTodayTimeline;
    private boolean isWaitingForFutureTimeline;

    /**
     * Set just before a wait and cleared when a matching timeline message is handled, so it stays
     * true only if the wait ended without one; while true, queries return no data for that range.
     */
    private boolean isTodayTimedOut;
    private boolean isFutureTimedOut;


    /**
     * constructor
     */
    public BeforeLeaveManager() {
        // Resolves every dependency from the shared ClassFactory.
        this(ClassFactory.getInstance());
    }

    private BeforeLeaveManager(ClassFactory classFactory) {
        this(classFactory.resolve(IExternalMessageEngine.class),
                classFactory.resolve(IRemindersManagerModule.class),
                classFactory.resolve(IRemindersManager.class),
                classFactory.resolve(ITimeLineManager.class),
                classFactory.resolve(ISdkDefaultPrefs.class),
                classFactory.resolve(ITSOAlarmManager.class),
                classFactory.resolve(ITSOTimeUtil.class),
                classFactory.resolve(ITSOLogger.class));
    }

    private BeforeLeaveManager(IExternalMessageEngine externalMessageEngine,
                               IRemindersManagerModule remindersManagerModule,
                               IRemindersManager remindersManager,
                               ITimeLineManager timeLineManager,
                               ISdkDefaultPrefs sdkDefaultPrefs,
                               ITSOAlarmManager alarmManager,
                               ITSOTimeUtil timeUtil,
                               ITSOLogger logger) {
        todayTimelineDataViaEventId = new HashMap<>();
        tomorrowTimelineDataViaEventId = new HashMap<>();
        futureTimelineDataViaEventId = new HashMap<>();

        todayTimelineDataViaPlaceId = new HashMap<>();
        tomorrowTimelineDataViaPlaceId = new HashMap<>();
        futureTimelineDataViaPlaceId = new HashMap<>();

        // -1 marks each slot as never processed; getBeforeLeaveDateType and getRelevantDataForTime
        // test for values above zero.
        todayTimeLineStartTime = -1;
        tomorrowTimeLineStartTime = -1;
        futureTimeLineStartTime = -1;

        todayBeforeLeaveToReminders = new ArrayList<>();
        tomorrowBeforeLeaveToReminders = new ArrayList<>();
        futureBeforeLeaveToReminders = new ArrayList<>();

        todayRemovedBeforeLeaveToReminders = new ArrayList<>();
        tomorrowRemovedBeforeLeaveToReminders = new ArrayList<>();
        futureRemovedBeforeLeaveToReminders = new ArrayList<>();

        synchroniseTodayTimelineObject = new Object();
        synchroniseFutureTimelineObject = new Object();

        // After this call onReceive may receive timeline and reminder messages.
        externalMessageEngine.register(this);
        this.remindersManagerModule = remindersManagerModule;
        this.remindersManager = remindersManager;
        this.timeLineManager = timeLineManager;
        this.alarmManager = alarmManager;
        this.timeUtil = timeUtil;
        this.logger = logger;

        // Read once; the same value sets the active-mode threshold and the lead time of the
        // wake-up alarm.
        ACTIVATE_ALARM_DELAY = sdkDefaultPrefs.getLong("NextWakeUpPrefs.LONG_MIN_TIME_BEFORE_START_IN_MILLIS");
    }

    @Override
    public ArrayList<BeforeLeaveData> getBeforeLeaveData(long timeInMillis) {
        // May block for up to eight seconds when a timeline has to be waited for; the map returned
        // is new, so the list built from it belongs to the caller.
        Map<String, BeforeLeaveData> map = getRelevantDataForTime(timeInMillis, "getBeforeLeaveData");
        synchronized (synchroniseDataObject) {
            ArrayList<BeforeLeaveData> list = new ArrayList<>(map.values());
            Collections.sort(list, new BeforeLeaveComparator());

            return list;
        }
    }

    /**
     * Builds a new map for the day range that timeInMillis falls in: today and tomorrow together,
     * or the single stored future day. If that range has not been processed, it first pulls the
     * timeline from the timeline manager, which may lead to a wait in processCurrentTimeLine or
     * processFutureTimeLine.
     */
    private Map<String, BeforeLeaveData> getRelevantDataForTime(long timeInMillis, String context) {
        String tag = context + " -> getRelevantDataForTime";
        Map<String, BeforeLeaveData> relevantDataForTime = new HashMap<>();

        // A time tomorrow is served from the same pair as today, because the two are always
        // processed together.
        if (timeUtil.isToday(timeInMillis) || timeUtil.isTomorrow(timeInMillis)) {
            long startTime;
            synchronized (synchroniseDataObject) {
                startTime = todayTimeLineStartTime;
            }

            // Only a today slot that was never filled causes a pull; after that the stored data is
            // returned as it stands until a message updates it.
            if (startTime <= 0) {
                processCurrentTimeLine(timeLineManager.getTodaysTimeLine(), timeLineManager.getTomorrowsTimeLine(), tag);
            }

            synchronized (synchroniseDataObject) {
                // isTodayTimedOut is set before waiting and cleared by handleMessage whenever a
                // current timeline arrives. While it is set, today and tomorrow data are not returned.
                if (!isTodayTimedOut) {
                    // Tomorrow is added last, so an event id present on both days takes tomorrow's
                    // entry.
                    relevantDataForTime.putAll(todayTimelineDataViaEventId);
                    relevantDataForTime.putAll(tomorrowTimelineDataViaEventId);
                }
            }
        } else {
            long startTime;
            synchronized (synchroniseDataObject) {
                startTime = futureTimeLineStartTime;
            }
            // The future slot holds one day only, so a request for another day reprocesses that
            // day, and processFutureTimeLine then discards the previous day's data.
            if (startTime <= 0 || !timeUtil.isInSameDay(startTime, timeInMillis)) {
                Calendar requestedTime = Calendar.getInstance();
                requestedTime.setTimeInMillis(timeInMillis);
                ITimeLine futureDayTimeLine = timeLineManager.getFutureDayTimeLine(requestedTime);
                processFutureTimeLine(futureDayTimeLine, tag);
            }

            synchronized (synchroniseDataObject) {
                // isFutureTimedOut plays the same role for the future slot as isTodayTimedOut does
                // for today and tomorrow.
                if (!isFutureTimedOut) {
                    relevantDataForTime.putAll(futureTimelineDataViaEventId);
                }
            }
        }

        logger.d(TAG, tag + "}: time = " + timeInMillis + " relevantDataForTime = " +
                Arrays.toString(relevantDataForTime.entrySet().toArray()));
        return relevantDataForTime;
    }

    @Override
    public void onReceive(final IMessage message) {
        // Null and irrelevant messages are dropped here; the rest are handled in handleMessage,
        // including the notify that releases a waiting query.
        if (message != null && messageTypeIsRelevant(message.getType())) {
            SDKUtils.submit(new Runnable() {
                @Override
                public void run() {
                    handleMessage(message);
                }
            });
        }
    }

    private boolean messageTypeIsRelevant(Enum<?> type) {
        return (type == MessageType.ON_SINC_TIMELINE_CREATED ||
                type == MessageType.ON_SINC_FUTURE_TIMELINE_CREATED ||
                type == MessageType.REMINDER_CHANGE);
    }

    private void handleMessage(IMessage message) {
        if (message.getType() == MessageType.ON_SINC_TIMELINE_CREATED) {
            // Double-checked under the data lock, so init, which loads the reminders and fills
            // every bucket, runs once, before the first timeline is processed.
            if (!isInitialized) {
                synchronized (synchroniseDataObject) {
                    if (!isInitialized) {
                        init();
                        isInitialized = true;
                    }
                }
            }

            SincExternalMessage data = (SincExternalMessage)message.getData();

            // The timeline is processed before any waiter is woken, so the woken query reads the
            // new maps.
            processCurrentTimeLine(data.getTodayTimeLine(), data.getTomorrowTimeLine(), "{onReceive(ON_SINC_TIMELINE_CREATED)");

            synchronized (synchroniseTodayTimelineObject) {
                if (isWaitingForTodayTimeline) {
                    logger.d(TAG, "{handleMessage} before notify - isTodayTimedOut = " + isTodayTimedOut);
                    // Clearing the flag before notifyAll tells the woken query that data arrived
                    // rather than that the wait timed out.
                    isTodayTimedOut = false;
                    synchroniseTodayTimelineObject.notifyAll();
                    logger.d(TAG, "{handleMessage} after notify - isWaitingForTodayTimeline = " + isWaitingForTodayTimeline + " isTodayTimedOut = " + isTodayTimedOut);
                }
                // Also cleared when nobody is waiting, so a flag left set by an earlier timed-out
                // wait stops hiding today and tomorrow data.
                isTodayTimedOut = false;
            }
        } else if (message.getType() == MessageType.ON_SINC_FUTURE_TIMELINE_CREATED) {
            // Processed before notify for the same reason as the current timeline above.
            ITimeLine timeline = ((SincFutureTimelineMessage)message.getData()).getTimeline();
            processFutureTimeLine(timeline, "{onReceive(ON_SINC_FUTURE_TIMELINE_CREATED)");

            synchronized (synchroniseFutureTimelineObject) {
                if (isWaitingForFutureTimeline) {
                    logger.d(TAG, "{handleMessage} before notify - isFutureTimedOut = " + isFutureTimedOut);
                    isFutureTimedOut = false;
                    synchroniseFutureTimelineObject.notifyAll();
                    logger.d(TAG, "{handleMessage} after notify - isWaitingForFutureTimeline = " + isWaitingForFutureTimeline + " isFutureTimedOut = " + isFutureTimedOut);
                }
                isFutureTimedOut = false;
            }
        } else if (message.getType() == MessageType.REMINDER_CHANGE) {
            // A reminder change only refreshes the cached collection; the buckets are rebuilt the
            // next time a timeline, the alarm or setWorkMode runs updateReminders.
            synchronized (synchroniseDataObject) {
                getReminders("{onReceive(REMINDER_CHANGE)");
            }
        }
    }

    private void init() {
        // Runs under the data lock from handleMessage; the reminders must be fetched before
        // updateReminders can sort them.
        getReminders("{init");
        updateReminders(EnumSet.allOf(BeforeLeaveDateType.class), "{init");
    }

    /**
     * Replaces the cached collection with active CALL and DO reminders that use a BEFORE_LEAVE_TO
     * trigger; on failure the previous collection is kept, which is still null if no fetch has
     * succeeded.
     */
    private void getReminders(String context) {
        String tag = context + " -> getReminders";

        ResultData<Collection<IReminder>> result = remindersManagerModule.getReminders(
                EnumSet.of(ReminderStatus.ACTIVE),
                EnumSet.of(ReminderType.CALL, ReminderType.DO),
                EnumSet.of(TriggerType.BEFORE_LEAVE_TO));
        if (result.isSuccess()) {
            allBeforeLeaveToReminders = result.getData();
        } else {
            logger.e(TAG, tag + "}: error getting reminders: " + result.getMessage());
        }
    }

    /**
     * Processes only when both timelines are non-null; otherwise the calling thread waits for a
     * timeline message instead of processing anything.
     */
    private void processCurrentTimeLine(ITimeLine todayTimeLine, ITimeLine tomorrowTimeLine, String context) {
        String tag = context + " -> processCurrentTimeLine";

        if (todayTimeLine != null && tomorrowTimeLine != null) {
            synchronized (synchroniseDataObject) {
                boolean dateHasChanged = false;

                // Day rollover: the new today timeline starts on a different day from the stored
                // one, for example when the stored start is yesterday's. The first call, with -1
                // stored, never counts as a change.
                if (todayTimeLineStartTime != -1 && !timeUtil.isInSameDay(todayTimeLineStartTime, todayTimeLine.getParams().getStartTime())) {
                    dateHasChanged = true;
                }

                // Fetched first because processTimeLine rebuilds each day's buckets from this
                // collection.
                getReminders(tag);

                // Yesterday's tomorrow becomes today: its maps and reminder lists move into the
                // today slots, so processTimeLine compares the new today timeline with them rather
                // than with data from a past day.
                if (dateHasChanged) {
                    todayTimelineDataViaEventId.clear();
                    todayTimelineDataViaPlaceId.clear();
                    todayBeforeLeaveToReminders.clear();
                    todayRemovedBeforeLeaveToReminders.clear();

                    todayTimelineDataViaEventId.putAll(tomorrowTimelineDataViaEventId);
                    todayTimelineDataViaPlaceId.putAll(tomorrowTimelineDataViaPlaceId);
                    todayBeforeLeaveToReminders.addAll(tomorrowBeforeLeaveToReminders);
                    todayRemovedBeforeLeaveToReminders.addAll(tomorrowRemovedBeforeLeaveToReminders);

                    tomorrowTimelineDataViaEventId.clear();
                    tomorrowTimelineDataViaPlaceId.clear();
                    tomorrowBeforeLeaveToReminders.clear();
                    tomorrowRemovedBeforeLeaveToReminders.clear();
                }

                // Computed before the start time is overwritten, so it is true only for the very
                // first today timeline.
                boolean isInitializing = todayTimeLineStartTime == -1;
                todayTimeLineStartTime = todayTimeLine.getParams().getStartTime();
                processTimeLine(BeforeLeaveDateType.TODAY, todayTimeLine, dateHasChanged, isInitializing, tag);

                // Tomorrow's rollover is judged against its own stored start; after a today
                // rollover the tomorrow maps were just cleared, so the new tomorrow timeline is
                // compared with empty maps.
                dateHasChanged = tomorrowTimeLineStartTime != -1 && !timeUtil.isInSameDay(tomorrowTimeLineStartTime, tomorrowTimeLine.getParams().getStartTime());
                isInitializing = tomorrowTimeLineStartTime == -1;
                tomorrowTimeLineStartTime = tomorrowTimeLine.getParams().getStartTime();
                processTimeLine(BeforeLeaveDateType.TOMORROW, tomorrowTimeLine, dateHasChanged, isInitializing, tag);

                // processTimeLine may have rewritten reminders through the reminders manager, so
                // they are fetched again before every day's buckets are rebuilt and the work mode
                // is chosen.
                getReminders(tag);

                updateReminders(EnumSet.allOf(BeforeLeaveDateType.class), tag);
                setWorkMode(tag);
            }
        } else {
            // Neither caller holds the data lock here, and wait releases this monitor, so
            // handleMessage can process the incoming timeline, clear isTodayTimedOut and notify.
            synchronized (synchroniseTodayTimelineObject) {
                if (!isWaitingForTodayTimeline) {
                    try {
                        logger.d(TAG, tag + "} before wait today\\tomorrow");
                        isWaitingForTodayTimeline = true;
                        isTodayTimedOut = true;
                        // Returns after a notify or after eight seconds; the caller tells the two
                        // apart through isTodayTimedOut.
                        synchroniseTodayTimelineObject.wait(TIMEOUT_FOR_FUTURE_DAY_WAIT);
                        isWaitingForTodayTimeline = false;
                        logger.d(TAG, tag + "} after wait - isTodayTimedOut = " + isTodayTimedOut);
                    } catch (InterruptedException e) {
                        logger.e(TAG, tag + "} processCurrentTimeLine: today\\tomorrow timeline was null and thread was interrupted", e);
                    }
                } else {
                    // Only one thread waits at a time; any other returns at once and reads
                    // whatever the timed-out flag allows.
                    logger.e(TAG, tag + "} two simultaneous requests - isTodayTimedOut = " + isTodayTimedOut);
                }
            }
        }
    }

    private void processFutureTimeLine(ITimeLine timeLine, String context) {
        String tag = context + " -> processFutureTimeLine";

        // Unlike the current pair, a change of day here carries nothing over; the old future data
        // is simply discarded.
        if (timeLine != null) {
            synchronized (synchroniseDataObject) {
                // Captured before the start time is replaced, as in processCurrentTimeLine.
                boolean isInitializing = futureTimeLineStartTime == -1;
                getReminders(tag);
                boolean dateHasChanged = futureTimeLineStartTime != -1 && !timeUtil.isInSameDay(futureTimeLineStartTime, timeLine.getParams().getStartTime());

                if (dateHasChanged) {
                    futureTimelineDataViaEventId.clear();
                    futureTimelineDataViaPlaceId.clear();
                    futureBeforeLeaveToReminders.clear();
                    futureRemovedBeforeLeaveToReminders.clear();
                }

                futureTimeLineStartTime = timeLine.getParams().getStartTime();
                processTimeLine(BeforeLeaveDateType.FUTURE, timeLine, dateHasChanged, isInitializing, tag);
            }
        } else {
            synchronized (synchroniseFutureTimelineObject) {
                if (!isWaitingForFutureTimeline) {
                    try {
                        logger.d(TAG, tag + "} before wait future");
                        isWaitingForFutureTimeline = true;
                        isFutureTimedOut = true;
                        synchroniseFutureTimelineObject.wait(TIMEOUT_FOR_FUTURE_DAY_WAIT);
                        isWaitingForFutureTimeline = false;
                        logger.d(TAG, tag + "} after wait - isFutureTimedOut = " + isFutureTimedOut);
                    } catch (InterruptedException e) {
                        logger.e(TAG, tag + "} processFutureTimeLine: future timeline was null and thread was interrupted", e);
                    }
                } else {
                    logger.e(TAG, tag + "} two simultaneous requests - isFutureTimedOut = " + isFutureTimedOut);
                }
            }
        }
    }

    /**
     * Rebuilds this day's reminder buckets and derives new maps from the timeline. Unless
     * getNewDataFromTimeLine cancels, it reconciles each attached reminder by place id against the
     * old and new maps, re-attaches detached reminders whose place returned, and then replaces the
     * old maps. On cancel nothing changes, and the previous maps and reminders stay as they were.
     */
    private void processTimeLine(BeforeLeaveDateType dateType, ITimeLine timeLine, boolean dateHasChanged, boolean isInitializing, String context) {
        String tag = context + " -> processTimeLine " + dateType;

        updateReminders(EnumSet.of(dateType), tag);

        // NONE has no slot, so it leaves dateKnown false and nothing is processed.
        boolean dateKnown = true;
        Map<String, BeforeLeaveData> oldDataViaEventId = null;
        Map<PlaceID, BeforeLeaveData> oldDataViaPlaceId = null;
        ArrayList<IReminder> reminders = null;

        switch (dateType) {
            case TODAY:
                oldDataViaEventId = todayTimelineDataViaEventId;
                oldDataViaPlaceId = todayTimelineDataViaPlaceId;
                reminders = todayBeforeLeaveToReminders;
                break;
            case TOMORROW:
                oldDataViaEventId = tomorrowTimelineDataViaEventId;
                oldDataViaPlaceId = tomorrowTimelineDataViaPlaceId;
                reminders = tomorrowBeforeLeaveToReminders;
                break;
            case FUTURE:
                oldDataViaEventId = futureTimelineDataViaEventId;
                oldDataViaPlaceId = futureTimelineDataViaPlaceId;
                reminders = futureBeforeLeaveToReminders;
                break;
            default:
                dateKnown = false;
                break;
        }

        if (dateKnown) {
            Map<String, BeforeLeaveData> newDataViaEventId = new HashMap<>();
            Map<PlaceID, BeforeLeaveData> newDataViaPlaceId = new HashMap<>();

            if (getNewDataFromTimeLine(timeLine, newDataViaEventId, newDataViaPlaceId, dateHasChanged, tag)) {
                PlaceID placeId;
                BeforeLeaveData oldData;
                BeforeLeaveData newData;
                boolean oldExists;
                boolean newExists;

                // Every reminder here was bucketed with a non-null trigger time by the
                // updateReminders call at the top of this method.
                for (IReminder reminder : reminders) {
                    placeId = getPlaceId(reminder, tag);

                    oldExists = oldDataViaPlaceId.containsKey(placeId);
                    newExists = newDataViaPlaceId.containsKey(placeId);

                    logger.d(TAG, tag + "}: old\\new = " + oldExists + "\\" + newExists);

                    if (oldExists && newExists) {
                        oldData = oldDataViaPlaceId.get(placeId);
                        newData = newDataViaPlaceId.get(placeId);

                        // Updated when the timeline's trigger moved or the reminder's stored
                        // trigger differs from the new one; for example an old trigger of 9:30 and
                        // a new one of 9:45 set the reminder to 9:45.
                        if (eventTimeHasChanged(reminder, oldData, newData, tag)) {
                            updateReminder(reminder, placeId, newData.triggerTime, tag + " trigger time changed 1");
                        }
                    } else if (oldExists) {
                        // The place left the timeline: passing null detaches the reminder, and
                        // updateReminder keeps its current trigger as the before-leave time so it
                        // later sorts into the removed bucket.
                        updateReminder(reminder, placeId, null, tag + " place does not exist on new timeline");
                    } else if (newExists) {
                        BeforeLeaveData newData2 = newDataViaPlaceId.get(placeId);
                        // The place is new to this timeline; the reminder is updated only if its
                        // stored trigger differs from the new one.
                        if (eventTimeHasChanged(reminder, newData2, tag)) {
                            updateReminder(reminder, placeId, newData2.triggerTime, tag + " trigger time changed 2");
                        }
                    } else {
                        logger.d(TAG, tag + "}: isInitializing1 = " + isInitializing);
                        // Only ever ANDed, so once false it stays false for the rest of the loop.
                        // On a first run with data on either side, a reminder that matches neither
                        // map is only logged; otherwise, including a first run where both maps are
                        // empty, it is detached.
                        isInitializing = isInitializing && (oldDataViaPlaceId.size() > 0 || newDataViaPlaceId.size() > 0);
                        logger.d(TAG, tag + "}: isInitializing2 = " + isInitializing);

                        if (isInitializing) {
                            logger.e(TAG, tag + "}: unhandled reminder: " + reminder + " dateHasChanged: " + dateHasChanged +
                                    " oldSize: " + oldDataViaPlaceId.size() + " newSize" + newDataViaPlaceId.size());
                        } else {
                            updateReminder(reminder, placeId, null, tag + " place does not exist on both timelines");
                        }
                    }
                }

                // Runs after the loop, so a reminder detached above is not re-attached in this
                // pass, because the removed buckets were built before the loop.
                anchorRemovedReminders(dateType, newDataViaPlaceId, tag);

                // Cleared and refilled rather than reassigned, since the fields are final and
                // getRelevantDataForTime reads these same maps.
                oldDataViaEventId.clear();
                oldDataViaPlaceId.clear();

                oldDataViaEventId.putAll(newDataViaEventId);
                oldDataViaPlaceId.putAll(newDataViaPlaceId);
            }
        }
    }

    /**
     * Sorts the cached reminders into buckets for the given days only; other days' lists are left
     * untouched. A reminder goes by its trigger time if it has one, otherwise by its before-leave
     * time into a removed list. A time outside today, tomorrow and the stored future day maps to
     * NONE, which has no case and is dropped.
     */
    private void updateReminders(EnumSet<BeforeLeaveDateType> dateTypes, String context) {
        String tag = context + " -> updateReminders";

        for (BeforeLeaveDateType dateType : dateTypes) {
            switch (dateType) {
                case TODAY:
                    todayBeforeLeaveToReminders.clear();
                    todayRemovedBeforeLeaveToReminders.clear();
                    break;
                case TOMORROW:
                    tomorrowBeforeLeaveToReminders.clear();
                    tomorrowRemovedBeforeLeaveToReminders.clear();
                    break;
                case FUTURE:
                    futureBeforeLeaveToReminders.clear();
                    futureRemovedBeforeLeaveToReminders.clear();
                    break;
            }
        }

        Long triggerTime;
        Long beforeLeaveTime;
        BeforeLeaveDateType dateType;

        // If no reminder fetch has succeeded yet, the requested buckets just stay empty.
        if (allBeforeLeaveToReminders != null) {
            for (IReminder reminder : allBeforeLeaveToReminders) {
                triggerTime = getTriggerTime(reminder, tag);
                if (triggerTime != null) {
                    dateType = getBeforeLeaveDateType(triggerTime);

                    if (dateTypes.contains(dateType)) {
                        switch (dateType) {
                            case TODAY:
                                todayBeforeLeaveToReminders.add(reminder);
                                break;
                            case TOMORROW:
                                tomorrowBeforeLeaveToReminders.add(reminder);
                                break;
                            case FUTURE:
                                futureBeforeLeaveToReminders.add(reminder);
                                break;
                        }
                    }
                } else {
                    beforeLeaveTime = getBeforeLeaveTime(reminder, tag);
                    if (beforeLeaveTime != null) {
                        dateType = getBeforeLeaveDateType(beforeLeaveTime);

                        if (dateTypes.contains(dateType)) {
                            switch (dateType) {
                                case TODAY:
                                    todayRemovedBeforeLeaveToReminders.add(reminder);
                                    break;
                                case TOMORROW:
                                    tomorrowRemovedBeforeLeaveToReminders.add(reminder);
                                    break;
                                case FUTURE:
                                    futureRemovedBeforeLeaveToReminders.add(reminder);
                                    break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills the two new maps from the ordered tasks and returns false to cancel the update. It
     * cancels when an empty timeline arrives on a new day, or at the first task whose trigger is
     * not after now; the maps may then hold a partial result, which processTimeLine ignores.
     */
    private boolean getNewDataFromTimeLine(ITimeLine timeLine,
                                           Map<String, BeforeLeaveData> newDataViaEventId,
                                           Map<PlaceID, BeforeLeaveData> newDataViaPlaceId,
                                           boolean dateHasChanged, String context) {
        boolean cancelled = false;
        long currentTime = timeUtil.getCurrentTimeMillis();

        List<ITask> orderedTasks = timeLine.getOrderedTasks();
        // An empty timeline on an unchanged day still succeeds, so the new maps are empty and the
        // day's attached reminders are detached by processTimeLine.
        if (orderedTasks.size() == 0 && dateHasChanged) {
            cancelled = true;
        } else {
            BeforeLeaveData beforeLeaveData;

            for (ITask task : orderedTasks) {
                beforeLeaveData = getBeforeLeaveDataFromTask(task);
                logger.d(TAG, context + "}: beforeLeaveData = " + beforeLeaveData);

                // A task with no data returns true and is skipped; only a trigger that is not in
                // the future stops the loop.
                if (!addBeforeLeaveData(beforeLeaveData, currentTime, newDataViaEventId, newDataViaPlaceId, context)) {
                    cancelled = true;
                    break;
                }
            }
        }

        return !cancelled;
    }

    /**
     * Produces data only for travel tasks to a known destination that are not end-of-day travel
     * and that lead to an event or routine; anything else yields null.
     */
    private BeforeLeaveData getBeforeLeaveDataFromTask(ITask task) {
        BeforeLeaveData beforeLeaveData = null;

        if (task instanceof TravelTask) {
            TravelTask travelTask = (TravelTask)task;

            TSOPlace destination = travelTask.getDestination();
            if (destination != null && !travelTask.isEndOfDayTravel()) {
                String eventId;
                TaskType eventType;
                long eventTime = 0;

                ATask destinationTask = travelTask.getDestinationTask();
                if (destinationTask instanceof EventTask) {
                    IEvent event = ((EventTask)destinationTask).getEvent();
                    eventId = event.getId();
                    eventTime = event.getArrivalTime();
                } else if (destinationTask instanceof RoutineTask) {
                    IRoutineObject routine = ((RoutineTask)destinationTask).getRoutine();
                    eventId = routine.getRoutineInstanceId();
                    eventTime = routine.getArriveTime();
                } else {
                    eventId = null;
                }

                if (eventId != null) {
                    eventType = destinationTask.getType();

                    long triggerTime = travelTask.getTravelStartTime();
                    // With no start time on a routed trip that has no valid route, the arrival
                    // time is used as the start, so an event arriving at 11:00 gives a trigger at
                    // 10:30.
                    if (triggerTime <= 0 && travelTask.getTravelType() == TravelType.WITH_ROUTE && !travelTask.hasValidRoute()) {
                        triggerTime = eventTime;
                    }
                    // If the start is not positive and the fallback above does not apply, the
                    // result is negative; addBeforeLeaveData then rejects it and the whole
                    // timeline is cancelled.
                    triggerTime -= DEFAULT_BEFORE_LEAVE_TIME;
                    beforeLeaveData = new BeforeLeaveData(destination, eventTime, triggerTime, eventId, eventType);
                }
            }
        }

        return beforeLeaveData;
    }

    /**
     * Null data counts as added. An event-id entry overwrites an earlier one with the same id,
     * while a place keeps the first entry seen, which is the earliest task to that place in
     * timeline order.
     */
    private boolean addBeforeLeaveData(BeforeLeaveData beforeLeaveData,
                                       long currentTime,
                                       Map<String, BeforeLeaveData> newDataViaEventId,
                                       Map<PlaceID, BeforeLeaveData> newDataViaPlaceId,
                                       String context) {
        boolean added = true;

        if (beforeLeaveData != null) {
            long triggerTime = beforeLeaveData.triggerTime;

            if (triggerTime > currentTime) {
                logger.d(TAG, context + "}: valid data for " + beforeLeaveData);
                PlaceID placeId = beforeLeaveData.place.getPlaceId();
                newDataViaEventId.put(beforeLeaveData.eventId, beforeLeaveData);
                if (!newDataViaPlaceId.containsKey(placeId)) {
                    newDataViaPlaceId.put(placeId, beforeLeaveData);
                }
            } else {
                logger.d(TAG, context + "}: invalid data for " + beforeLeaveData);
                added = false;
            }
        }

        return added;
    }

    /**
     * Re-attaches the day's detached reminders whose place is on the new timeline: each gets the
     * new trigger time and moves from the removed list to the timeline list.
     */
    private void anchorRemovedReminders(BeforeLeaveDateType dateType,
                                        Map<PlaceID, BeforeLeaveData> newDataViaPlaceId,
                                        String context) {
        ArrayList<IReminder> removedReminders = null;
        ArrayList<IReminder> timelineReminders = null;

        switch (dateType) {
            case TODAY:
                removedReminders = todayRemovedBeforeLeaveToReminders;
                timelineReminders = todayBeforeLeaveToReminders;
                break;
            case TOMORROW:
                removedReminders = tomorrowRemovedBeforeLeaveToReminders;
                timelineReminders = tomorrowBeforeLeaveToReminders;
                break;
            case FUTURE:
                removedReminders = futureRemovedBeforeLeaveToReminders;
                timelineReminders = futureBeforeLeaveToReminders;
                break;
        }

        if (removedReminders != null) {
            PlaceID placeId;
            Iterator<IReminder> iterator = removedReminders.iterator();
            IReminder reminder;

            while (iterator.hasNext()) {
                reminder = iterator.next();
                placeId = getPlaceId(reminder, context);

                if (newDataViaPlaceId.containsKey(placeId)) {
                    updateReminder(reminder, placeId, newDataViaPlaceId.get(placeId).triggerTime, context + " reminder added");
                    // Removal goes through the iterator so the list can shrink during the loop.
                    iterator.remove();
                    timelineReminders.add(reminder);
                }
            }
        }
    }

    /**
     * Null means the trigger is not a BEFORE_LEAVE_TO time trigger, which is logged as an error,
     * or that it has no trigger time, as for reminders detached by updateReminder.
     */
    private Long getTriggerTime(IReminder reminder, String context) {
        String tag = context + " -> getTriggerTime";
        Long triggerTime = null;
        ITrigger trigger = reminder.getTrigger();

        if (trigger instanceof TimeTrigger && trigger.getTriggerType() == TriggerType.BEFORE_LEAVE_TO) {
            triggerTime = ((TimeTrigger)trigger).getTriggerTime();
            if (triggerTime == null) {
                logger.d(TAG, tag + "}: triggerTime = null for " + reminder.toString());
            }
        } else {
            logger.e(TAG, tag + "}: illegal trigger for reminder: " + reminder.toString());
        }

        return triggerTime;
    }

    /**
     * Same checks as getTriggerTime, but reads the before-leave time that updateReminder stores
     * when it detaches a reminder.
     */
    private Long getBeforeLeaveTime(IReminder reminder, String context) {
        String tag = context + " -> getBeforeLeaveTime";
        Long beforeLeaveTime = null;
        ITrigger trigger = reminder.getTrigger();

        if (trigger instanceof TimeTrigger && trigger.getTriggerType() == TriggerType.BEFORE_LEAVE_TO) {
            beforeLeaveTime = ((TimeTrigger)trigger).getBeforeLeaveTime();
            if (beforeLeaveTime == null) {
                logger.e(TAG, tag + "}: beforeLeaveTime = null for " + reminder.toString());
            }
        } else {
            logger.e(TAG, tag + "}: illegal trigger for reminder: " + reminder.toString());
        }

        return beforeLeaveTime;
    }

    /**
     * Returns null, with an error logged, when the trigger is not a BEFORE_LEAVE_TO time trigger
     * or carries no place.
     */
    private PlaceID getPlaceId(IReminder reminder, String context) {
        String tag = context + " -> getPlaceId";
        PlaceID placeId = null;
        ITrigger trigger = reminder.getTrigger();

        if (trigger instanceof TimeTrigger && trigger.getTriggerType() == TriggerType.BEFORE_LEAVE_TO) {
            placeId = ((TimeTrigger)trigger).getPlaceId();
            if (placeId == null) {
                logger.e(TAG, tag + "}: placeId = null for " + reminder.toString());
            }
        } else {
            logger.e(TAG, tag + "}: illegal trigger for reminder: " + reminder.toString());
        }

        return placeId;
    }

    /**
     * Today and tomorrow are judged against the current clock; FUTURE matches only the day of the
     * stored future timeline, so it is never chosen before a future timeline has been processed.
     */
    private BeforeLeaveDateType getBeforeLeaveDateType(long time) {
        BeforeLeaveDateType dateType = BeforeLeaveDateType.NONE;

        if (timeUtil.isToday(time)) {
            dateType = BeforeLeaveDateType.TODAY;
        } else if (timeUtil.isTomorrow(time)) {
            dateType = BeforeLeaveDateType.TOMORROW;
        } else if (futureTimeLineStartTime > 0 && timeUtil.isInSameDay(futureTimeLineStartTime, time)) {
            dateType = BeforeLeaveDateType.FUTURE;
        }

        return dateType;
    }

    private boolean eventTimeHasChanged(IReminder reminder, BeforeLeaveData oldData, BeforeLeaveData newData, String context) {
        // Compares the triggers of the two timeline snapshots first, then the reminder's stored
        // trigger against the new one.
        return newData.triggerTime != oldData.triggerTime || eventTimeHasChanged(reminder, newData, context);
    }

    private boolean eventTimeHasChanged(IReminder reminder, BeforeLeaveData newData, String context) {
        return newData.triggerTime != getTriggerTime(reminder, context);
    }

    /**
     * A non-null triggerTime attaches the reminder with that time and no before-leave time. Null
     * detaches it: the trigger gets no time, and the reminder's current trigger becomes its
     * before-leave time. Build and update failures are logged, not thrown, so callers go on with
     * the next reminder.
     */
    private void updateReminder(IReminder reminder, PlaceID placeId, Long triggerTime, String context) {
        String tag = context + " -> updateReminder";

        try {
            Long beforeLeaveTime = null;
            if (triggerTime == null) {
                beforeLeaveTime = getTriggerTime(reminder, tag);
            }

            TimeTrigger.TimeTriggerBuilder triggerBuilder = new TimeTrigger.TimeTriggerBuilder(triggerTime, placeId).setBeforeLeaveTime(beforeLeaveTime);
            IReminder newReminder = ReminderUtils.buildReminder(reminder, triggerBuilder.build());
            logger.d(TAG, tag + "}: reminder updated: triggerTime = " + triggerTime);
            Result result = remindersManager.updateReminder(newReminder);

            if (!result.isSuccess()) {
                logger.e(TAG, tag + "}: error updating reminder: " + result.getMessage());
            }
        } catch (TriggerBuildException e) {
            logger.e(TAG, tag + "}: error building trigger", e);
        } catch (ReminderBuildException e) {
            logger.e(TAG, tag + "}: error building reminder", e);
        }
    }

    @Override
    public void onAlarm(String alarmName, String alarmId, String alarmTriggeredExtra) {
        synchronized (synchroniseDataObject) {
            // Reacts only to its own wake-up alarm, and re-evaluates the work mode under the data
            // lock.
            if (ACTIVATE_ALARM_ID.equals(alarmId)) {
                setWorkMode("{onAlarm");
            }
        }
    }

    /**
     * Cancels the pending wake-up alarm and refreshes the reminders and all buckets. It then looks
     * only at today's and tomorrow's attached reminders, so future-day reminders never affect the
     * mode.
     */
    private void setWorkMode(String context) {
        String tag = context + " -> setWorkMode";

        alarmManager.cancelAlarm(this, ACTIVATE_ALARM_ID);

        getReminders(tag);
        updateReminders(EnumSet.allOf(BeforeLeaveDateType.class), tag);

        ArrayList<IReminder> reminders = new ArrayList<>();

        reminders.addAll(todayBeforeLeaveToReminders);
        reminders.addAll(tomorrowBeforeLeaveToReminders);

        Long triggerTime;
        long nextTriggerTime = 0;
        long now = timeUtil.getCurrentTimeMillis();
        // Local flag, separate from the field of the same name, which only the two switch methods
        // change.
        boolean isInActiveMode = false;

        for (IReminder reminder : reminders) {
            triggerTime = getTriggerTime(reminder, tag);
            if (triggerTime != null) {
                logger.d(TAG, tag + "}: triggerTime: " + triggerTime + " (" + TimeFormatUtil.timeToStr(triggerTime) + ")");
                // Also true for a trigger that has already passed, since the difference is then
                // negative.
                if (triggerTime - now < ACTIVATE_ALARM_DELAY) {
                    isInActiveMode = true;
                }
                // Zero means none has been found yet, so the first trigger seeds the minimum.
                if (triggerTime < nextTriggerTime || nextTriggerTime == 0) {
                    nextTriggerTime = triggerTime;
                }
            } else {
                logger.e(TAG, tag + "}: triggerTime = null for added reminder: " + reminder.toString());
            }
        }

        if (isInActiveMode) {
            switchToActiveWorkMode(tag);
        } else {
            switchToBackgroundWorkMode(tag);
            // With no attached reminder nextTriggerTime stays 0 and no alarm is scheduled.
            setActiveWorkModeAlarm(now, nextTriggerTime, tag);
        }
    }

    /**
     * Schedules an alarm ACTIVATE_ALARM_DELAY before the next trigger time, so that the active work mode
     * is switched on before the trigger fires.
     */
    private void setActiveWorkModeAlarm(long now, long nextTriggerTime, String context) {
        String tag = context + " -> setActiveWorkModeAlarm";

        if (nextTriggerTime != 0) {
            // For example, now 9:00, earliest trigger 10:00 and a 15-minute delay give an alarm in
            // 45 minutes. setWorkMode reaches here only when every trigger is at least the delay
            // away, so the value is not negative.
            long timeToAlert = nextTriggerTime - now - ACTIVATE_ALARM_DELAY;
            logger.d(TAG, tag + "}: rescheduling alarm. next alert in: " + timeToAlert + " (millis) " + "(" + TimeFormatUtil.timeToStr(nextTriggerTime - ACTIVATE_ALARM_DELAY) + ")");
            alarmManager.setApproximateAlarm(this, BEFORE_LEAVE_MANAGER_ACTION, ACTIVATE_ALARM_ID, null, timeToAlert);
        }
    }

    private void switchToActiveWorkMode(String context) {
        String tag = context + " -> switchToActiveWorkMode";
        // Skips the call when already active, so repeated timeline updates do not send the same
        // mode again.
        if (!isInActiveMode) {
            WorkMode realMode = timeLineManager.switchWorkMode(WorkMode.ACTIVE);
            logger.d(TAG, tag + "}: switchToActiveWorkMode ACTIVE (real mode is now " + realMode + ")");
            isInActiveMode = true;
        }
    }

    private void switchToBackgroundWorkMode(String context) {
        String tag = context + " -> switchToBackgroundWorkMode";
        // Skips the call unless active mode was requested before, matching switchToActiveWorkMode.
        if (isInActiveMode) {
            WorkMode realMode = timeLineManager.switchWorkMode(WorkMode.BACKGROUND);
            logger.d(TAG, tag + "}: switchToBackgroundWorkMode BACKGROUND (real mode is now " + realMode + ")");
            isInActiveMode = false;
        }
    }
}
