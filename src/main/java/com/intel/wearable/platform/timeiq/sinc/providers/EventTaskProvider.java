/*
 * Supplies timeline tasks built from BE and calendar events. A reset fetches the events that fall
 * in the provider's range, caches them and turns each one into an EventTask, and getTasks then
 * serves those cached tasks. Event-change messages, initialization messages and a change of the
 * default preferred mode of transport each start a refresh on a single background thread. The
 * refresh repeats the fetch and, when the events in range have changed, posts a
 * SINC_PROVIDER_UPDATE message. The range and the futureDay flag are shared with subclasses, and
 * initialize registers for messages and preference changes before the first load.
 */
package com.intel.wearable.platform.timeiq.sinc.providers;

import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessage;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessageListener;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.TransportType;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.events.IEvent;
import com.intel.wearable.platform.timeiq.api.events.TSOEventType;
import com.intel.wearable.platform.timeiq.api.events.TSOEventsResponse;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.messagehandler.IInternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.messagehandler.InitializationCompletedMsg;
import com.intel.wearable.platform.timeiq.common.messagehandler.InitializedComponents;
import com.intel.wearable.platform.timeiq.common.messagehandler.InnerMessageType;
import com.intel.wearable.platform.timeiq.common.messagehandler.MessageImpl;
import com.intel.wearable.platform.timeiq.common.preferences.IPrefsChangedListener;
import com.intel.wearable.platform.timeiq.common.preferences.ISdkDefaultPrefs;
import com.intel.wearable.platform.timeiq.common.time.TimeRange;
import com.intel.wearable.platform.timeiq.events.EventChangeMsg;
import com.intel.wearable.platform.timeiq.events.EventsUtils;
import com.intel.wearable.platform.timeiq.events.IEventsEngineModule;
import com.intel.wearable.platform.timeiq.events.TSOEventAttendanceType;
import com.intel.wearable.platform.timeiq.route.RouteUtils;
import com.intel.wearable.platform.timeiq.sinc.messages.SincInternalMessage;
import com.intel.wearable.platform.timeiq.sinc.tasks.ATask;
import com.intel.wearable.platform.timeiq.sinc.tasks.EventTask;
import com.intel.wearable.platform.timeiq.sinc.tasks.EventTaskFactory;
import com.intel.wearable.platform.timeiq.sinc.utils.TimeLineRange;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class EventTaskProvider implements IMessageListener, IPrefsChangedListener, ITaskProvider {

    private static final String PROVIDER_NAME = "EventTaskProvider";

    private static final String TAG = PROVIDER_NAME;

    private final EventTaskFactory                  eventTaskFactory;

    private final IEventsEngineModule               eventsEngineModule;

    protected final IInternalMessageEngine          internalMessageEngine;

    private final ITSOLogger                        logger;

    private final ISdkDefaultPrefs                  sdkDefaultPrefs;

    //caches
    private ProviderDataHolder<IEvent>              localEventsCache = new ProviderDataHolder<>();
    /**
     * Tasks built from the events in localEventsCache. Both holders are replaced together in
     * updateProviderState and cleared together when the range is null.
     */
    private ProviderDataHolder<EventTask>           localTasks = new ProviderDataHolder<>();

    private ExecutorService                         executorService;

    /**
     * Mode of transport in effect when the tasks were last built. A different value forces a
     * rebuild even when the events have not changed.
     */
    private TransportType                localDefaultPreferredMot;

    /**
     * Range of the owning timeline. resetProvider sets it, and each background refresh reads it
     * again.
     */
    protected TimeLineRange                         timeRange;

    /**
     * When true, every event-change message triggers a refresh whatever its time-frame flag says;
     * the future-day subclass sets it.
     */
    protected boolean                               futureDay;

    protected EventTaskProvider(EventTaskFactory eventTaskFactory, IEventsEngineModule eventsEngineModule,
                                IInternalMessageEngine internalMessageEngine, ITSOLogger logger,
                                ISdkDefaultPrefs sdkDefaultPrefs, ExecutorService executorService) {
        this.eventTaskFactory = eventTaskFactory;
        this.eventsEngineModule = eventsEngineModule;
        this.internalMessageEngine = internalMessageEngine;
        this.logger = logger;
        this.sdkDefaultPrefs = sdkDefaultPrefs;
        this.executorService = executorService;
    }

    /**
     * Resolves every dependency through the global ClassFactory instance.
     */
    public EventTaskProvider() {
        this(ClassFactory.getInstance());
    }

    public EventTaskProvider(ClassFactory classFactory) {
        this(
                classFactory.resolve(EventTaskFactory.class),
                classFactory.resolve(IEventsEngineModule.class),
                classFactory.resolve(IInternalMessageEngine.class),
                classFactory.resolve(ITSOLogger.class),
                classFactory.resolve(ISdkDefaultPrefs.class)
        );
    }

    public EventTaskProvider(EventTaskFactory eventTaskFactory,
                             IEventsEngineModule eventsEngineModule,
                             IInternalMessageEngine internalMessageEngine,
                             ITSOLogger logger,
                             ISdkDefaultPrefs sdkDefaultPrefs) {
        // One worker thread with a one-slot queue and a discard-oldest policy. While a refresh
        // runs, at most one more can wait, and a newer request replaces it. For example, if three
        // change messages arrive during a refresh, only the third stays queued, so a burst turns
        // into one follow-up refresh.
        this(
                eventTaskFactory,
                eventsEngineModule,
                internalMessageEngine,
                logger,
                sdkDefaultPrefs,
                new ThreadPoolExecutor(1, 1,
                        0L, TimeUnit.MILLISECONDS,
                        new ArrayBlockingQueue(1),
                        new ThreadPoolExecutor.DiscardOldestPolicy())
        );
    }

    /**
     * called on reset and on asynchronous updates.
     * @return whether the events in the given range differ from the cached ones
     */
    private synchronized boolean updateProviderState(TimeRange timeRange) {
        boolean isChanged = false;
        //get events relevant to time line time range
        Set<IEvent> events = getEvents(timeRange.getStart(), timeRange.getEnd());
        logger.d(TAG, "fetched " + events.size() + " events");
        // The change check compares the fetched events with the cached events that overlap the
        // range, before the cache is replaced, so the result reports a difference from the
        // previous state.
        Set<IEvent> eventsInRange = eventsInRange(localEventsCache, timeRange);
        if (!eventsInRange.equals(events)) {
            isChanged = true;
        }
        TransportType defaultPreferredMot = RouteUtils.getDefaultPreferredMot(sdkDefaultPrefs);
        // The caches and tasks are rebuilt when the fetched set differs from the whole cache or
        // when the preferred mode of transport has changed. A transport change on its own rebuilds
        // the tasks but leaves isChanged false, so no update message follows.
        if (!localEventsCache.sameData(events) || (localDefaultPreferredMot != defaultPreferredMot)) { //reset the caches
            logger.d(TAG, "resetting caches");
            localEventsCache.reset(events);
            localDefaultPreferredMot = defaultPreferredMot;
            buildTasks(events);
        }
        return isChanged;
    }

    private void buildTasks(Set<IEvent> events) {
        // Each event yields one task tagged with this provider's name; tasks that compare equal
        // collapse into one entry in the set.
        Set<EventTask> eventTasks = new HashSet<>();
        for (IEvent event : events) {
            eventTasks.add(eventTaskFactory.createEventTask(event, PROVIDER_NAME));
        }
        localTasks.reset(eventTasks);
    }

    @Override
    public Set<ATask> getTasks() {
        // Copies the cached tasks into a fresh set, so callers can change the result without
        // touching the cache.
        Set<ATask> ret = new HashSet<>();
        for (EventTask eventTask : localTasks) {
            ret.add(eventTask);
        }
        logger.d(TAG, "got " + ret.size() + " tasks from event task provider");
        return ret;
    }

    @Override
    public void resetProvider(TimeLineRange timeRange) {
        // The range is stored even when it is null, so a later background refresh uses whatever
        // range was set last.
        this.timeRange = timeRange;
        if (timeRange != null) {
            updateProviderState(timeRange.toTimeRange());
        }
        else {
            // A null range clears both caches, so getTasks then returns an empty set.
            localEventsCache.reset(null);
            localTasks.reset(null);
        }
    }

    @Override
    public void initialize(TimeLineRange timeRange) {
        // Registers for messages and preference changes, then loads the first state synchronously
        // through resetProvider.
        internalMessageEngine.register(this);
        sdkDefaultPrefs.registerForChange(this);
        resetProvider(timeRange);
    }

    @Override
    public Set<ATask> getTasksIgnoreCache(TimeLineRange timeRange) {
        Set<ATask> ret = new HashSet<>();
        // Builds tasks straight from a fresh fetch without reading or updating the caches, so a
        // call for another range leaves this provider's state as it was.
        Set<IEvent> events = getEvents(timeRange.getStart(), timeRange.getEnd());
        for (IEvent event : events) {
            ret.add(eventTaskFactory.createEventTask(event, PROVIDER_NAME));
        }
        logger.d(TAG, "got " + ret.size() + " tasks from event task provider");
        return ret;
    }

    private Set<IEvent> getEvents() {
        return getEvents(timeRange.getStart(), timeRange.getEnd());
    }

    private Set<IEvent> getEvents(long start, long end) {
        Set<IEvent> ret = new HashSet<>();
        // Until the events engine reports that it is initialized, an empty set is returned; the
        // INIT_COMPLETED branch in onReceive refreshes once the engine is ready.
        if(eventsEngineModule.isInitialized()){
            List<TSOEventType> eventTypes = Arrays.asList(TSOEventType.BE, TSOEventType.CALENDAR);
            ResultData eventsResult = eventsEngineModule.getResolvedEventsByDates(eventTypes, start, end);
            if (eventsResult != null && eventsResult.isSuccess()) {
                TSOEventsResponse data = (TSOEventsResponse) eventsResult.getData();
                if (data != null && data.getEventsList() != null) {
                    for (final IEvent event : data.getEventsList()) {
                        //filter out long calendar events
                        if(!(EventsUtils.isLongCalendarEvent(event)) && event.getAttendanceType()!= TSOEventAttendanceType.NOT_GOING) {
                            ret.add(event);
                        }
                    }
                } else {
                    // This branch logs only when the result succeeded but carried no event list. A
                    // null or failed result returns the empty set without a log entry.
                    logger.i(TAG, "failed to get resolved events " + eventsResult.getMessage());
                }
            }
        }
        else {
            logger.d(TAG, "event engine module is not initialized ");
        }
        return ret;
    }

    private Set<IEvent> eventsInRange(ProviderDataHolder<IEvent> eventsCache,TimeRange timeRange) {
        Set<IEvent> ret = new HashSet<>();
        if (eventsCache != null && timeRange != null) {
            for (IEvent event : localEventsCache) {
                // An event spans from its arrival time for its duration. For example, arrival 1000
                // with duration 500 covers 1000 to 1500, which overlaps a range starting at 1400.
                TimeRange eventTimeRange = new TimeRange(event.getArrivalTime(), event.getArrivalTime() + event.getDuration());
                if (eventTimeRange.overlaps(timeRange)) {
                    ret.add(event);
                }
            }
        }
        return ret;
    }

    @Override
    public void onReceive(final IMessage msg) {
        if (msg != null) {
            if (InnerMessageType.EVENTS_CHANGE == msg.getType()) {
                logger.d(TAG, "got event change message: " + msg);
                EventChangeMsg eventChangeMsg = (EventChangeMsg) msg.getData();
                Boolean inTimeFrame = eventChangeMsg.getInTimeFrame();
                //if this is a future day, update the current timeline also if the message has no timeframe
                //if its not a future day then update if the timeframe is generic or current.
                if (futureDay || inTimeFrame == null || inTimeFrame) {
                    asynchUpdateProvider();
                }
            }
            else if (InnerMessageType.INIT_COMPLETED == msg.getType()) {
                logger.d(TAG, "got initialization message: " + msg);
                InitializationCompletedMsg initializationCompletedMsg = (InitializationCompletedMsg) msg.getData();
                InitializedComponents component = initializationCompletedMsg.getInitializedComponent();
                // Only the events engine module or the SDK loader finishing triggers a refresh,
                // because getEvents returns nothing until the engine is ready.
                if (component == InitializedComponents.EVENTS_ENGINE_MODULE ||
                        component == InitializedComponents.SDK_LOADER) {
                    asynchUpdateProvider();
                }
            }

        }
    }

    @Override
    public void onChange(String key, Object value) {
        // Only the default preferred mode of transport matters here, since updateProviderState
        // rebuilds the tasks when it changes.
        if(key != null && key.equals("TimelinePrefs.DEFAULT_PREFERRED_MOT")) {
            asynchUpdateProvider();
        }
    }

    protected void asynchUpdateProvider() {
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // The range is read when the job runs, not when it is submitted, so a reset
                    // that happens in between is picked up.
                    TimeRange timeRange = EventTaskProvider.this.timeRange.toTimeRange();
                    boolean isChanged = updateProviderState(timeRange);

                    if (isChanged) {
                        //notify that this provider's tasks changed
                        logger.d(TAG, "sending sinc provider message");
                        // The message carries the refreshed range, the futureDay flag and this
                        // provider's name as its source.
                        final MessageImpl<InnerMessageType, SincInternalMessage> msg =
                                new MessageImpl<>(InnerMessageType.SINC_PROVIDER_UPDATE,
                                        new SincInternalMessage(timeRange, futureDay, PROVIDER_NAME));
                        internalMessageEngine.addMessage(msg);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    logger.e(TAG, "failed to update event task provider",e);
                    throw e;
                }
            }
        });
    }

    @Override
    protected void finalize() {
        // Stops the worker thread when the provider is garbage-collected.
        executorService.shutdown();
    }

}
