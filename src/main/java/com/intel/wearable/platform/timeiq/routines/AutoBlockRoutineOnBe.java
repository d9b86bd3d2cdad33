/*
 * Listens on the internal message engine for events-change messages that report an added BE event,
 * and blocks routines at that event's place when the event came from a routine. start() registers
 * the listener, and nothing arrives before it is called. onReceive filters the message and passes
 * one event id to onBeEventAdded. That method reloads the event from the events engine on the
 * executor. It then calls routinesManager.blockRoutines with the arrival time for a one-off event,
 * or with the arrival weekday for a recurring one.
 */
package com.intel.wearable.platform.timeiq.routines;

import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessage;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessageListener;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.events.BeEvent;
import com.intel.wearable.platform.timeiq.api.events.EventSource;
import com.intel.wearable.platform.timeiq.api.events.IEvent;
import com.intel.wearable.platform.timeiq.api.events.TSOEventType;
import com.intel.wearable.platform.timeiq.api.routines.IRoutinesManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.messagehandler.IInternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.messagehandler.InnerMessageType;
import com.intel.wearable.platform.timeiq.events.EventChangeMsg;
import com.intel.wearable.platform.timeiq.events.IEventsEngineModule;
import com.intel.wearable.platform.timeiq.events.TSOEventChangeType;

import java.util.Calendar;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AutoBlockRoutineOnBe implements IMessageListener {


    private static final String TAG = AutoBlockRoutineOnBe.class.getSimpleName();

    private final ITSOLogger logger;

    private final IInternalMessageEngine internalMessageHandler;
    private final IRoutinesManager routinesManager;
    private final IEventsEngineModule eventsEngine;
    /**
     * Runs the event lookup and blocking, so the message engine's thread does not wait for them.
     */
    private final Executor executor;

    private AutoBlockRoutineOnBe() {
        this(ClassFactory.getInstance());
    }

    /**
     * Default wiring resolves the collaborators from the ClassFactory. Its executor has no core
     * threads, at most one thread and an unbounded queue, so tasks run one at a time in submission
     * order and the worker ends after one idle minute.
     */
    private AutoBlockRoutineOnBe(ClassFactory cf) {
        this(cf.resolve(ITSOLogger.class),
                cf.resolve(IRoutinesManager.class),
                cf.resolve(IEventsEngineModule.class),
                cf.resolve(IInternalMessageEngine.class),
                new ThreadPoolExecutor(0, 1, 1, TimeUnit.MINUTES,
                        new LinkedBlockingQueue<Runnable>()));

    }

    /**
     * Injection constructor. Any Executor is accepted; a same-thread executor makes onBeEventAdded
     * finish before onReceive returns.
     */
    public AutoBlockRoutineOnBe(ITSOLogger logger, IRoutinesManager routinesManager, IEventsEngineModule eventsEngine,
                                IInternalMessageEngine internalMessageHandler, Executor executor) {
        this.logger = logger;
        this.routinesManager = routinesManager;
        this.eventsEngine = eventsEngine;
        this.internalMessageHandler = internalMessageHandler;
        this.executor = executor;
    }

    public void start() {
        internalMessageHandler.register(this);
    }

    @Override
    public void onReceive(IMessage msg) {
        if (msg != null && InnerMessageType.EVENTS_CHANGE == msg.getType()) {
            // The cast relies on EVENTS_CHANGE messages carrying an EventChangeMsg as their data.
            EventChangeMsg data = (EventChangeMsg) msg.getData();
            if (data.getTsoEventType() == TSOEventType.BE && data.getTsoEventChangeType() == TSOEventChangeType.ADD) {
                Set<EventChangeMsg.EventInfo> eventsInfo = data.getEventsInfo();
                if (eventsInfo != null && eventsInfo.size() > 0) {
                    // Takes the id of the first element the set's iterator yields; other ids in
                    // the same message are not passed on from here.
                    onBeEventAdded(eventsInfo.iterator().next().getEventId());
                }
            }
        }
    }

    private void onBeEventAdded(final String eventId) {
        // eventId is captured by the task, and the event is read from the events engine only when
        // the task runs, not when the message arrives.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ResultData<IEvent> eventRes = eventsEngine.getEvent(eventId);
                // A failed, null or empty lookup ends the task without blocking anything.
                if (eventRes != null && eventRes.isSuccess() && eventRes.getData() != null) {
                    IEvent event = eventRes.getData();
                    // Checked again on the loaded event: only BE events whose source is ROUTINE
                    // lead to a block.
                    if (event.getEventType() == TSOEventType.BE && event.getEventSource() == EventSource.ROUTINE) {
                        PlaceID placeId = event.getLocation().getPlaceId();
                        long arrivalTime = event.getArrivalTime();
                        // The cast relies on events of type BE being BeEvent instances; a null
                        // recurrence marks a one-off event.
                        if (((BeEvent) event).getRecurrenceDetails() == null) { //not recurring event
                            routinesManager.blockRoutines(placeId, arrivalTime, "AUTO_BE"); //TODO do something with the result ?
                            logger.d(TAG, String.format("Non recurring BE event (%s) created from routine - blocking routines at %s and time %s", eventId, placeId, new Date(arrivalTime)));
                        } else {
                            //its recurring
                            Calendar cal =  Calendar.getInstance();
                            cal.setTimeInMillis(arrivalTime);
                            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, in the default
                            // time zone. An arrival on a Monday gives 2, and that weekday is then
                            // passed to blockRoutines.
                            int day = cal.get(Calendar.DAY_OF_WEEK);
                            routinesManager.blockRoutines(placeId, day, "AUTO_BE");
                            logger.d(TAG, String.format("Recurring BE event (%s) created from routine - blocking routines at %s and day %d", eventId, placeId, day));
                        }
                    }
                }
            }
        });

    }


}
