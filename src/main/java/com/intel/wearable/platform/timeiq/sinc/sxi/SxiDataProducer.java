/*
 * Builds one SxiData snapshot of the user's situation from a multi-day timeline. The snapshot
 * holds today's first stay, a high-confidence destination with its arrival time, up to two
 * upcoming events and one arrive-at-work routine, and the conflicts of the first event. It also
 * holds a reminder count and, from 17:00, a summary built from the timeline at index 1. getSxi
 * drives the whole flow and calls getTodaysTasks to pick the tasks. SxiUtils turns timeline tasks
 * into Sxi data objects, and EtaToDestinationHolder supplies the route duration.
 */
package com.intel.wearable.platform.timeiq.sinc.sxi;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.destinationhandler.DestinationType;
import com.intel.wearable.platform.timeiq.api.destinationhandler.IDestinationData;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.route.EtaRouteData;
import com.intel.wearable.platform.timeiq.api.timeline.IEventTask;
import com.intel.wearable.platform.timeiq.api.timeline.IRoutineTask;
import com.intel.wearable.platform.timeiq.api.timeline.IStay;
import com.intel.wearable.platform.timeiq.api.timeline.ITask;
import com.intel.wearable.platform.timeiq.api.timeline.ITimeLine;
import com.intel.wearable.platform.timeiq.api.timeline.ITravelTask;
import com.intel.wearable.platform.timeiq.api.timeline.StayNameSource;
import com.intel.wearable.platform.timeiq.api.timeline.TaskType;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.system.debug.IPlatformDebugUtils;
import com.intel.wearable.platform.timeiq.destinationhandler.EtaToDestinationHolder;
import com.intel.wearable.platform.timeiq.sinc.timeline.IMultiDayTimeLine;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SxiDataProducer {
    private static final String TAG = "TSO SxiDataProducer";

    private final SxiUtils sxiUtils;
    private final EtaToDestinationHolder etaToDest;
    private final IPlatformDebugUtils platformDebugUtils;

    /**
     * Resolves all three collaborators from the shared ClassFactory instance.
     */
    public SxiDataProducer(){
        this(ClassFactory.getInstance());
    }

    public SxiDataProducer(ClassFactory cf){
        this(cf.resolve(SxiUtils.class),
                cf.resolve(EtaToDestinationHolder.class),
                cf.resolve(IPlatformDebugUtils.class));
    }

    /**
     * Takes the collaborators directly; none is null-checked, so a null one fails only when getSxi
     * first uses it.
     */
    public SxiDataProducer(SxiUtils sxiUtils, EtaToDestinationHolder etaToDest, IPlatformDebugUtils platformDebugUtils) {
        this.sxiUtils = sxiUtils;
        this.etaToDest = etaToDest;
        this.platformDebugUtils = platformDebugUtils;
    }

    public SxiData getSxi(IMultiDayTimeLine multiDayTimeLine, long now, boolean debugInitialProaction){
        platformDebugUtils.enforceNonMainThreadExecution(TAG);
        if (multiDayTimeLine == null) {
            throw new IllegalArgumentException("Missing argument - multiDayTimeLine");
        }

        EventSxiData meetingSxi1=null;
        TSOPlace stayPlace = null;
        String stayName = null;
        StayNameSource stayNameSource = null;

        // Index 0 is treated as today; every part below except the day summary reads this
        // timeline.
        ITimeLine todayTimeLine = multiDayTimeLine.getTimeLine(0);

        //get stay data
        List<IStay> stays = todayTimeLine.getStays();
        // Only the first stay in the list is used; with no stays, place, name and name source stay
        // null in the result.
        if (stays!=null && stays.size()>0) {
            IStay s = stays.get(0);//first stay
            stayName = s.getName();
            stayPlace = s.getPlace();
            stayNameSource = s.getNameSource();
        }

        //get destination data
        SxiDestinationData sxiDestinationData = null;
        IDestinationData destinationData = todayTimeLine.getParams().getDestinationData();
        if (destinationData!=null) {
            DestinationType type = destinationData.getDestinationType();
            // User-defined, definite and high-validity destinations are the only types used; any
            // other type, or no destination at all, leaves sxiDestinationData null.
            if (type == DestinationType.DEST_USER_DEFINED || type == DestinationType.DEST_DEFINITE || type == DestinationType.DEST_DS_VALIDITY_HIGH) { //ignoring low prob destinations
                //convert from eta to known time
                MotType mot = todayTimeLine.getParams().getCurrentMot();
                ResultData<EtaRouteData> etaResultData = etaToDest.getEtaToDestination(mot, "SxiDataProducer");
                // If the ETA lookup fails, the destination is dropped entirely rather than kept
                // without a time.
                if (etaResultData.isSuccess()) {
                    EtaRouteData eta = etaResultData.getData();
                    // Adding now turns the route duration into an absolute arrival time, e.g. a
                    // duration of 900000 at now = 1000 gives 1001000.
                    long eta_known_time = eta.getRouteDuration() + now;
                    sxiDestinationData = new SxiDestinationData(type,destinationData.getDestinationName(),destinationData.getDestinationLocation(),eta_known_time);
                }
            }
        }

        //get relevant 2 events and 1 routine
        int numRelevantEvents = 2;
        int numRelevantRoutines = 1;
        // Holds at most two events and one routine, in the timeline's task order.
        List<TaskSxiData> relevantTasks = getTodaysTasks(todayTimeLine, now, numRelevantEvents, numRelevantRoutines);
        RoutineTaskSxiData workRoutineSxi = null;
        EventSxiData meetingSxi2 = null;
        if (relevantTasks.size()>0) {
            for (TaskSxiData _meetingSxi: relevantTasks) {
                // The routine goes to workRoutineSxi, the first event to meetingSxi1 and the
                // second to meetingSxi2; the cap of two events means meetingSxi2 is set at most
                // once.
                if (_meetingSxi.getTaskType()==TaskType.ROUTINE) {
                    workRoutineSxi = (RoutineTaskSxiData)_meetingSxi;
                } else if (meetingSxi1==null) {
                    meetingSxi1 = (EventSxiData)_meetingSxi;
                } else {
                    meetingSxi2 = (EventSxiData)_meetingSxi;
                }
            }
        }

        //get conflicts for meeting1
        int numberOfConflicts = 0;
        IEventTask theConflictTask = null;
        if (meetingSxi1!=null) {
            // Conflicts are looked up only for the first event; with no first event the count
            // stays 0 and no conflict data is built.
            Set<ITask> conflicts = todayTimeLine.getConflictingTasks(meetingSxi1.eventTask);
            if (conflicts != null) {
                for (ITask _conflictTask : conflicts) {
                    // Only event-type conflicts are counted, and theConflictTask is whichever of
                    // them the set's iterator yields first.
                    if (sxiUtils.isEventTask(_conflictTask)) {
                        numberOfConflicts++;
                        if (theConflictTask == null) {
                            theConflictTask = (IEventTask)_conflictTask;
                        }
                    }
                }
            }
        }

        EventSxiData theConflictTaskSxi = null;
        if (theConflictTask!=null) {
            theConflictTaskSxi = sxiUtils.createEventSxiData(todayTimeLine, now, theConflictTask);
        }

        //count today's reminders if there is no meeting
        int numberOfReminders = 0;
        // Reminders are counted only when there is no first event; otherwise numberOfReminders
        // stays 0.
        if (meetingSxi1==null){
            List<ITask> allTodayTasks = todayTimeLine.getOrderedTasks();
            if (allTodayTasks!=null){
                for (ITask task : allTodayTasks) {
                    if (task.getType()==TaskType.REMINDER){
                        numberOfReminders++;
                    }
                }
            }

        }

        //daySummary
        DaySummaryData daySummarySxi = null;
        // Calendar.getInstance uses the default time zone, so the hour is local: now at 17:00
        // local gives hour 17 and a summary, while 16:59 gives none.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if (hour>=17) {
            daySummarySxi = new DaySummaryData(multiDayTimeLine.getTimeLine(1), sxiUtils, now);
        }

        return new SxiData(now, todayTimeLine.getParams(), sxiDestinationData, stayPlace, stayName, stayNameSource, meetingSxi1, meetingSxi2, numberOfConflicts, theConflictTaskSxi, daySummarySxi, multiDayTimeLine.getRecentTriggeredReminders(), numberOfReminders, workRoutineSxi, relevantTasks);
    }

    /**
     * Walks today's ordered tasks; a travel task stands in for its destination task when that
     * destination is an event or an arrive-at-work routine. Tasks already added or with status
     * EVENT_DONE are skipped. The set keeps an event that shows up both as a travel's destination
     * and as its own entry from being added twice.
     */
    protected List<TaskSxiData> getTodaysTasks(ITimeLine todayTimeLine, long now, int _maxTodayEvents, int _maxTodayRoutines) {
        Set<ITask> uniqueRelevantTasks = new HashSet<>();//don't add the same task twice
        List<TaskSxiData> todaysTasks = new ArrayList<>();

        List<ITask> tasks = todayTimeLine.getOrderedTasks();
        if (tasks!=null) {
            int cntCurrentEvents = 0;
            int cntCurrentRoutines = 0;
            for (ITask task : tasks) {
                ITask relevantTaskToAdd = null;
                if (task.getType() == TaskType.TRAVEL) {
                    ITravelTask travelTask = (ITravelTask)task;
                    ITask destinationTask = travelTask.getDestinationTask();
                    if (destinationTask!=null) {
                        if (sxiUtils.isEventTask(destinationTask) || sxiUtils.isArriveWorkRoutineTask(destinationTask)) {
                            relevantTaskToAdd = destinationTask; //destination task is the next event or work arrival routine task
                        }
                    }
                } else if (sxiUtils.isEventTask(task) || sxiUtils.isArriveWorkRoutineTask(task)){
                    relevantTaskToAdd = task;
                }

                if (relevantTaskToAdd!=null) {
                    boolean isEvent = sxiUtils.isEventTask(relevantTaskToAdd);
                    boolean isWorkRoutine = sxiUtils.isArriveWorkRoutineTask(relevantTaskToAdd);

                    if (!uniqueRelevantTasks.contains(relevantTaskToAdd) && relevantTaskToAdd.getStatus() != TaskStatus.EVENT_DONE) {
                        // An event past the cap is skipped without stopping the loop, so a later
                        // work routine can still be found.
                        if (isEvent && cntCurrentEvents < _maxTodayEvents) {
                            EventSxiData meetingSxi = sxiUtils.createEventSxiData(todayTimeLine, now, (IEventTask) relevantTaskToAdd);
                            uniqueRelevantTasks.add(relevantTaskToAdd);
                            todaysTasks.add(meetingSxi);
                            cntCurrentEvents++;
                        } else if (isWorkRoutine && cntCurrentRoutines < _maxTodayRoutines) {
                            RoutineTaskSxiData workRoutineSxi = sxiUtils.createRoutineTaskSxiData(todayTimeLine, now, (IRoutineTask)relevantTaskToAdd);
                            uniqueRelevantTasks.add(relevantTaskToAdd);
                            todaysTasks.add(workRoutineSxi);
                            cntCurrentRoutines++;
                        }
                    }
                }
                // The scan ends early only when both caps are reached exactly; if no qualifying
                // routine exists, every task is visited.
                if (cntCurrentEvents == _maxTodayEvents && cntCurrentRoutines == _maxTodayRoutines) {
                    break;
                }
            }
        }

        return todaysTasks;
    }
}
