/*
 * Builds the day-plan graph for the timeline. Active tasks become vertices between a start task
 * and an end task. Each directed edge wraps a travel task whose route, transport mode and time
 * window are worked out when the edge is added. Edges are weighted -1 when the two tasks fit
 * together and 1000 when they clash, so a k-shortest-paths search from start to end ranks paths
 * that chain more compatible tasks first. createGraph first tries one chain through the tasks in
 * list order and falls back to linking every task to each later one, then keeps only the ranked
 * paths that reach a vertex no earlier kept path reached. Weight calculation also writes
 * leave-early and arrive-late minutes onto tasks, and edges from the start task yield the next
 * time the calculation should run.
 */
package com.intel.wearable.platform.timeiq.sinc.timeline;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.timeline.TaskType;
import com.intel.wearable.platform.timeiq.api.timeline.TravelType;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.WorkMode;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.time.TimeRange;
import com.intel.wearable.platform.timeiq.internalApi.route.IMotRecommender;
import com.intel.wearable.platform.timeiq.internalApi.route.ISegmentedRouteProvider;
import com.intel.wearable.platform.timeiq.sinc.api.TravelTimeType;
import com.intel.wearable.platform.timeiq.sinc.tasks.ATask;
import com.intel.wearable.platform.timeiq.sinc.tasks.BeEventTask;
import com.intel.wearable.platform.timeiq.sinc.tasks.TravelTask;
import com.intel.wearable.platform.timeiq.sinc.tasks.TravelTaskFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jgrapht.alg.KShortestPaths;
import org.jgrapht.graph.SimpleDirectedWeightedGraph;
import org.jgrapht.GraphPath;
import org.jgrapht.Graphs;

public class TimeLineGraphProcessor {
    private final ITSOLogger logger;
    private final IMotRecommender motRecommender;
    private final ISegmentedRouteProvider segmentedRouteProvider;
    private final TimeLineProcessingUtils processingUtils;
    private final TravelTaskFactory travelTaskFactory;

    /**
     * Resolves each collaborator from the shared ClassFactory instance; the public constructor
     * takes them directly instead.
     */
    private TimeLineGraphProcessor() {
        this(ClassFactory.getInstance());
    }

    private TimeLineGraphProcessor(ClassFactory classFactory) {
        this(classFactory.resolve(ITSOLogger.class), classFactory.resolve(IMotRecommender.class),
                classFactory.resolve(ISegmentedRouteProvider.class), classFactory.resolve(TimeLineProcessingUtils.class),
                classFactory.resolve(TravelTaskFactory.class));
    }

    public TimeLineGraphProcessor(ITSOLogger logger, IMotRecommender motRecommender,
                                  ISegmentedRouteProvider segmentedRouteProvider,
                                  TimeLineProcessingUtils processingUtils, TravelTaskFactory travelTaskFactory) {
        this.logger = logger;
        this.motRecommender = motRecommender;
        this.segmentedRouteProvider = segmentedRouteProvider;
        this.processingUtils = processingUtils;
        this.travelTaskFactory = travelTaskFactory;
    }

    /**
     * Returns the pruned graph plus the earliest next-run time gathered while adding edges. The
     * order of activeTasks matters: edges only run from a task to tasks after it in the list, or
     * to lastTask.
     */
    CreateGraphResult createGraph(ATask firstTask, ATask lastTask, List<ATask> activeTasks, TimeLineParams params, boolean alwaysRecalcEdge) {
        CreateGraphResult result = new CreateGraphResult();
        SimpleDirectedWeightedGraph<ATask, TravelEdge> fullGraph = new SimpleDirectedWeightedGraph<>(TravelEdge.class);

        debugPrint("# tasks with time & place %d", activeTasks.size());

        // Add the vertices and edges to fullGraph (the ones with good routes)
        result.nextTimeToRun = addTasksToGraph(fullGraph, activeTasks, firstTask, lastTask, params, alwaysRecalcEdge);

        // Get all shortest paths in the weighted graph
        List<GraphPath<ATask, TravelEdge>> sortedPossiblePaths = (new KShortestPaths<>(fullGraph, firstTask,
                Integer.MAX_VALUE)).getPaths(lastTask);
        // The search above uses k = Integer.MAX_VALUE, so it lists every start-to-end path, lowest
        // total weight first; each -1 edge lowers the total, so a path chaining more compatible
        // tasks sorts ahead of a shorter one. This list keeps only the paths that add new
        // coverage.
        List<GraphPath<ATask, TravelEdge>> allPossiblePaths = new ArrayList<>();

        // A null or empty result means lastTask cannot be reached from firstTask, which leaves the
        // returned graph with no vertices at all.
        if (sortedPossiblePaths != null && sortedPossiblePaths.size() > 0) {

            debugPrint("Possible day paths (longest first)");

            List<ATask> vertexRemainingToCover = new ArrayList<>();
            // Starts with every vertex, first and last included, so the first kept path already
            // removes both endpoints.
            vertexRemainingToCover.addAll(fullGraph.vertexSet());

            //the iterator returns paths from first to last, sorted by weight
            Iterator<GraphPath<ATask, TravelEdge>> i = sortedPossiblePaths.iterator();

            while (i.hasNext()) {
                GraphPath<ATask, TravelEdge> path = i.next();

                // removeAll returns true only if the path removed at least one still-uncovered
                // vertex, so a path is kept only when it reaches a task no better-ranked kept path
                // reached. Example: for paths [first,A,B,last], [first,A,last], [first,C,last],
                // the second is dropped and the third is kept for C.
                if (vertexRemainingToCover.removeAll(Graphs.getPathVertexList(path))) {
                    debugPrint("+%s", getPathAsString(path));
                    allPossiblePaths.add(path);
                } else {
                    debugPrint("-%s", getPathAsString(path));
                }

                // Once every vertex lies on some kept path, lower-ranked paths cannot add
                // coverage, so the loop stops.
                if (vertexRemainingToCover.size() == 0) {
                    break;  //covered all the vertices
                }
            }
        } else {
            debugPrint("No day paths found");
        }

        //now build a new graph with only the possible paths
        SimpleDirectedWeightedGraph<ATask, TravelEdge> possibleDayPathsGraph = new SimpleDirectedWeightedGraph<ATask, TravelEdge>(TravelEdge.class);
        // Copies the kept paths' edges and their endpoints from fullGraph, so a shared edge
        // appears once and vertices on no kept path are left out.
        for (GraphPath<ATask, TravelEdge> path : allPossiblePaths) {
            for (TravelEdge edge : path.getEdgeList()) {
                Graphs.addEdgeWithVertices(possibleDayPathsGraph, fullGraph, edge);
            }
        }
        debugPrint("possiblePathGraph size=%d", possibleDayPathsGraph.vertexSet().size());
        result.graph = possibleDayPathsGraph;

        return result;
    }

    /**
     * Adds first, last and all tasks as vertices, then tries the cheap single chain, and builds
     * the dense graph only if the chain left no edges. Returns the chain's earliest next-run time,
     * or Long.MAX_VALUE when the dense fallback ran.
     */
    private long addTasksToGraph(SimpleDirectedWeightedGraph<ATask, TravelEdge> graph, List<ATask> tasks, ATask first, ATask last, TimeLineParams params,
                                 boolean alwaysRecalcEdge) {

        graph.addVertex(first);
        graph.addVertex(last);

        Graphs.addAllVertices(graph, tasks);

        long earliest;
        //first try TTL though the end
        earliest = addEdgesOptemistic(graph, tasks, first, last, params, alwaysRecalcEdge);

        //if no good path add missing ones
        if (graph.edgeSet().size() == 0) {
            earliest = addEdges(graph, tasks, first, last, params, alwaysRecalcEdge);
        }

        return earliest;
    }


    /**
     * try to connect all tasks with TTL and make sure that each route is ok and time matches
     * stop on first fail
     */
    private long addEdgesOptemistic(SimpleDirectedWeightedGraph<ATask, TravelEdge> graph, List<ATask> tasks, ATask first, ATask last, TimeLineParams params,
                                    boolean alwaysRecalcEdge) {

        // The chain is first, then the tasks in list order, then last, so N tasks give N+1
        // consecutive edges. Example: first, A, B, last tries first→A, A→B and B→last.
        List<ATask> alltasks = new ArrayList<>();
        alltasks.add(first);
        alltasks.addAll(tasks);
        alltasks.add(last);

        long earliest = Long.MAX_VALUE;
        boolean fail = false;
        for (int from = 0; from < alltasks.size() - 1; from++) {
            ATask fromTask = alltasks.get(from);
            ATask toTask = alltasks.get(from + 1);

            AddEdgeResult addRes = addEdge(graph, fromTask, toTask, TravelTimeType.TTL, first, last, params, alwaysRecalcEdge);
            // An edge that is not a -1 match fails the whole chain, and so does a target marked
            // too far; a 1000 clash and a -1000 unreachable weight both count as failure.
            if (addRes == null || addRes.edge == null || addRes.weight != -1 || toTask.isTooFar()) {
                fail = true;
                break;
            } else {
                // Only edges leaving first can carry a next-run time, so in the chain only its
                // first edge can set one.
                earliest = addRes.nextTimeToRun < earliest ? addRes.nextTimeToRun : earliest;
            }
        }

        if (fail) {
            //stop on first fail and remove edges
            graph.removeAllEdges(new HashSet<TravelEdge>(graph.edgeSet()));
            earliest = Long.MAX_VALUE;
        }
        return earliest;
    }

    /**
     * create a full connected graph - worst complexity
     */
    private long addEdges(SimpleDirectedWeightedGraph<ATask, TravelEdge> graph, List<ATask> tasks, ATask first, ATask last, TimeLineParams params,
                          boolean alwaysRecalcEdge) {


        // last is not in this list, so the pairwise loop never starts from it or targets it; a
        // task reaches last only through the explicit edge at the end of the loop body. Edges run
        // only from a lower index to a higher one.
        List<ATask> alltasks = new ArrayList<>();
        alltasks.add(first);
        alltasks.addAll(tasks);


        int size = alltasks.size();
        for (int from = 0; from < size; from++) {
            ATask fromTask = alltasks.get(from);

            boolean fromWithPlace = fromTask.getPlace() != null;
            boolean connected = false;

            // A source that is unreachable or too far gets no forward edges, which leaves
            // connected false and sends it straight to last.
            if (fromTask.isReachable() && !fromTask.isTooFar()) {
                //if fromTask has no route, skip adding edges to other vertices
                for (int to = from + 1; to < size; to++) {
                    ATask toTask = alltasks.get(to);
                    // The start task still links to unreachable tasks, and those get no forward
                    // edges of their own, so each one ends up on a path first→task→last.
                    if (fromTask != first && toTask.isUnReachable()) {
                        //be nice - leave unreachable out of the game
                        continue;
                    }

                    AddEdgeResult addRes = addEdge(graph, fromTask, toTask, TravelTimeType.TTL, first, last, params, alwaysRecalcEdge);
                    // connected reflects only the latest attempt; since addEdge always returns an
                    // edge, any attempt sets it true.
                    connected = (addRes != null && addRes.edge != null);

                    //a task without a place needs only its first connection, to keep the number of edges small
                    if (!fromWithPlace && connected) {
                        break;
                    }
                }
            }

            // Example: a placeless task that linked to a later task skips this. The final task in
            // the list never enters the inner loop, stays unconnected and so always gets an edge
            // to last.
            if (fromWithPlace || !connected) {
                //connect visit place to the END regardless
                //connect event task to END only if didn't find a route
                addEdge(graph, fromTask, last, TravelTimeType.TTL, first, last, params, alwaysRecalcEdge);
            }
        }
        // The dense graph never reports a next-run time.
        return Long.MAX_VALUE;
    }


    AddEdgeResult addEdge(SimpleDirectedWeightedGraph<ATask, TravelEdge> graph, ATask fromTask, ATask toTask,
                          TravelTimeType travelTimeType, ATask first, ATask last, TimeLineParams params, boolean alwaysRecalcEdge) {

        // Builds a fresh travel task for the pair with the given time type, then delegates to the
        // full overload.
        TravelTask travelTask = travelTaskFactory.createTravelTask(fromTask, toTask, travelTimeType);
        return addEdge(graph, fromTask, toTask, travelTimeType, first, last, params, alwaysRecalcEdge, travelTask);

    }

    AddEdgeResult addEdge(SimpleDirectedWeightedGraph<ATask, TravelEdge> graph, ATask fromTask, ATask toTask,
                          TravelTimeType travelTimeType, ATask first, ATask last, TimeLineParams params,
                          boolean alwaysRecalcEdge, TravelTask travelTask) {

        // Configures the travel task from params, resolves its transport mode and route, then adds
        // it as an edge weighted by calcEdgeWeight. The travel type is picked in three steps, each
        // overriding the one before: the start-task choice, travel to end, then non-active mode.
        AddEdgeResult result = new AddEdgeResult();

        TSOPlace pCurrent = params.getCurrentPlace();
        MotType pMotType = params.getCurrentMot();
        long time = params.getCalculationTime();
        WorkMode pWorkMode = params.getWorkMode();

        // Marks the travel as leaving from where the user currently is.
        if (processingUtils.samePlace(fromTask, pCurrent)) {
            travelTask.setFromHere(true);
        }


        if (fromTask == first) {
            travelTask.setFromStartTask(true);
        }

        if (toTask == last) {
            travelTask.setEndOfDay(true);
        }

        TravelType ttype = travelTask.getTravelType();
        Float customRadiusKM = null;


        ISegmentedRouteProvider segmentedRouteProvider = this.segmentedRouteProvider;

        // From the start task, unless alwaysRecalcEdge forces a recalculation, the current
        // transport mode decides the type and the custom radius; otherwise the travel task's own
        // type is kept and no radius is passed.
        if (!alwaysRecalcEdge && fromTask == first) {
            if (pMotType == MotType.CAR || pMotType == MotType.PUBLIC_TRANSPORT) {
                customRadiusKM = null;
                ttype = TravelType.UNSPECIFIED_DRIVING;
            } else {
                Long fromTaskEnd = null;
                if (toTask.getTimeInterval() != null)
                    fromTaskEnd = toTask.getTimeInterval().getStart();
                // fromTaskEnd actually holds the target task's start. Example: with calculation at
                // 9:00, a target starting at 9:45 gives 500, while one starting at 11:00, or a
                // target with no interval, gives 1000.
                if (fromTaskEnd != null &&
                        (fromTaskEnd - time) <= TimeUnit.HOURS.toMillis(1)) {
                    //if the next task starts within 1 hour
                    travelTask.setAuditString("travel from non visit place 500m cache");
                    customRadiusKM = 500f;
                } else {
                    travelTask.setAuditString("travel from non visit place 1000m cache");
                    customRadiusKM = 1000f;
                }
            }

        }

        // Overrides any start-task type, so travel to last is typed as travel to end unless the
        // non-active rule below applies.
        if (toTask == last && travelTimeType == TravelTimeType.TTL) {
            ttype = TravelType.UNSPECIFIED_TRAVEL_TO_END;
            travelTask.setAuditString("travel to end");

        }

        // For today's plan outside ACTIVE work mode, edges from start get the non-active type
        // whatever was chosen above.
        if (pWorkMode != WorkMode.ACTIVE && params.isToday() && fromTask == first) {
            travelTask.setTravelType(TravelType.UNSPESIFIC_NON_ACTIVE_MODE);//Non Active mode always start from unspecified type
        } else {
            travelTask.setTravelType(ttype);
        }


        travelTask.setStateMot(pMotType);
        // The mode is resolved first; the route is then computed for the calculation time with the
        // chosen radius, which is null when none applies.
        travelTask.updateMot(motRecommender, time);
        travelTask.updateTravel(segmentedRouteProvider, time, customRadiusKM);



        // The next-run time is the latest moment to leave start and still finish before the
        // target's interval ends: end minus total travel minutes. Example: a target ending 10:00
        // with 30 total minutes gives 9:30; at calculation time 9:40 the target gets flag 2
        // instead, while at 9:00 the result carries 9:30.
        if (fromTask == first && travelTask.hasValidRoute() && travelTask.getTravelTime() > 0) {
            if (toTask.getTimeInterval() != null) {
                long timeMillisToRun = toTask.getTimeInterval().getEnd()
                        - travelTask.getTotalTime() * TimeUnit.MINUTES.toMillis(1);
                if (timeMillisToRun < time) {
                    toTask.setFlagsOn(2L);
                } else {
                    result.nextTimeToRun = timeMillisToRun;
                }
            }
        }



        TravelEdge travelEdge = new TravelEdge(travelTask);
        double weight = calcEdgeWeight(first, last, fromTask, toTask, travelTask, travelTimeType);
        // The result always carries the edge and its weight, and addEdgesOptemistic checks that
        // weight for -1.
        graph.setEdgeWeight(travelEdge, weight);
        graph.addEdge(fromTask, toTask, travelEdge);
        result.edge = travelEdge;
        result.weight = weight;

        debugPrint("Added travel edge from %s to %s%s distance=%d weight=%f",
                fromTask, toTask, toTask.isUnReachable() ? "(unreachable)" : "", travelTask.getTravelDistance(), weight);
        return result;
    }

    /**
     * weight edge according how well a->b are picked for the day plan
     *
     * @return -1 means good match, -1000 means bad (isUnreachable)
     */
    private double calcEdgeWeight(ATask first, ATask last, ATask fromTask, ATask toTask, TravelTask travelTask, TravelTimeType travelTimeType) {

        // Cases are checked in order and the first match wins. So an edge to last is -1 even if
        // last is unreachable, and an edge to an unreachable task is -1000 even from the start
        // task.
        double weight;
        if (toTask == last) {
            //force connect all to end goal
            weight = -1;
        } else if (toTask.isUnReachable()) {
            weight = -1000;
        } else if (processingUtils.samePlace(fromTask, toTask)) {
            //force connect all tasks with same place
            weight = -1;
        } else if (
                (travelTimeType == TravelTimeType.TTL && fromTask.getTimeInterval() == null) ||
                        (travelTimeType == TravelTimeType.ETA && toTask.getTimeInterval() == null)
                ) {
            // A side with no time interval cannot clash: for TTL that is the source, for ETA the
            // target.
            weight = -1;
        } else if (fromTask == first) {
            weight = -1;
        } else if (travelTask.isTooFar()) {
            // A travel marked too far counts as a clash regardless of timing.
            weight = 1000;
        } else {
            TimeRange fromInterval = fromTask.getTimeInterval();

            //for a just-be event only its start time is used
            if (fromTask.getType() == TaskType.BE && ((BeEventTask) fromTask).isJustBe()) {
                fromInterval = new TimeRange(fromInterval.getStart());
            }
            TimeRange toInterval = toTask.getTimeInterval();

            // Overlap ranks the pair as a clash without consulting the route; example: 9:00–10:00
            // followed by 9:30–11:00.
            if (fromInterval.overlaps(toInterval)) {
                //prevent overlapping tasks
                weight = 1000;
            } else {
                //time is ok, check routing now
                if (travelTask.hasValidRoute()) {
                    // Only this branch can shift times and write leave-early or arrive-late
                    // minutes onto the tasks.
                    weight = calcEdgeWeightForTasksWithTravel(fromTask, toTask, travelTask);
                } else {
                    //don't fail when there is no route
                    weight = -1;
                }
            }

        }
        return weight;
    }

    protected double calcEdgeWeightForTasksWithTravel(ATask fromTask, ATask toTask, TravelTask travelTask) {
        // Decides whether the travel fits between the two tasks, shortening the source or delaying
        // the target when their types allow it; on success it changes both tasks and may move the
        // travel's interval.
        double weight;
        TimeRange fromTaskTimeInterval = fromTask.getTimeInterval();
        TimeRange travelTaskTimeInterval = travelTask.getTimeInterval();

        // A travel starting exactly at the source's end does not pass this check and falls through
        // to the adjustment branches.
        if (travelTaskTimeInterval.getStart() > fromTaskTimeInterval.getEnd()) {
            //travel starts after the from task ends
            weight = -1;
        } else if (!canMoveStartOrEnd(fromTask, toTask)) {
            //one of the tasks can NOT be moved
            weight = 1000;//don't care
        } else {
            //can move the timeline
            long fromTaskEarliestEnd = fromTask.getEarliestEndTime();
            // Leaving early is enough: the source is cut by the gap between its end and the travel
            // start. Example: source ends 10:00, earliest end 9:30, travel starts 9:40, so leave
            // early 20 minutes.
            if (fromTaskEarliestEnd < travelTaskTimeInterval.getStart()) {
                fromTask.setLeaveEarlyMin(TimeUnit.MILLISECONDS.toMinutes(
                        fromTaskTimeInterval.getEnd() - travelTaskTimeInterval.getStart()));
                weight = -1;
            } else {
                // fromTaskEarliestEnd  >= travelTaskInterval.start
                long timeToRelax = fromTaskEarliestEnd - travelTaskTimeInterval.getStart();
                // Otherwise the travel is pushed later by timeToRelax and must still end strictly
                // before the target's latest start. Example: source ends 10:00, earliest end 9:45,
                // travel 9:40–10:10, target latest start 10:20; relax is 5 minutes and 10:15 <
                // 10:20, so leave early 15, arrive late 5, and the travel becomes 9:45–10:15.
                long toTaskLatestStart = toTask.getLatestStartTime();
                if (travelTaskTimeInterval.getEnd() + timeToRelax < toTaskLatestStart) {
                    //can add connected task
                    fromTask.setLeaveEarlyMin(TimeUnit.MILLISECONDS.toMinutes(
                            fromTaskTimeInterval.getEnd() - fromTaskEarliestEnd));
                    toTask.setArriveLateMin(TimeUnit.MILLISECONDS.toMinutes(timeToRelax));

                    weight = -1;

                    //set the travel to the time it is possible to run
                    long updatedStart = fromTaskEarliestEnd;
                    long updatedEnd = timeToRelax + travelTaskTimeInterval.getEnd();
                    travelTask.setTimeInterval(new TimeRange(updatedStart, updatedEnd));
                } else {
                    // Even the shortened source leaves too little time before the target's latest
                    // start.
                    weight = 1000;
                }
            }

        }
        return weight;
    }

    private boolean canMoveStartOrEnd(ATask fromTask, ATask toTask) {
        TaskType fromTaskType = fromTask.getType();
        TaskType toTaskType = toTask.getType();

        // True when neither task is a routine, or when a just-be event comes before a routine; a
        // routine source always blocks moving.
        return (fromTaskType != TaskType.ROUTINE && toTaskType != TaskType.ROUTINE)
                || (fromTaskType == TaskType.BE &&
                ((BeEventTask) fromTask).isJustBe() && toTaskType == TaskType.ROUTINE);
    }


    private void debugPrint(String s, Object... vs) {
        // The string is formatted on every call, whatever the logger's level, and logged under the
        // tag TimeLineProcessor.
        String logLine = String.format(s, vs);
        logger.d("TimeLineProcessor", logLine);
    }

    String getPathAsString(GraphPath<ATask, TravelEdge> path) {
        String ret;
        if (path == null) {
            ret = "<NULL>";
        } else {
            List<ATask> vertices = Graphs.getPathVertexList(path);
            if (vertices.size() == 0) {
                ret = "<EMPTY>";
            } else {
                StringBuffer sb = new StringBuffer(512);
                // Output looks like [-2.0]first -> A -> last -> , with the weight first and a
                // trailing arrow after the last vertex.
                sb.append("[").append(path.getWeight()).append("]");
                for (ATask task : vertices) {
                    sb.append(task).append(" -> ");
                }
                ret = sb.toString();
            }
        }
        return ret;
    }


    static class CreateGraphResult {
        SimpleDirectedWeightedGraph<ATask, TravelEdge> graph;
        /**
         * Long.MAX_VALUE means no next-run time was found.
         */
        long nextTimeToRun = Long.MAX_VALUE;
    }

    static class AddEdgeResult {
        TravelEdge edge;
        double weight;
        /**
         * Stays Long.MAX_VALUE unless the edge leaves first, has a valid route, and the target's
         * deadline is still ahead of the calculation time.
         */
        long nextTimeToRun = Long.MAX_VALUE;

        /**
         * Private, yet the enclosing class can still construct it, so results are created only
         * inside this processor.
         */
        private AddEdgeResult() {}
    }
}
