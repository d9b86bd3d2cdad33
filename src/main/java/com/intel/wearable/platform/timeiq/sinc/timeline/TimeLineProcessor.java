package com.intel.wearable.platform.timeiq.sinc.timeline;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SemanticTag;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.routines.IRoutineObject;
import com.intel.wearable.platform.timeiq.api.timeline.IRoutineTask;
import com.intel.wearable.platform.timeiq.api.timeline.IStay;
import com.intel.wearable.platform.timeiq.api.timeline.ITask;
import com.intel.wearable.platform.timeiq.api.timeline.ITravelTask;
import com.intel.wearable.platform.timeiq.api.timeline.RoutinePlaceType;
import com.intel.wearable.platform.timeiq.api.timeline.RoutineTaskType;
import com.intel.wearable.platform.timeiq.api.timeline.StayNameSource;
import com.intel.wearable.platform.timeiq.api.timeline.TaskType;
import com.intel.wearable.platform.timeiq.api.timeline.TravelType;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;
import com.intel.wearable.platform.timeiq.api.triggers.TriggerType;
import com.intel.wearable.platform.timeiq.api.triggers.time.TimeTrigger;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.preferences.ISdkDefaultPrefs;
import com.intel.wearable.platform.timeiq.common.time.TimeRange;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.common.utils.time.TSOStopWatch;
import com.intel.wearable.platform.timeiq.places.modules.semanticlocationmodule.ISemanticModule;
import com.intel.wearable.platform.timeiq.semanticlocation.POI;
import com.intel.wearable.platform.timeiq.sinc.constraints.MotConstraint;
import com.intel.wearable.platform.timeiq.sinc.constraints.PlaceConstraint;
import com.intel.wearable.platform.timeiq.sinc.constraints.TaskConstraints;
import com.intel.wearable.platform.timeiq.sinc.constraints.TimeConstraint;
import com.intel.wearable.platform.timeiq.sinc.constraints.TransitionType;
import com.intel.wearable.platform.timeiq.sinc.sxi.SxiUtils;
import com.intel.wearable.platform.timeiq.sinc.sxi.TaskStatusProducer;
import com.intel.wearable.platform.timeiq.sinc.tasks.ATask;
import com.intel.wearable.platform.timeiq.sinc.tasks.EndTask;
import com.intel.wearable.platform.timeiq.sinc.tasks.ReminderTask;
import com.intel.wearable.platform.timeiq.sinc.tasks.StartTask;
import com.intel.wearable.platform.timeiq.sinc.tasks.TravelTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.jgrapht.alg.KShortestPaths;
import org.jgrapht.graph.SimpleDirectedWeightedGraph;
import org.jgrapht.GraphPath;

/**
 * Responsible for building and updating of a certain time line i.e. positioning the tasks in the time line.
 */
public class TimeLineProcessor implements ITimeLineProcessor {


    static final boolean DEBUG_PRINT=true;//whether the debug prints should be written to the logger
    static final String TAG = "TimeLineProcessor";
    protected final ITSOTimeUtil timeUtil;
    protected final ITSOLogger logger;
    private final TasksPersistency tasksPersistency;
    private final TaskStatusProducer taskStatusProducer;
    private final SxiUtils sxiUtils;
    private final TimeLineProcessingUtils processingUtils;
    private final ISemanticModule semanticModule;
    protected final ITimeLineRoutinesProcessor routinesProcessor;
    private final TimeLineGraphProcessor graphProcessor;
    private final ISdkDefaultPrefs sdkDefaultPrefs;



    /**
     * Default ctor using factory
     */
    private TimeLineProcessor(){
        this(ClassFactory.getInstance());
    }

    /**
     * Default ctor using factory
     */
    private TimeLineProcessor(ClassFactory factory){
        this(factory.resolve(ITSOTimeUtil.class),
                factory.resolve(ITSOLogger.class),
                factory.resolve(TasksPersistency.class),
                factory.resolve(TaskStatusProducer.class),
                factory.resolve(SxiUtils.class),
                factory.resolve(TimeLineProcessingUtils.class),
                factory.resolve(ISemanticModule.class),
                factory.resolve(ITimeLineRoutinesProcessor.class),
                factory.resolve(TimeLineGraphProcessor.class),
                factory.resolve(ISdkDefaultPrefs.class)
        );
    }


    /**
     * tasksPersistency and semanticModule may be null; they are checked before use. The other
     * dependencies are used without checks.
     */
    public TimeLineProcessor(ITSOTimeUtil timeUtil,
                             ITSOLogger logger,
                             TasksPersistency tasksPersistency,
                             TaskStatusProducer taskStatusProducer,
                             SxiUtils sxiUtils,
                             TimeLineProcessingUtils processingUtils,
                             ISemanticModule semanticModule,
                             ITimeLineRoutinesProcessor routinesProcessor,
                             TimeLineGraphProcessor graphProcessor,
                             ISdkDefaultPrefs sdkDefaultPrefs) {
        this.timeUtil = timeUtil;
        this.logger = logger;
        this.tasksPersistency = tasksPersistency;
        this.taskStatusProducer = taskStatusProducer;
        this.sxiUtils = sxiUtils;
        this.processingUtils = processingUtils;
        this.semanticModule = semanticModule;
        this.routinesProcessor = routinesProcessor;
        this.graphProcessor = graphProcessor;
        this.sdkDefaultPrefs = sdkDefaultPrefs;
    }


    /**
     * Creates a time line based on the given tasks and the parameters supplied.
     */
    @Override
    public TimeLine createTimeLine(TimeLineParams params, Collection<ATask> tasks) {
        if (params == null){
            throw new IllegalArgumentException("params are required");
        }
        if (tasks == null){
            throw new IllegalArgumentException("tasks are required");
        }
        long startTimeInThisMethod = timeUtil.getCurrentTimeMillis();

        debugPrint("+createTimeLine");
        debugPrint("%s", params.toString());
        Collection<ATask> selTasks = preProcessTasks(params, tasks);

        debugPrint("# of tasks=%d, # after preProcess=%d", tasks.size(), selTasks.size());

        TimeLine tl = new TimeLine(params, selTasks);
        Session session = new Session();
        session.tl = tl;
        // The start location counts as static only when the given start place has a place id.
        session.isStartLocationStatic = params.getStartPlace() != null && params.getStartPlace().getPlaceId()!=null;
        session.timeLineProcessorInfo = new TimeLineProcessorInfo();
        // Start and end tasks must exist before processing, because the graph and the stays are
        // built between them.
        createStartTask(session);
        createEndTask(session);
        processTimeLine(session);
        tl.graphData = new TaskGraphData(session.startTask, session.endTask, session.graph);
        long endTimeInThisMethod = timeUtil.getCurrentTimeMillis();
        tl.timeLineProcessorInfo = session.timeLineProcessorInfo;

        debugPrint("orderedTaks %s", tl.orderedTasks);

        debugPrint("-createTimeLine: took: %d ms", endTimeInThisMethod - startTimeInThisMethod);

        return tl;
    }


    private Collection<ATask> preProcessTasks(TimeLineParams params, Collection<ATask> tasks) {

        List<ATask> selectedTasks = new ArrayList<ATask>();
        for (ATask task : tasks) {
            TimeConstraint tc = task.getConstraints().getTimeConstraint();
            // Reminders are never dropped here, even when their start has expired.
            if (tc != null && task.getType()!=TaskType.REMINDER){
                if (tc.isStartTimeAvailable() && tc.isExpired(params.getCalculationTime())) {
                    continue;
                }
            }
            if (tasksPersistency!=null && tasksPersistency.wasActive(task)){
                task.setFlagsOn(4L);
            }
            selectedTasks.add(task);
        }

        return selectedTasks;
    }

    protected void processTimeLine(Session session){
        //init the timeline order by adding tasks in the correct order
        orderTasks(session);
        // Runs after ordering, since only ordered tasks are checked.
        setActiveTasks(session.tl);
        calcEventsStatus(session.tl);
        long currentTimeMillis = timeUtil.getCurrentTimeMillis();
        routinesProcessor.addRoutinesInfo(session);
        session.timeLineProcessorInfo.addRoutinesInfo = timeUtil.getCurrentTimeMillis() - currentTimeMillis;
    }

    protected void orderTasks(Session session){
        TimeLine tl = session.tl;
        TSOStopWatch watch = new TSOStopWatch(timeUtil);
        watch.start();
        // The order of these steps matters. Place tasks and the graph come first, because every
        // later step reads session.graph or the ordered list it leaves behind.
        orderTasksWithPlace(session);
        session.timeLineProcessorInfo.orderTasksWithPlace = watch.elapsedTimeAndReset();
        orderTasksWithTime(tl, false, true);
        session.timeLineProcessorInfo.orderTasksWithTime = watch.elapsedTimeAndReset();
        // Range tasks run after fixed-time tasks so the free-slot search already sees the fixed
        // ones in orderedTasks.
        orderTasksWithTime(tl, true, true);
        session.timeLineProcessorInfo.orderTasksWithTimeRange = watch.elapsedTimeAndReset();
        // Stays need the ordered tasks and the graph. They must exist before travel ordering and
        // place-related tasks, which read orderedStays and stayToTasks.
        createStays(session);
        session.timeLineProcessorInfo.createStays = watch.elapsedTimeAndReset();
        orderTravelTasks(session);
        session.timeLineProcessorInfo.orderTravelTasks = watch.elapsedTimeAndReset();
        addPlaceRelatedTasks(tl);
        session.timeLineProcessorInfo.addPlaceRelatedTasks = watch.elapsedTimeAndReset();
        if (sdkDefaultPrefs.getBoolean("TimelinePrefs.ENABLE_COMBINED_PLACE_TRIGGERS_IN_TIMELINE")){
            orderTasksWithTime(tl, true, false);
            session.timeLineProcessorInfo.orderTasksWithPlaceTimeRange = watch.elapsedTimeAndReset();
        }
        // Mot tasks go after travel ordering because they attach to a travel task that must
        // already be in orderedTasks.
        addMotRelatedTasks(tl);
        session.timeLineProcessorInfo.addMotRelatedTasks = watch.elapsedTimeAndReset();
        checkOverlappingTasksForConflicts(tl);
        session.timeLineProcessorInfo.checkOverlappingTasksForConflicts = watch.elapsedTimeAndReset();
        findNearestEndingTask(tl);
        session.timeLineProcessorInfo.findNearestEndingTask = watch.elapsedTimeAndReset();
    }



    private void orderTravelTasks(Session session){
        //this method creates ordered tasks based on the graph
        if (session.graph == null) {
            return;
        }
        // createStays always adds at least one stay, because the start task lands in a group
        // either way. So the last-stay lookup below has an element, as long as createStays ran
        // first.
        TimeLine tl = session.tl;
        //find if we are heading to the stay in the last place.

        IStay lastStay = tl.orderedStays.get(tl.orderedStays.size() - 1);
        List<ATask> orderedTasks = new ArrayList<ATask>();
        boolean lastStayHasProcessedAsDestination = false;
        for (ATask task : tl.orderedTasks) {
            // For each task, its qualifying travel edges are added before the task itself. The
            // final position is whatever processingUtils.addOrderedTask decides.
            if (task.isReachable() && session.graph.containsVertex(task)) {

                Collection<TravelEdge> edges = filterTravelEdges(session.graph.incomingEdgesOf(task));
                for (TravelEdge travelEdge : edges) {
                    //we are at destination when the target is in another stay and is not too far.
                    if (!travelEdge.travelTask.isTooFar() && session.graph.getEdgeSource(travelEdge).getStay() != task.getStay()) {
                        // The flag is set only when a task in the last stay has a not-too-far edge
                        // whose other end lies in a different stay.
                        if (lastStay.equals(task.getStay())) {
                            lastStayHasProcessedAsDestination = true;
                        }
                        if (travelEdge.travelTask.getTimeInterval() != null) {
                            addOrderedTask(orderedTasks, travelEdge.travelTask);
                        } else {
                            logger.e(TAG, "travel task without time interval ignored " + travelEdge.travelTask);
                        }
                    }
                }
            }
            addOrderedTask(orderedTasks, task);
        }

        // Only in this case are travels toward tasks outside the end task's stay turned into
        // end-of-day travels.
        if (!lastStayHasProcessedAsDestination) {
            // we are not heading into the last stay therefore we probably getting home or we have no reachable locations.
            Collection<TravelEdge> endTaskEdges = filterTravelEdges(session.graph.incomingEdgesOf(session.endTask));
            for (TravelEdge travelEdge : endTaskEdges) {
                ATask endTarget = session.graph.getEdgeSource(travelEdge);
                if (!endTarget.isReachable() || endTarget.getStay() == session.endTask.getStay()) {
                    continue;
                }
                TravelTask travelTask = travelEdge.travelTask;
                // An end-of-day travel has no destination task, so
                // checkOverlappingTasksForConflicts never extends its conflicts to a destination.
                travelTask.setDestinationTask(null);
                travelTask.setEndOfDay(true);

                if (session.endTask != null && travelTask.getTravelType() == TravelType.UNSPECIFIED_TRAVEL_TO_END) {
                    TimeRange endTime = session.endTask.getTimeInterval();
                    if (endTime != null) {
                        // A 1 ms interval ending at the end time. An end at 22:00:00.000 gives
                        // [21:59:59.999, 22:00:00.000].
                        travelTask.setTimeInterval(new TimeRange(endTime.getStart() - 1, endTime.getStart()));
                    }
                }

                // Flagged too-far travels stay out of orderedTasks, so later steps that walk the
                // ordered list never see them.
                if (endTarget.isTooFar()) {
                    //endTarget is distant, the travel is only flagged and not added.
                    travelTask.setFlagsOn(8L);
                } else {
                    addOrderedTask(orderedTasks, travelTask);
                }
            }
        }
        tl.orderedTasks = orderedTasks;
    }

    private void createEndTask(Session session){
        TimeLineParams params = session.tl.params;
        // The end place becomes the place of the first unordered task (in the set's iteration
        // order) whose constraint covers the end time. Otherwise the end place from params is
        // used.
        Set<ATask> unOrderedTasks = session.tl.unOrderedTasks;
        //find the stay that overlap/includes the calc time.
        TSOPlace placeAtEnd = params.getEndPlace();
        if (unOrderedTasks != null){
            //check if we have a task that is currently active
            long placeCheckTime = params.getEndTime();
            for (ATask task : unOrderedTasks) {
                TimeConstraint tc = task.getConstraints().getTimeConstraint();
                TSOPlace place =  task.getPlace();
                if (tc == null || place == null) continue;
                long start = tc.getStart();
                long end = tc.getStart() + tc.getDuration();
                // Zero-length constraints are skipped and cannot decide the end place.
                if (start == end) continue;
                TimeRange tr = new TimeRange(start, end);
                if (tr.contains(placeCheckTime)) {
                    placeAtEnd = place;
                    break;
                }
            }
        }
        TaskConstraints tctx = new TaskConstraints();
        session.endTask = new EndTask(tctx, "END");

        session.endTask.setTimeInterval(new TimeRange(params.getEndTime()));
        tctx.setPlaceConstraint(new PlaceConstraint(placeAtEnd));
    }


    private void createStartTask(Session session){
        //reminders taks are time based but have no place constraint.
        //reminder events with no place constraints are not stay based events (not like work or home event)
        //so lets not create a stay based on a reminder event.

        TimeLineParams params = session.tl.params;
        Set<ATask> unOrderedTasks = session.tl.unOrderedTasks;
        //find the stay that overlap/includes the calc time.
        TSOPlace placeAtStart = params.getStartPlace();
        long calculationTime = params.getCalculationTime();
        if (unOrderedTasks != null){
            //check if we have a task that is currently active
            long placeCheckTime = params.getStartTime();
            for (ATask task : unOrderedTasks) {
                TimeConstraint tc = task.getConstraints().getTimeConstraint();
                TSOPlace place =  task.getPlace();
                if (tc == null || place == null) continue;
                long start = tc.getStart();
                long end = tc.getStart() + tc.getDuration();
                if (start == end) continue;
                TimeRange tr = new TimeRange(start, end);
                // Unlike the end task, a covering task overrides the start place only when the
                // start time is after the calculation time.
                if (tr.contains(placeCheckTime) && placeCheckTime > calculationTime) {
                    placeAtStart = place;
                    break;
                }
            }
        }
        TaskConstraints tctx = new TaskConstraints();
        session.startTask = new StartTask(tctx, "START");
        long startTime = params.getStartTime();
        session.startTask.setTimeInterval(new TimeRange(startTime));
        tctx.setPlaceConstraint(new PlaceConstraint(placeAtStart));
    }


    /**
     * Adds tasks which have mot constraint to the timeline. This is done heuristically.
     */
    protected void addMotRelatedTasks(TimeLine tl) {
        // Car and public transport tasks are placed first. Tasks that find no matching travel stay
        // unordered and can still be taken by the walk pass if they also have a walk constraint.
        addMotRelatedTasks(tl, EnumSet.of(MotType.CAR, MotType.PUBLIC_TRANSPORT));
        addMotRelatedTasks(tl, EnumSet.of(MotType.WALK));
    }

    protected void addMotRelatedTasks(TimeLine tl, EnumSet<MotType> mots){
        addMotRelatedTasks(tl.orderedTasks, tl.unOrderedTasks, mots);
    }

    protected void addMotRelatedTasks(List<ATask> orderedTasks,
                                      Set<ATask> unOrderedTasks,
                                      EnumSet<MotType> mots) {
        // put all mot tasks at the start of the first valid travel task with a matching mot
        Set<ATask> motConstrainedTasks = getMotConstrainedTasks(unOrderedTasks, mots);
        if (motConstrainedTasks.size() > 0) {
            TravelTask travelTask = findFirstValidTravel(orderedTasks, mots);
            // Without a matching travel, nothing is placed or removed.
            if (travelTask != null) {
                for (ATask task : motConstrainedTasks) {
                    task.setStartTime(travelTask.getTimeInterval().getStart());
                    addOrderedTask(orderedTasks, task);
                }
                travelTask.setMotTasks(motConstrainedTasks);
                //we have added those tasks to the orderedTasks list, lets free them from the unordered.
                unOrderedTasks.removeAll(motConstrainedTasks);
            }

        }
    }

    /**
     * The method returns tasks that have mot constraints
     */
    protected Set<ATask> getMotConstrainedTasks(Collection<ATask> unOrderedTasks, EnumSet<MotType> mots) {
        // A null mot set gives an empty result. A task with several matching constraints appears
        // once.
        Set<ATask> ret = new HashSet<ATask>();
        if (mots != null) {
            for (ATask task : unOrderedTasks) {
                Set<MotConstraint> mcs = task.getConstraints().getMotConstraints();
                if (mcs != null) {
                    for (MotConstraint mc : mcs) {
                        if (mots.contains(mc.getMot())) {
                            ret.add(task);
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Find first travel task that isn't too far
     */
    TravelTask findFirstValidTravel(List<ATask> orderedTasks, EnumSet<MotType> mots) {
        if (mots != null) {
            for (ATask task : orderedTasks) {
                if (task.getType() != TaskType.TRAVEL) continue;
                TravelTask travelTask = (TravelTask) task;
                // Unspecific travels are skipped, except travel to the end.
                if (travelTask.isUnReachable() || (travelTask.isUnspecificTravel() && travelTask.getTravelType()!=TravelType.UNSPECIFIED_TRAVEL_TO_END)) continue;
                if (travelTask.hasRouteError() || travelTask.isWaitingForRoute()) continue;
                if (travelTask.isTooFar()) continue;
                if (mots.contains(travelTask.getMot())){
                    return travelTask;
                }
            }
        }

        return null;
    }





    protected void addPlaceRelatedTasks(TimeLine tl){
        List<ATask> orderedTasks = tl.orderedTasks;
        Set<ATask> unOrderedTasks = tl.unOrderedTasks;
        // Tasks with an enter/leave constraint are placed at the start or end of the first
        // matching stay.
        Map<TSOPlace, Set<ATask>> placeBasedTasks = getPlaceRelationConstrainedTasks(unOrderedTasks);
        //tasks with an enter/leave place constraint are placed at the start/end of the first matching stay.
        //the relevance of the place event is decided by isPlaceRelatedTaskRelevant.
        Collection<TSOPlace> places = placeBasedTasks.keySet();
        for (TSOPlace place : places) {
            Set<ATask> tasksAtPlace = placeBasedTasks.get(place);
            for (ATask task : new ArrayList<ATask>(tasksAtPlace)) {
                TimeConstraint timeConstraint = task.getConstraints().getTimeConstraint();
                TimeRange fullRange = timeConstraint == null ? null : timeConstraint.fullRange();
                IStay firstStayAtPlaceEnter = tl.findFirstStayAtPlaceAndTimeRange(place, TransitionType.ENTER, fullRange);
                IStay firstStayAtPlaceLeave = tl.findFirstStayAtPlaceAndTimeRange(place, TransitionType.LEAVE, fullRange);
                // The place constraint is non-null here because the map holds only tasks that have
                // one.
                TransitionType ptc = task.getConstraints().getPlaceConstraint().getRelation();
                final IStay stay;
                if (ptc == TransitionType.ENTER) {
                    stay = firstStayAtPlaceEnter;
                } else {
                    stay = firstStayAtPlaceLeave;
                }

                if (stay != null) {
                    if (isPlaceRelatedTaskRelevant(task,stay,tl)) {
                        TimeRange timeRange = stay.getTimeInterval();
                        // Every stay from createStays was registered through addStayTasks, so this
                        // list exists.
                        List<ITask> stayTasks = tl.stayToTasks.get(stay);
                        if (ptc == TransitionType.ENTER) {
                            if (timeRange != null) {
                                task.setStartTime(timeRange.getStart());
                            }
                            addOrderedTask(orderedTasks, task);
                            unOrderedTasks.remove(task);
                            // Enter tasks go first in the stay's list and start at the stay start.
                            // Leave tasks go last and start at the stay end.
                            stayTasks.add(0, task);
                            task.setStay(stay);
                        } else if (ptc == TransitionType.LEAVE) {
                            if (timeRange != null) {
                                task.setStartTime(timeRange.getEnd());
                            }
                            addOrderedTask(orderedTasks, task);
                            unOrderedTasks.remove(task);
                            stayTasks.add(task);
                            task.setStay(stay);
                        }
                    }
                } else {
                    //this is the case where no stay was arrived at the place, it still might be a good idea to check if we can fulfill the task.
                    //to do so, we will check ordered tasks for when a similar place task is being placed and try and do the task according to it's start/end.
                    TimeRange timeRange = null;
                    // The loop only reads startedTask's interval. It takes the first ordered task
                    // whose interval lies within the full range, or the first ordered task when
                    // there is no range. This applies only when the task itself is too far or
                    // unreachable and its place matches.
                    for (ATask startedTask : orderedTasks) {
                        timeRange = startedTask.getTimeInterval();
                        if ((task.isTooFar() || task.isUnReachable()) &&
                                place.isSamePlace(task.getPlace())
                                && (fullRange == null || fullRange.contains(timeRange))){
                            break;
                        }
                        timeRange = null;
                    }
                    // When no interval was found, the task stays unordered.
                    if (timeRange != null) {
                        if (ptc == TransitionType.ENTER){
                            task.setStartTime(timeRange.getStart());
                        } else if (ptc == TransitionType.LEAVE){
                            task.setStartTime(timeRange.getEnd());
                        }
                        addOrderedTask(orderedTasks, task);
                        unOrderedTasks.remove(task);
                    }
                }
            }
        }
    }

    protected boolean isPlaceRelatedTaskRelevant(ATask task, IStay stay, TimeLine tl) {
        return true;
    }

    /**
     * The method return a map where the key is a place and the value is a set of tasks that are related to that place as enter/leave constraint
     */
    protected Map<TSOPlace, Set<ATask>> getPlaceRelationConstrainedTasks(Collection<ATask> unOrderedTasks) {
        // Keys rely on TSOPlace equality. Places that are isSamePlace but not equal become
        // separate keys.
        Map<TSOPlace, Set<ATask>> ret = new HashMap<>();
        for (ATask task : unOrderedTasks) {
            PlaceConstraint placeConstraint = task.getConstraints().getPlaceConstraint();
            if (placeConstraint != null) {
                TransitionType relation = placeConstraint.getRelation();
                if (relation == TransitionType.ENTER || relation == TransitionType.LEAVE) {
                    TSOPlace place = placeConstraint.getPlace();
                    Set<ATask> placeTasks = ret.get(place);
                    if (placeTasks == null) {
                        placeTasks = new HashSet<>();
                        ret.put(place, placeTasks);
                    }
                    placeTasks.add(task);
                }
            }


        }


        return ret;
    }


    private void findNearestEndingTask(TimeLine tl) {
        List<ATask> tasks = tl.orderedTasks;

        for (ATask task : tasks) {

            if (task.getType() == TaskType.REMINDER) continue;
            TimeConstraint tc = task.getConstraints().getTimeConstraint();

            if (tc == null) continue;
            long endOfTimeConstraint = tc.getEnd();
            // -1 means the constraint has no end and gives no update time.
            if (endOfTimeConstraint != -1) {
                tl.setNextUpdateTime(endOfTimeConstraint);
            }
        }
    }


    private void checkOverlappingTasksForConflicts(TimeLine tl) {
        List<ATask> tasks = tl.orderedTasks;
        for (ATask  task : tasks) {
            List<ATask> overlappingTasks = tl.getOverlappingTasks(task);
            if (overlappingTasks == null) continue;
            for (ATask overlapTask : overlappingTasks) {
                if (task.conflictsWith(overlapTask)) {
                    tl.addConflictingTasks(task, overlapTask);
                    // When a travel conflicts, its destination task is also marked as conflicting
                    // with the other task. The exceptions are: the overlap is the destination
                    // itself, a reminder, an unspecific travel, or a travel to the same
                    // destination.
                    if (task.getType() == TaskType.TRAVEL){
                        ATask destTask = ((TravelTask)task).getDestinationTask();
                        if (destTask == null ||
                                destTask == overlapTask ||
                                overlapTask.getType()==TaskType.REMINDER) continue;
                        if (overlapTask.getType() == TaskType.TRAVEL && (((TravelTask)overlapTask).isUnspecificTravel()  || destTask.equals(((TravelTask)overlapTask).getDestinationTask()))) {
                            continue;
                        }
                        if (overlapTask.conflictsWith(destTask)) {
                            tl.addConflictingTasks(destTask, overlapTask);
                        }
                    }
                }
            }
        }
    }


    private boolean taskCannotConflict(ITask task) {
        if (task.isTooFar() || task.isUnReachable()) {
            return true;
        }
        return false;
    }



    private void orderTasksWithPlace(Session session) {
        TimeLine tl = session.tl;
        //find tasks with place constraint that also have start times.
        //set their end time based on duration, this will be used later into putting them in the stays.
        for (ATask task : tl.unOrderedTasks) {
            TimeConstraint tc = task.getConstraints().getTimeConstraint();
            // Only tasks that have a place and a known start are fixed here. All others stay
            // unordered for the later steps.
            if (task.getPlace() == null || tc == null || !tc.isStartTimeAvailable()) continue;
            //an active task is only placed here when it is at the current place
            if (task.wasActive() && task.getPlace() != null && !task.getPlace().isSamePlace(tl.getParams().getCurrentPlace())){
                continue;
            }
            // Too-far tasks are flagged and left unordered, so they never reach the graph built
            // below.
            if (processingUtils.isTooFar(task.getPlace(), session)) {
                task.setFlagsOn(8L);
                continue;
            }
            long stTime = tc.getStart();
            long endTime = tc.getStart() + tc.getDuration();
            task.setTimeInterval(new TimeRange(stTime, endTime));
            addOrderedTask(tl.orderedTasks, task);
        }
        // Everything placed above leaves unOrderedTasks; the graph is built from orderedTasks
        // only.
        if (tl.orderedTasks != null) {
            tl.unOrderedTasks.removeAll(tl.orderedTasks);
        }
        //we will use the manager work place if there exists an arrive to work.
        //check for the existence of work based events.
        TimeLineGraphProcessor.CreateGraphResult result = null;
        routinesProcessor.addWorkRoutineObjectFromManager(session);
        result = routinesProcessor.createGraphWithArriveWorkRoutine(session);

        // The generic graph is built only when the work-routine graph gives no result. If both
        // give null, session.graph stays null and travel ordering is skipped.
        if (result == null){
            result = graphProcessor.createGraph(session.startTask, session.endTask, tl.orderedTasks, tl.params, session.isStartLocationStatic);
        }
        if (result!=null) {
            session.graph = result.graph;
            tl.setNextUpdateTime(result.nextTimeToRun);
            long currentTimeMillis = timeUtil.getCurrentTimeMillis();
            routinesProcessor.addLeaveWorkRoutine(session);
            session.timeLineProcessorInfo.addLeaveWorkRoutine = timeUtil.getCurrentTimeMillis() - currentTimeMillis;
            // The path list feeds only the debug output below.
            KShortestPaths<ATask, TravelEdge> pathFinder = new KShortestPaths<>(session.graph, session.startTask, 0x7fffffff);
            List paths = pathFinder.getPaths(session.endTask);
            debugPrint("List of possible paths:");
            for (GraphPath path : (List<GraphPath>) paths) {
                debugPrint("@ %s", graphProcessor.getPathAsString(path));
            }

            // set conflicts for tasks in the same stay:
            int nTasks = tl.orderedTasks.size();
            // This compares every pair of reachable ordered tasks, which is quadratic in their
            // number. A null result from the path finder is taken as no connection and marks the
            // pair as conflicting.
            for (int i = 0; i < nTasks; i++) {
                ATask task = tl.orderedTasks.get(i);
                if (taskCannotConflict(task)) continue;
                //build shortest path map for task
                KShortestPaths<ATask, TravelEdge> shortestPath = new KShortestPaths<>(session.graph, task, 1);
                for (int j = i + 1; j < nTasks; j++) {
                    ATask task2 = tl.orderedTasks.get(j);
                    if (taskCannotConflict(task2)) continue;
                    List taskToTask2Paths = shortestPath.getPaths(task2);
                    if (taskToTask2Paths == null) {
                        debugPrint("No connectivity bewtween %s and %s", task, task2);
                        tl.addConflictingTasks(task, task2);
                    }
                }
            }
        }

    }


    void createStays(Session session){

        ATask startTask = session.startTask;
        ATask endTask = session.endTask;
        SimpleDirectedWeightedGraph<ATask,TravelEdge> graph = session.graph;
        TimeLine tl = session.tl;
        //find out if the starting mot is public transport or car. in this case we will consider the stay to start with 0 time from now
        MotType currentMot = tl.params.getCurrentMot();

        long calculationTime = tl.params.getCalculationTime();
        long startTime = tl.params.getStartTime();
        List<ATask> stayRelatedTasks = new ArrayList<ATask>();
        List<ATask> stayNotRelatedTasks = new ArrayList<ATask>();
        //find reachable tasks and eliminate those which are unreachable.
        for(ATask task : tl.orderedTasks ){
            // Unreachable and too-far tasks get no stay. Placeless tasks with a place constraint
            // go into neither list.
            if (task.isTooFar() || task.isUnReachable()) {
                continue;
            }
            //only check for tasks with place (otherwise we can't settle them into a stay.)
            if (task.getPlace() != null){
                stayRelatedTasks.add(task);
            } else {
                PlaceConstraint placeConstraint = task.getConstraints().getPlaceConstraint();
                if (placeConstraint==null)// this is a task that is time based and not located at any specific place
                    stayNotRelatedTasks.add(task);
            }
        }

        if (stayRelatedTasks.isEmpty()){
            //todo: this is a case where we have no stays.
        }

        //make sure that the start/end locations are in the stays.
        if (startTask.getPlace() != null) {
            // Start and end go at the two ends of the list so they merge with the first or last
            // stay when their place matches the neighbouring task.
            stayRelatedTasks.add(0, startTask);
        }

        if (endTask.getPlace() != null) {
            stayRelatedTasks.add(endTask);
        }
        // Only neighbouring tasks are grouped. The same place visited twice with another place in
        // between gives two stays.
        List<List<ATask>> groupedTasks = splitToGroupsByPlace(stayRelatedTasks);
        //make sure the start tasks (start/end) are inside a list.
        if (startTask.getPlace() == null) {
            List<ATask> list = new ArrayList<ATask>();
            list.add(startTask);
            groupedTasks.add(0, list);
        }
        if (endTask.getPlace() == null) {
            List<ATask> list = new ArrayList<ATask>();
            list.add(endTask);
            groupedTasks.add(list);
        }

        for (List<ATask> group : groupedTasks) {
            boolean isStartStay = group.contains(startTask);
            boolean isStartingAtNow = isStartStay && tl.params.isToday();
            // needToAddStartUserTime holds only for a start stay made of the start task alone
            // while the current mot is car or public transport.
            Stay stay = createStay(graph, group, startTime, isStartStay && group.size() == 1 && (currentMot == MotType.PUBLIC_TRANSPORT || currentMot == MotType.CAR), isStartingAtNow);
            if (group.contains(startTask)) {
                startTask.setStay(stay);
            }
            if (group.contains(endTask)) {
                endTask.setStay(stay);
            }
            // Start and end are removed after the stay is built, so stayToTasks holds only real
            // tasks. A stay may therefore have an empty task list.
            group.remove(startTask);
            group.remove(endTask);
            tl.addStayTasks(stay, new ArrayList<ATask>(group));
            tl.orderedStays.add(stay);
        }
        //set the destination related tasks.
        if (session.graph !=null){
            Set<ATask> allTasks = session.graph.vertexSet();
            for(ATask task: allTasks){
                Collection<TravelEdge> outTask2TaskEdges =  filterTravelEdges(session.graph.incomingEdgesOf(task));
                Collection<TravelEdge> inTask2TaskEdges =  filterTravelEdges(session.graph.outgoingEdgesOf(task));
                if (task.isUnReachable() || task.isTooFar()) {
                    continue;
                }
                for (TravelEdge outEdge : outTask2TaskEdges) {
                    ATask outTarget =  session.graph.getEdgeSource(outEdge);
                    if (outTarget.isUnReachable() || outTarget.isTooFar()) continue;
                    TravelTask travelTask = outEdge.travelTask;
                    travelTask.setDestinationStay(task.getStay());
                }
                for (TravelEdge inEdge : inTask2TaskEdges) {
                    ATask inSource =  session.graph.getEdgeTarget(inEdge);
                    if (inSource.isUnReachable() ||  inSource.isTooFar()) continue;
                    TravelTask travelTask = inEdge.travelTask;
                    travelTask.setOriginStay(task.getStay());
                }
            }
        }
    }

    List<List<ATask>> splitToGroupsByPlace(List<ATask> tasks) {
        List<List<ATask>> result = new ArrayList<List<ATask>>();
        List<ATask> stay = new ArrayList<ATask>();
        int size = tasks.size();
        for (int i = 0; i < size; i++) {
            ATask task = tasks.get(i);
            stay.add(task);
            if (i + 1 < size) {
                ATask nxtTask = tasks.get(i + 1);
                if (!inSameGroup(task, nxtTask)) {
                    result.add(stay);
                    stay = new ArrayList<ATask>();
                }
            } else {
                result.add(stay);
            }
        }
        return result;
    }



    private boolean inSameGroup(ATask task1, ATask task2) {
        TSOPlace place1 = task1.getPlace();
        TSOPlace place2 = task2.getPlace();
        // A task without a place never groups with its neighbour, so a placeless start or end task
        // always forms its own stay.
        return (place1 != null && place1.isSamePlace(place2));
    }

    /**
     * For a given sequence of tasks performed in the same place we create a stay which indicates the place and the time interval in which the user will be there.
     */
    Stay createStay(SimpleDirectedWeightedGraph<ATask, TravelEdge> tlGraph, List<ATask> tasks,  long userStartTime, boolean needToAddStartUserTime, boolean stayStartsAtToday) {

        //the start and end() times may come from the start/end travel time.
        // and as such we have to see if the edges and their order has times and shift the end/ start times.
        ATask firstTask = tasks.get(0);
        // Expects a non-empty list whose first and last tasks have time intervals.
        ATask lastTask = tasks.get(tasks.size() - 1);
        long stayEnd = lastTask.getTimeInterval().getEnd();
        long stayStart = firstTask.getTimeInterval().getStart();

        if (tlGraph != null) {
            // The stay start moves only when exactly one calculated edge is found for the first
            // task and its travel has a positive range. The stay then starts at that travel's end.
            if (tlGraph.containsVertex(firstTask)) {
                Collection<TravelEdge> outgoingEdges = filterCalculatedTravelEdges(tlGraph.incomingEdgesOf(firstTask));
                if (outgoingEdges.size() == 1) {
                    TravelTask travelTask = outgoingEdges.iterator().next().travelTask;
                    TimeRange tr = travelTask.getTimeInterval();
                    if (tr != null && tr.getRange() > 0) {
                        long tempStart = tr.getEnd();
                        if (tempStart != stayStart) {
                            stayStart = tempStart;
                        }
                    }
                }
            }
            // The same rule for the last task: a single calculated edge moves the stay end to that
            // travel's start.
            if (tlGraph.containsVertex(lastTask)) {
                Collection<TravelEdge> aEdges = filterCalculatedTravelEdges(tlGraph.outgoingEdgesOf(lastTask));
                if (aEdges.size() == 1) {
                    TravelTask travelTask = aEdges.iterator().next().travelTask;
                    TimeRange tr = travelTask.getTimeInterval();
                    if (tr != null && tr.getRange() > 0) {
                        long tempEnd = tr.getStart();
                        if (tempEnd != stayEnd) {
                            stayEnd = tempEnd;
                        }
                    }
                }
            }
        }

        // The stay never starts before the user start time. A travel ending at 9:10 with a user
        // start of 9:20 gives 9:20.
        if (userStartTime > stayStart) {
            stayStart = userStartTime;
        }

        //choose the place of the stay: prefer a named place, then a home/work place, then the place arrived at earliest.
        long arrivedAtPlaceTL = Long.MAX_VALUE;
        TSOPlace tlPlace = null;

        for (ATask task : tasks) {
            TSOPlace place = task.getPlace();
            // A task without an interval counts as arriving at Long.MAX_VALUE, so it never wins on
            // arrival time.
            long lArrivedAtPlace = Long.MAX_VALUE;
            if (task.getTimeInterval() != null) {
                lArrivedAtPlace = task.getTimeInterval().getStart();
            }
            if (place != null){
                if (tlPlace == null) {
                    tlPlace = place;
                    arrivedAtPlaceTL = lArrivedAtPlace;
                }else
                    //prefer a name place.
                if (tlPlace.getName() == null && place.getName() != null){
                    tlPlace = place;
                    arrivedAtPlaceTL = lArrivedAtPlace;
                }else {
                    SemanticTag tag = tlPlace.getSemanticTag();
                    SemanticTag tag2 = place.getSemanticTag();
                    boolean comingToSpecial = tag == SemanticTag.PLACE_SEMATIC_HOME || tag == SemanticTag.PLACE_SEMATIC_WORK;
                    boolean newPlaceSpecial = tag2 == SemanticTag.PLACE_SEMATIC_HOME || tag2 == SemanticTag.PLACE_SEMATIC_WORK;
                    if ((comingToSpecial ^ newPlaceSpecial)) {
                        // only if one is special.. prefer the place that is work/home
                        if (newPlaceSpecial) {
                            tlPlace = place;
                            arrivedAtPlaceTL = lArrivedAtPlace;
                        }
                    } else if (lArrivedAtPlace < arrivedAtPlaceTL) {
                        // When both or neither are home/work, the earlier arrival wins; ties keep
                        // the first.
                        tlPlace = place;
                        arrivedAtPlaceTL = lArrivedAtPlace;
                    }
                }

            }
        }
        String name = null;
        StayNameSource stayNameSource = null;
        if (tlPlace != null){
            name = tlPlace.getName();
            stayNameSource = StayNameSource.PLACE;
        }
        //if none we also need to check if we have a location based on the task constraint.
        if (name == null || name.isEmpty()) {
            PlaceConstraint placeConstraint = firstTask.getConstraints().getPlaceConstraint();
            if (placeConstraint != null) {
                name = placeConstraint.getLocationString();
                stayNameSource = StayNameSource.TASK;
            }
        }

        // The semantic location name is used only for a start stay of today that does not need the
        // user start time.
        if (semanticModule !=null && (name == null || name.isEmpty()) && stayStartsAtToday && !needToAddStartUserTime) {
            //we don't have a name.. Let's try and fetch the semantic location name
            POI poi =  semanticModule.getLastKnownPreciseSemanticLocation();
            if (poi!=null) {
                //we have a semantic location named
                name = poi.getName();
                stayNameSource = StayNameSource.SEMANTIC;
            }
        }
        // An empty name is stored as null, along with its source.
        if (name == null || name.isEmpty()) {
            name = null;
            stayNameSource = null;
        }
        // The last flag is true only when no name was found and the user start time is needed.
        return new Stay(tlPlace, new TimeRange(stayStart, stayEnd), name, stayNameSource, name == null && needToAddStartUserTime);
    }


    private Collection<TravelEdge> filterTravelEdges(Collection<TravelEdge> edges) {
        Collection<TravelEdge> filtered = new ArrayList<TravelEdge>(edges.size());
        for (TravelEdge te : edges) {
            // Zero-distance travels are dropped unless unspecific.
            if (te.travelTask != null && (te.travelTask.getTravelDistance() != 0 || te.travelTask.isUnspecificTravel() )){
                filtered.add(te);
            }
        }
        return filtered;
    }

    private Collection<TravelEdge> filterCalculatedTravelEdges(Collection<TravelEdge> edges) {
        Collection<TravelEdge> filtered = filterTravelEdges(edges);
        Collection<TravelEdge> result = new ArrayList<TravelEdge>(filtered.size());
        for (TravelEdge te : filtered) {
            TravelTask travelTask = te.travelTask;
            // A distance or time of -1 counts as not calculated yet, so such a route cannot move a
            // stay boundary.
            if (travelTask.isUnspecificTravel() ||
                    travelTask.getTravelDistance() == -1 ||
                    travelTask.getTravelTime() == -1L) {
                //do not consider route tasks which we don't know what it is or do not have calculated travel time (we don't want to consider the route as if it has no time constraint yet it is probably because we haven't calculated it yet).
                continue;
            }
            result.add(te);
        }
        return result;
    }

    /**
     * Rounds up to the next multiple of numOfMinutes within the hour and zeroes seconds and
     * millis, in the default time zone. With 5: 10:07:42 gives 10:10:00 and 10:58 gives 11:00, but
     * 10:05:30 gives 10:05:00 because a minute already on the boundary adds nothing.
     */
    private long minutesAlignment(long time, long numOfMinutes) {
        Calendar calendar= Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int currentMinutes = calendar.get(Calendar.MINUTE);
        int addMinutes =(int) (Math.ceil((double)currentMinutes/numOfMinutes)*numOfMinutes-currentMinutes);
        calendar.add(Calendar.MINUTE, addMinutes);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }


    /**
     * This method orders tasks according to time
     * @param tl
     * @param enableTimeRanges - of the time range definition {@link TimeConstraint#isStartWithRange()} is true.
     *                           Such event has a starting free window and tasks are processed in a different way. if false - this type of events are excluded from the process (time range events are not positioned).
     * @param excludePlaceRelatedTasks - if true, tasks with an enter/leave place constraint are skipped.
     */
    void orderTasksWithTime(TimeLine tl, boolean enableTimeRanges, boolean excludePlaceRelatedTasks) {
        //find tasks with time constraint
        Collection<ATask> timeBasedTasks = new ArrayList<ATask>();
        Long currentTime = tl.params.getCalculationTime();
        debugPrint("addTimedTasks: orderedTasks= %s", tl.orderedTasks);
        debugPrint("addTimedTasks: unOrderedTasks= %s", tl.unOrderedTasks);
        for (ATask task : tl.unOrderedTasks) {
            TimeConstraint tc = task.getConstraints().getTimeConstraint();
            PlaceConstraint placeConstraint = task.getConstraints().getPlaceConstraint();
            // Exactly one of the two kinds is taken per call. With enableTimeRanges only
            // start-with-range constraints are taken; without it, only fixed ones.
            if (tc != null && (enableTimeRanges && tc.isStartWithRange() || !enableTimeRanges && !tc.isStartWithRange())) {
                if (excludePlaceRelatedTasks && placeConstraint!=null && (placeConstraint.getRelation()==TransitionType.LEAVE || placeConstraint.getRelation()==TransitionType.ENTER)){
                    //we are excluding place related tasks because they should be placed among the places/stays.
                    continue;
                }
                // Expired reminders are still placed; other expired tasks stay unordered.
                if (!tc.isStartTimeAvailable() || (tc.isExpired(currentTime) && task.getType()!=TaskType.REMINDER)) {
                    continue;
                }
                // A reminder whose time trigger already passed gets a zero-length interval at the
                // trigger time instead of its constraint interval.
                Long triggerTime = getRelevantTriggerTime(task, currentTime);
                //if we have a reminder trigger we use the trigger time (assuming we are proccessing reminder which didn't keep up with the trigger)
                //else we use the tc start & duration
                TimeRange tr;
                if (triggerTime == null) {
                    long stTime = tc.getStart();
                    // The end is measured from getStartEnd, the end of the allowed start window,
                    // not from getStart.
                    long endTime = tc.getStartEnd() + tc.getDuration();
                    tr = new TimeRange(stTime, endTime);
                    debugPrint("addTimedTasks: found task %s with time interval %s", task, tr);
                    //if enableTimeRanges than we will find the minimum start and find free slot within the range
                    if (tc.isStartWithRange()) {
                        //start interval 30 minutes after the range start (or the reminder's added time).
                        long rangeStartTime = task.getType() == TaskType.REMINDER ? ((ReminderTask) task).getReminder().getAddedTime() : tc.getStart();

                        // Earliest start is 30 minutes after the range start, or after the
                        // reminder's added time, rounded up to 5 minutes and never before now.
                        // Added at 9:52, the earliest start is 10:22, rounded to 10:25.
                        long possibleMinRangeStart = minutesAlignment(rangeStartTime + TimeUnit.MINUTES.toMillis(30), 5);
                        if (possibleMinRangeStart < currentTime) {
                            possibleMinRangeStart = currentTime;
                        }
                        // The narrowed interval is used only when the earliest start is not before
                        // the range start. If it is also past the range end, the interval
                        // collapses to the rounded range end.
                        if (possibleMinRangeStart >= tr.getStart()) {
                            long possibleMinRangeEnd = tr.getEnd();
                            if (possibleMinRangeStart >= tr.getEnd()) {
                                possibleMinRangeEnd = minutesAlignment(tr.getEnd(), 5);
                                possibleMinRangeStart = possibleMinRangeEnd;
                            }
                            tr = new TimeRange(possibleMinRangeStart, possibleMinRangeEnd);
                            debugPrint("Set interval to %s", tr);
                        }

                        //a when-free reminder needs only a 5 minute slot.
                        long duration = tc.getDuration();
                        if (task.getType() == TaskType.REMINDER) {
                            ITrigger trigger = ((ReminderTask) task).getReminder().getTrigger();
                            if (trigger != null && trigger.getTriggerType() == TriggerType.WHEN_FREE) {
                                // The slot search asks for only 5 minutes here, while the placed
                                // interval below still uses the constraint's duration.
                                duration = 5 * 60 * 1000L;
                            }
                        }

                        List<TimeRange> availableTimeSlots = tl.getAvailableTimeSlots(tl.orderedTasks, tr, duration, task);
                        boolean found = false;
                        for (TimeRange timeSlot: availableTimeSlots) {
                            // The first slot where the rounded-up start still fits the full
                            // constraint duration wins. A slot 10:02–10:40 with 30 minutes gives
                            // 10:05–10:35.
                            long possibleSlotStart = minutesAlignment(timeSlot.getStart(), 5);
                            if (possibleSlotStart + tc.getDuration() > timeSlot.getEnd()) continue;
                            tr = new TimeRange(possibleSlotStart, possibleSlotStart + tc.getDuration());
                            found = true;
                            debugPrint("Find available time slot - reset interval to %s", tr);
                            break;
                        }
                        // With no free slot, the task goes after the range. A range end of 17:03
                        // and 30 minutes gives 17:05–17:35.
                        if (!found) {
                            //no free slot: start at the range end aligned to 5 minutes -> add task duration
                            long start = minutesAlignment(tr.getEnd(), 5);
                            tr = new TimeRange(start, start + tc.getDuration());
                        }
                    }
                } else {
                    tr = new TimeRange(triggerTime, triggerTime);
                    debugPrint("processing reminder with trigger that already passed, using old interval");
                }
                if (tr != null) {
                    debugPrint("Set task time interval to %s from %d to %d", tr, tr.getStart(), tr.getEnd());
                }
                task.setTimeInterval(tr);
                addOrderedTask(tl.orderedTasks, task);
                timeBasedTasks.add(task);
            }
        }
        tl.unOrderedTasks.removeAll(timeBasedTasks);
    }




    /**
     * Sets the tasks that are momentarily active.
     */
    private void setActiveTasks(TimeLine tl) {
        TimeLineParams params = tl.params;
        Long currentTime = params.getCalculationTime();
        TSOPlace currentPlace = params.getCurrentPlace();
        MotType currentMot = params.getCurrentMot();
        TSOPlace destPlace = params.getDestinationData() == null ? null : params.getDestinationData().getDestinationLocation();
        List<ATask> tasks = tl.orderedTasks;
        for (ATask task : tasks) {
            boolean isActive = false;

            if (task.isUnReachable())continue;
            TaskConstraints tcxs = task.getConstraints();
            TimeRange tr = task.getTimeInterval();

            if (task.getType() == TaskType.TRAVEL) {
                // we should consider the travel events that arrive to place. (e.g. if the meeting is in place and there is a travel to place that ends around that time)
                // This is considered as an "active event.
                if(destPlace!=null) {
                    ITask destTask = ((TravelTask) task).getDestinationTask();
                    if (destTask!=null) {
                        TSOPlace tPlace = destTask.getPlace();
                        if (tPlace != null) {
                            isActive = tPlace.isSamePlace(destPlace);
                        }
                    }
                }
            }else {
                if (tcxs.isEmpty()) continue;
                // A BE task counts as active from 30 minutes before its start, so 14:00–15:00 is
                // checked as 13:30–15:00. This widened range also feeds the next update time
                // below.
                if (task.getType() == TaskType.BE && tr!=null){
                    //we need to check for active "be" event a time window of 30 minutes before it's start time.
                    tr = new TimeRange(tr.getStart() - TimeUnit.MINUTES.toMillis(30), tr.getEnd());
                }
                Set<MotConstraint> mcs = tcxs.getMotConstraints();

                TSOPlace place = task.getPlace();
                PlaceConstraint placeConstraint = tcxs.getPlaceConstraint();
                // Tasks with an enter/leave relation are never marked active here.
                boolean forLMA = (placeConstraint == null || (placeConstraint.getRelation() != TransitionType.ENTER && placeConstraint.getRelation() != TransitionType.LEAVE));


                // Active needs all of these: inside the interval (or no interval), at the task's
                // place (or no place), and the current mot not among the task's mot constraints.
                // The last check relies on MotConstraint equality.
                isActive = forLMA && ((tr == null || tr.isWithIn(currentTime)) &&
                        (place == null || place.isSamePlace(currentPlace)) && ((mcs == null || currentMot == null || !mcs.contains(new MotConstraint(currentMot)))));
            }
            if (isActive) {
                task.setFlagsOn(5L);//the task is active, so it is marked and persisted as active
                if (tasksPersistency!=null){
                    tasksPersistency.setActive(task);
                }
            }
            //set Next update according to any task that ends in the future.
            if (tr != null && currentTime < tr.getEnd()){
                //say we here at 3:00 -> end time - 3:30 -> start time - 2:00
                long nextUpdateTime = tr.getEnd();
                // The next update goes to the nearest future boundary. At 3:00, a 2:00–3:30 task
                // gives 3:30 and a 4:00–5:00 task gives 4:00.
                if (currentTime < tr.getStart()){
                    nextUpdateTime = tr.getStart();
                }
                tl.setNextUpdateTime(nextUpdateTime);
            }
        }
    }


    protected void calcEventsStatus(TimeLine tl) {
       Collection<ATask> ordderedTaks = tl.orderedTasks;
        if (ordderedTaks!=null){
            for (ATask task : ordderedTaks) {
                // Status is set only for BE, CALENDAR and work-arrive routine tasks.
                if (task.getType() != TaskType.BE && task.getType() != TaskType.CALENDAR && (task.getType() != TaskType.ROUTINE || ((IRoutineTask) task).getRoutinePlaceType() != RoutinePlaceType.WORK || ((IRoutineTask) task).getRoutineType() != RoutineTaskType.ARRIVE)) {
                    continue;
                }
                Set<ITravelTask> travels = sxiUtils.getInboudTravels(task,tl);
                task.setStatus( taskStatusProducer.getStatus(task, travels, tl.getParams().getCurrentPlace(), tl.params.getCalculationTime()));
            }
        }
    }


    private void debugPrint(String format ,Object... objects){
        // The message is formatted only when DEBUG_PRINT is set. Its arguments are evaluated by
        // the caller either way.
        if (DEBUG_PRINT) {
            String dbg = String.format(format, objects);
            logger.d(TAG, dbg);
        }
    }


    /** Returns the trigger time of a time based reminder trigger when it is before the given time, otherwise null.
     * @param task
     * @param vzTime
     * @return
     */
    private  Long getRelevantTriggerTime(ATask task, long vzTime){
        if (task.getType()==TaskType.REMINDER) {
            ITrigger trg = ((ReminderTask)task).getReminder().getTrigger();
            TriggerType triggerType = trg.getTriggerType();
            // Only these trigger types are read, and each must be a TimeTrigger. Other types give
            // null.
            switch (triggerType) {
                case AFTER_MEETING:
                case PART_OF_DAY:
                case WHEN_FREE:
                case TIME_RANGE:
                    TimeTrigger time = (TimeTrigger) trg;
                    Long tTime = time.getTriggerTime();
                    // The trigger time is returned only when it is strictly before vzTime.
                    if (tTime!=null && vzTime>tTime) {
                        return tTime;
                    }
                    break;

            }

        }
        return null;
    }



    protected <T extends ATask> void addOrderedTask(List<T> list, T task) {
        // All positioning within the list is decided by processingUtils.
        processingUtils.addOrderedTask(list, task);
    }



    /**
     * Per-call state for one createTimeLine run. graph stays null when no graph could be built.
     */
    class Session {
        IRoutineObject workRoutineObject;
        ATask endTask;
        ATask startTask;
        TimeLine tl;
        SimpleDirectedWeightedGraph<ATask, TravelEdge> graph;
        boolean isStartLocationStatic;
        TimeLineProcessorInfo timeLineProcessorInfo;
    }
}
