/*
 * Inserts the user's learned routines into a timeline that is being computed, and measures how the
 * planned day departs from the work routine. Each public entry point takes a
 * TimeLineProcessor.Session and changes its timeline's ordered task list, its task graph (vertices
 * are tasks, edges carry travel tasks) and its next update time. addWorkRoutineObjectFromManager
 * fills session.workRoutineObject, which the arrive-work, leave-work and deviation steps then
 * read. An arrive-at-work routine is placed before the graph is built; if that graph is invalid,
 * it is rebuilt without the routine and a late arrival is slotted into the single remaining path.
 * Leave-work is spliced in front of a home end task, place routines are added by arrival
 * precision, and every entry point returns early when routines are disabled.
 */
package com.intel.wearable.platform.timeiq.sinc.timeline;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.TransportType;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.events.IEvent;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.routines.IRoutineDeviation;
import com.intel.wearable.platform.timeiq.api.routines.IRoutineObject;
import com.intel.wearable.platform.timeiq.api.routines.IRoutinesManager;
import com.intel.wearable.platform.timeiq.api.routines.RoutineTimePrecision;
import com.intel.wearable.platform.timeiq.api.routines.TimeDeviation;
import com.intel.wearable.platform.timeiq.api.timeline.Criteria;
import com.intel.wearable.platform.timeiq.api.timeline.IBeEventTask;
import com.intel.wearable.platform.timeiq.api.timeline.IEventTask;
import com.intel.wearable.platform.timeiq.api.timeline.IRoutineTask;
import com.intel.wearable.platform.timeiq.api.timeline.ITask;
import com.intel.wearable.platform.timeiq.api.timeline.ITravelTask;
import com.intel.wearable.platform.timeiq.api.timeline.RoutinePlaceType;
import com.intel.wearable.platform.timeiq.api.timeline.RoutineTaskType;
import com.intel.wearable.platform.timeiq.api.timeline.TaskType;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.preferences.IUserPrefs;
import com.intel.wearable.platform.timeiq.common.time.TimeRange;
import com.intel.wearable.platform.timeiq.common.time.TimeTriggerUtil;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.routines.RoutineDeviation;
import com.intel.wearable.platform.timeiq.routines.RoutineDeviationInfo;
import com.intel.wearable.platform.timeiq.sinc.api.TravelTimeType;
import com.intel.wearable.platform.timeiq.sinc.constraints.TransitionType;
import com.intel.wearable.platform.timeiq.sinc.tasks.ATask;
import com.intel.wearable.platform.timeiq.sinc.tasks.BeEventTask;
import com.intel.wearable.platform.timeiq.sinc.tasks.RoutineTask;
import com.intel.wearable.platform.timeiq.sinc.tasks.TravelTask;
import com.intel.wearable.platform.timeiq.sinc.tasks.TravelTaskFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.jgrapht.alg.KShortestPaths;
import org.jgrapht.graph.SimpleDirectedWeightedGraph;
import org.jgrapht.GraphPath;
import org.jgrapht.Graphs;

/**
 * Keeps no per-timeline state of its own; everything it reads and changes lives in the session
 * passed to each call.
 */
public class TimeLineRoutinesProcessor implements ITimeLineRoutinesProcessor {
	private static final String						TAG								= "TimeLineRoutinesProcessor";

	/**
	 * Two hours. It is the smallest gap that counts as a stop at a routine place: the gap between
	 * a routine's arrival and a specific departure to another place, and the gap between tasks
	 * that may take a late work arrival.
	 */
	private static final long						MINIMUM_ROUTINE_TOUCH_AND_GO_TIME	= TimeUnit.HOURS.toMillis(2);

	/**
	 * Two hours after the routine's arrive time, the work arrival no longer applies. With arrival
	 * at 9:00, a timeline starting at 11:00 or later gets no arrive routine or arrival deviation,
	 * and the late-slot search stops at a slot whose earlier task ends after 11:00.
	 */
	private static final long						WORK_ROUTINE_MAX_DELAY				= TimeUnit.HOURS.toMillis(2);

	private final TimeLineProcessingUtils			processingUtils;
	private final ITSOLogger						logger;
	private final IRoutinesManager					routinesManager;
	private final IUserPrefs						userPrefs;
	private final ITSOTimeUtil						timeUtil;
	private final TravelTaskFactory					travelTaskFactory;
	private final TimeLineGraphProcessor	graphProcessor;

	/**
	 * Resolves every collaborator from the shared ClassFactory and delegates to the injecting
	 * constructor.
	 */
	private TimeLineRoutinesProcessor() {
		this(ClassFactory.getInstance());
	}

	private TimeLineRoutinesProcessor(final ClassFactory classFactory) {
		this(
			classFactory.resolve(TimeLineProcessingUtils.class),
			classFactory.resolve(IRoutinesManager.class),
			classFactory.resolve(IUserPrefs.class),
			classFactory.resolve(ITSOTimeUtil.class),
			classFactory.resolve(TimeLineGraphProcessor.class),
			classFactory.resolve(ITSOLogger.class),
			classFactory.resolve(TravelTaskFactory.class)
		);
	}

	/**
	 * Package-private so that tests or a factory can pass collaborators in directly.
	 */
	TimeLineRoutinesProcessor(final TimeLineProcessingUtils processingUtils, final IRoutinesManager routinesManager, final IUserPrefs userPrefs,
							  final ITSOTimeUtil timeUtil, final TimeLineGraphProcessor graphProcessor, final ITSOLogger logger,
							  final TravelTaskFactory travelTaskFactory) {
		this.processingUtils = processingUtils;
		this.routinesManager = routinesManager;
		this.userPrefs = userPrefs;
		this.timeUtil = timeUtil;
		this.graphProcessor = graphProcessor;
		this.logger = logger;
		this.travelTaskFactory = travelTaskFactory;
	}

	/**
	 * Builds the task graph with an arrive-at-work routine task added to the ordered tasks. It
	 * returns null when routines are disabled, a far BE task exists, no work place or work routine
	 * is set, or the routine's conditions fail, so the caller gets no graph from here in those
	 * cases.
	 */
	@Override
	public TimeLineGraphProcessor.CreateGraphResult createGraphWithArriveWorkRoutine(final TimeLineProcessor.Session session) {
		if (!routinesManager.isRoutinesEnabled()){
			return null;
		}
		final TimeLine timeLine = session.tl;
		RoutineTask arriveWorkRoutineTask = null;
		logger.d(TAG, "createGraphWithArriveWorkRoutine: orderedTasks=" + timeLine.orderedTasks);
		if (shouldCalculateWorkRoutinesToTimeLine(timeLine)) {
			final TSOPlace workPlace = timeLine.params.getWorkPlace();
			if (workPlace == null) {
				return null;
			}

			// The cast relies on the criteria matching only BE or CALENDAR tasks, which are event
			// tasks.
			final IEventTask firstWorkCandidate = (IEventTask) timeLine
					.findFirstTask(new TypeAndPlaceCriteria(workPlace, EnumSet.of(TaskType.BE, TaskType.CALENDAR)));
			final IRoutineObject workRoutineObject = session.workRoutineObject;
			if (workRoutineObject != null) {
				final Long workArriveRoutineTime = workRoutineObject.getArriveTime();
				// The routine applies only if its arrival time is known and the first work event
				// does not contradict it: no such event, a calendar event, a recurring BE event,
				// or a BE event starting exactly at the routine time. A one-off BE event at
				// another time suppresses the routine.
				if(workArriveRoutineTime != null
						&& (firstWorkCandidate == null
								|| firstWorkCandidate.getType() != TaskType.BE
								|| ((IBeEventTask)firstWorkCandidate).getEvent().getRecurrenceDetails() != null
								|| ((IBeEventTask)firstWorkCandidate).getTimeInterval().getStart() == workArriveRoutineTime)
						) {
					// The routine also needs a specific time, the start task must not already be
					// at the work place, work must not be too far, and the timeline must start
					// before arrival plus WORK_ROUTINE_MAX_DELAY.
					if (workRoutineObject.getArriveRoutineTimePrecision() == RoutineTimePrecision.SPECIFIC_TIME
							&& !workRoutineObject.getPlace().isSamePlace((session.startTask.getPlace()))
							&& !processingUtils.isTooFar(workRoutineObject.getPlace(), session)
							&& timeLine.params.getStartTime() < workArriveRoutineTime + WORK_ROUTINE_MAX_DELAY) {
						// The routine is a zero-length task at the arrive time. It is added to
						// orderedTasks before createGraph so that the graph contains it as a
						// vertex.
						arriveWorkRoutineTask = createRoutineTask(workRoutineObject, RoutineTaskType.ARRIVE,
								RoutinePlaceType.WORK);
						arriveWorkRoutineTask
								.setTimeInterval(new TimeRange(workArriveRoutineTime));
						processingUtils.addOrderedTask(timeLine.orderedTasks,
								arriveWorkRoutineTask);
						final TimeLineGraphProcessor.CreateGraphResult result = graphProcessor.createGraph(session.startTask, session.endTask,
									timeLine.orderedTasks, timeLine.params, session.isStartLocationStatic);
						// A null result or graph is returned unchanged. Otherwise the graph is
						// kept only when every start-to-end path passes through the routine and
						// its departures leave enough time.
						if (result == null || result.graph == null ||
								isValidGraphWithArriveRoutine(result.graph,session.startTask,session.endTask, arriveWorkRoutineTask)){
							return result;
						}else{
							// The routine must leave orderedTasks before rebuilding, otherwise the
							// rebuilt graph would contain it again.
							timeLine.orderedTasks.remove(arriveWorkRoutineTask);
							//adding the routine make graph invalid, routine ignored.
							final TimeLineGraphProcessor.CreateGraphResult graphWithoutRoutine = graphProcessor
									.createGraph(session.startTask, session.endTask,
											timeLine.orderedTasks, timeLine.params, session.isStartLocationStatic);

							//try to put the late arrive routine
							if(graphWithoutRoutine != null){
								// Changes graphWithoutRoutine.graph in place and, on success, puts
								// the late routine back into orderedTasks.
								addLateArriveWorkRoutine(session,graphWithoutRoutine.graph,workRoutineObject);
								return graphWithoutRoutine;
							}

							return graphWithoutRoutine;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Tries to fit a work arrival later than the routine time into the graph. It walks the edges
	 * of the only start-to-end path in order; each edge is a slot between its source task's end
	 * and its target task's start. In a suitable slot it inserts a routine vertex timed at the
	 * travel's earliest arrival, keeps the first valid insertion, and otherwise restores the edge
	 * and goes on.
	 */
	private void addLateArriveWorkRoutine(TimeLineProcessor.Session session, SimpleDirectedWeightedGraph<ATask, TravelEdge> graph, IRoutineObject workRoutineObject) {
		logger.d(TAG, "trying to add late arrival to work routine");
		final TimeLine timeLine = session.tl;
		final TSOPlace workPlace = timeLine.params.getWorkPlace();

		// Without a graph, an arrive time or a work place there is nothing to place or compare
		// against.
		if(graph == null || workRoutineObject.getArriveTime()==null || workPlace == null){
			return;
		}
		// With k set to Integer.MAX_VALUE, KShortestPaths enumerates every path from start to end.
		// The insertion only proceeds when exactly one path exists, so the slots are unambiguous.
		KShortestPaths<ATask,TravelEdge> kShortestPathAlgorithm = new KShortestPaths<>(graph,session.startTask,Integer.MAX_VALUE);
		final List<GraphPath<ATask, TravelEdge>> allPathsList = kShortestPathAlgorithm.getPaths(session.endTask);
		final List<GraphPath<ATask, TravelEdge>> validPathsList = allPathsList.size() == 1 ? allPathsList:null;
		if(validPathsList == null){
			return;
		}

		final GraphPath<ATask, TravelEdge> path = validPathsList.get(0);
		// Iterates over a copy because the loop removes and re-adds edges of the graph.
		for (TravelEdge edge:new ArrayList<>(path.getEdgeList())){
			// The slot begins where the edge's source ends (slotTaskEnd) and closes where its
			// target starts (slotTaskStart).
			ATask slotTaskStart = graph.getEdgeTarget(edge);
			ATask slotTaskEnd = graph.getEdgeSource(edge);
			final TimeRange slotStartTimeInterval = slotTaskStart.getTimeInterval();
			final long slotSartTime = slotStartTimeInterval.getStart();
			final long slotEndTimeInterval = slotTaskEnd.getTimeInterval().getEnd();

			// Example: arrive time 9:00 and a source task ending at 11:30, which is after 11:00,
			// so the search ends without adding a routine.
			if(slotEndTimeInterval > workRoutineObject.getArriveTime()+WORK_ROUTINE_MAX_DELAY){
				return;
			}

			boolean success = false;
			// A slot qualifies when its gap exceeds two hours, or when the next task is already at
			// the work place. Source ending 10:00 and target starting 12:30 is a 2.5 hour gap, so
			// it qualifies.
			if(slotSartTime - slotEndTimeInterval > MINIMUM_ROUTINE_TOUCH_AND_GO_TIME ||
					workPlace.isSamePlace(slotTaskStart.getPlace())
					){
				RoutineTask arriveWorkRoutineTask = createRoutineTask(workRoutineObject, RoutineTaskType.ARRIVE,
						RoutinePlaceType.WORK);
				// The direct edge is replaced by two edges through the routine: ETA travel into it
				// and TTL travel out of it.
				graph.removeEdge(edge);
				graph.addVertex(arriveWorkRoutineTask);
				TravelTask arriveRoutineTask = travelTaskFactory.createTravelTask(slotTaskEnd, arriveWorkRoutineTask, TravelTimeType.ETA);
				// When the source is a plain BE task, departure is pinned to its earliest end, so
				// the arrival reflects leaving as early as possible.
				if (slotTaskEnd.getType() == TaskType.BE && ((BeEventTask)slotTaskEnd).isJustBe()) {
					arriveRoutineTask.overwriteDepartureTime(slotTaskEnd.getEarliestEndTime());
				}
				graphProcessor.addEdge(graph, slotTaskEnd, arriveWorkRoutineTask, TravelTimeType.ETA,
						session.startTask, session.endTask, session.tl.params, session.isStartLocationStatic, arriveRoutineTask);
				graphProcessor.addEdge(graph, arriveWorkRoutineTask, slotTaskStart, TravelTimeType.TTL,
						session.startTask, session.endTask, session.tl.params, session.isStartLocationStatic);

				TravelEdge placeToArriveWorkRoutineTask = graph.getEdge(slotTaskEnd, arriveWorkRoutineTask);
				// The routine is timed only when a route exists and its earliest arrival is later
				// than the routine's arrive time; an on-time arrival leaves success false and is
				// rolled back.
				if(placeToArriveWorkRoutineTask.travelTask.hasValidRoute()) {
					final long earliestArrivalTime = placeToArriveWorkRoutineTask.travelTask.getTimeInterval().getEnd();
					if (earliestArrivalTime > workRoutineObject.getArriveTime()) {
						arriveWorkRoutineTask.setTimeInterval(new TimeRange(earliestArrivalTime));
						success = isValidGraphWithArriveRoutine(graph, session.startTask, session.endTask, arriveWorkRoutineTask);
					}
				}

				if(success){
					processingUtils.addOrderedTask(timeLine.orderedTasks,
							arriveWorkRoutineTask);
					return;
				} else {
					// Rollback removes both new edges and the vertex, then re-adds the original
					// edge object, so the path is intact for the next slot.
					graph.removeEdge(slotTaskEnd,arriveWorkRoutineTask);
					graph.removeEdge(arriveWorkRoutineTask,slotTaskStart);
					graph.removeVertex(arriveWorkRoutineTask);
					graph.addEdge(slotTaskEnd,slotTaskStart,edge);
				}
			}
			// Reached for slots that did not qualify and for insertions that were rolled back.
			logger.d(TAG, "add late arrival slot start: " + slotTaskEnd + "end:" + slotTaskStart + (success ? " valid" : " not valid"));
		}
	}

	/**
	 * Returns false when the routine task is null, untimed, not in the graph or unreachable.
	 * Otherwise it requires that every start-to-end path contains the routine and that its
	 * outgoing travel leaves enough time.
	 */
	private boolean isValidGraphWithArriveRoutine(SimpleDirectedWeightedGraph<ATask, TravelEdge> graph, ATask startTask, ATask endTask, RoutineTask arriveRoutineTask) {
		if(arriveRoutineTask == null || arriveRoutineTask.getTimeInterval() == null || graph == null ||
				!graph.containsVertex(arriveRoutineTask) || !arriveRoutineTask.isReachable()){
			return false;
		}

		//every path from start to end must pass through the routine
		KShortestPaths<ATask,TravelEdge> kShortestPathAlgorithm = new KShortestPaths<>(graph,startTask,Integer.MAX_VALUE);
		final List<GraphPath<ATask, TravelEdge>> allPathsList = kShortestPathAlgorithm.getPaths(endTask);
		for (GraphPath<ATask, TravelEdge> path : allPathsList){
			List<ATask> tasks = Graphs.getPathVertexList(path);
			if(!tasks.contains(arriveRoutineTask)){
				return false;
			}
		}

		// Each specific outgoing travel to a different place must start at least two hours after
		// the routine ends. Routine at 9:00 with a departure elsewhere at 10:30 is 1.5 hours, so
		// the graph is invalid.
		boolean valid = true;
		boolean hasSpecificEdge = false;
		for (TravelEdge edge : graph.outgoingEdgesOf(arriveRoutineTask)){
			// Unspecific travel edges are ignored and do not count as specific edges.
			if(edge.travelTask.isUnspecificTravel()){
				continue;
			}
			hasSpecificEdge = true;
			if(!arriveRoutineTask.getPlace().isSamePlace(edge.travelTask.getDestination()) &&
					edge.travelTask.getTravelStartTime() - arriveRoutineTask.getTimeInterval().getEnd() < MINIMUM_ROUTINE_TOUCH_AND_GO_TIME){
				valid = false;
				break;
			}
		}
		// A routine with no specific outgoing edge is accepted only if its routine has a leave
		// time.
		return valid &&
				(hasSpecificEdge == true || arriveRoutineTask.getRoutine().getLeaveTime()!=null );
	}


	/**
	 * Splices a leave-work routine between the last work task and a home end task. It acts only
	 * when routines are enabled, no far BE task exists, a work place and a specific-time leave
	 * time are set, the leave time is after the calculation time, and the end task at home has
	 * exactly one incoming edge, which comes from a work task.
	 */
	@Override
	public void addLeaveWorkRoutine(final TimeLineProcessor.Session session) {
		if (!routinesManager.isRoutinesEnabled()){
			return;
		}
		final TimeLine timeLine = session.tl;
		final TSOPlace workPlace = timeLine.params.getWorkPlace();
		if (shouldCalculateWorkRoutinesToTimeLine(timeLine) && workPlace != null) {
			final IRoutineObject workRoutineObject = session.workRoutineObject;
			if (workRoutineObject != null && workRoutineObject.getLeaveRoutineTimePrecision() == RoutineTimePrecision.SPECIFIC_TIME && workRoutineObject.getLeaveTime()!=null) {
				final long workLeaveRoutineTime = workRoutineObject.getLeaveTime();
				if (workLeaveRoutineTime > timeLine.params.getCalculationTime()) {
					if(session.endTask.getPlace() != null && session.endTask.getPlace().isHome()) {
						final Set<TravelEdge> edgesWithEndTaskAsTarget = session
								.graph.incomingEdgesOf(session.endTask);
						// A single incoming edge means the end is reached from one known task,
						// whose place decides whether the leave routine fits.
						if(edgesWithEndTaskAsTarget.size() == 1){
							final TravelEdge edgeToEnd = edgesWithEndTaskAsTarget.iterator().next();
							final ATask placeReachToEndTask = Graphs.getOppositeVertex(session.graph, edgeToEnd, session.endTask);
							if(processingUtils.samePlace(placeReachToEndTask,workPlace)) {
								// Leaving is only modelled when the leave time comes after that
								// work task ends.
								if(workLeaveRoutineTime > placeReachToEndTask.getTimeInterval().getEnd()) {
									// The timeline is scheduled to refresh at the leave time.
									timeLine.setNextUpdateTime(workLeaveRoutineTime);
									RoutineTask leaveWork = createRoutineTask(workRoutineObject, RoutineTaskType.LEAVE,
											RoutinePlaceType.WORK);
									leaveWork.setTimeInterval(new TimeRange(workLeaveRoutineTime));
									processingUtils.addOrderedTask(timeLine.orderedTasks, leaveWork);
									session.graph.addVertex(leaveWork);
									// The direct edge is removed so that travel goes from work to
									// the leave routine (TTL) and then on to home (ETA).
									session.graph.removeEdge(edgeToEnd);
									graphProcessor.addEdge(session.graph, placeReachToEndTask, leaveWork, TravelTimeType.TTL,
											session.startTask, session.endTask, timeLine.params, session.isStartLocationStatic);
									graphProcessor.addEdge(session.graph, leaveWork, session.endTask, TravelTimeType.ETA,
											session.startTask, session.endTask, timeLine.params, session.isStartLocationStatic);
								}else {
									// Otherwise the direct edge is rebuilt with ETA timing toward
									// the end task.
									session.graph.removeEdge(edgeToEnd);
									graphProcessor.addEdge(session.graph, placeReachToEndTask, session.endTask, TravelTimeType.ETA,
											session.startTask, session.endTask, session.tl.params, session.isStartLocationStatic);

								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Audits routines, then adds place routines and, unless a far BE task exists, computes the
	 * work routine deviation. It then copies session.workRoutineObject, possibly null, onto the
	 * timeline. Deviations can only be found if addWorkRoutineObjectFromManager set the work
	 * routine before this call.
	 */
	@Override
	public void addRoutinesInfo(final TimeLineProcessor.Session session) {
	    if (!routinesManager.isRoutinesEnabled()){
	        return;
        }
        routinesManager.auditRoutines();
		addPlaceRoutines(session);
		if (shouldCalculateWorkRoutinesToTimeLine(session.tl)) {
			calcWorkRoutineDeviation(session);
		}
		session.tl.workRoutineObject = session.workRoutineObject;

	}

	/**
	 * Work routines are skipped for a null timeline and whenever any BE task is marked too far.
	 */
	private boolean shouldCalculateWorkRoutinesToTimeLine(final TimeLine timeLine) {
		return timeLine != null && timeLine.findFirstTask(new BeFarCriteria()) == null;
	}

	private void addPlaceRoutines(final TimeLineProcessor.Session session) {
		// Routines are requested for the timeline start time; a failed, null or empty result adds
		// nothing.
		final ResultData<List<IRoutineObject>> routineObjectList = routinesManager.getPlaceRoutines(session.tl.params.getStartTime());
		if (routineObjectList != null && routineObjectList.isSuccess() && routineObjectList.getData() != null) {
			for (final IRoutineObject routineObject : routineObjectList.getData()) {
				addPlaceRoutine(routineObject, session);
			}
		}
	}

	/**
	 * Dispatches on arrival precision; a null or unlisted precision adds nothing.
	 */
	private void addPlaceRoutine(final IRoutineObject routineObject, final TimeLineProcessor.Session session) {
		final RoutineTimePrecision rType = routineObject.getArriveRoutineTimePrecision();
		if (rType != null) {
			switch (rType) {
				case SPECIFIC_TIME:
					addSpecificTimeRoutine(routineObject, session);
					break;
				case PART_OF_DAY:
					addParOfDayRoutine(routineObject, session);
					break;
				case DAY:
					addDayRoutine(routineObject, session);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * A specific-time routine stays visible until one hour after its arrival. While that time is
	 * still ahead of now, the timeline refresh is scheduled for it, and a routine task is added
	 * unless a stay at the routine place already accounts for the arrival.
	 */
	private void addSpecificTimeRoutine(final IRoutineObject routineObject, final TimeLineProcessor.Session session) {
		logger.d(TAG, "addSpecificTimeRoutine: " + routineObject);
		final long hourTimeMilli = TimeUnit.MINUTES.toMillis(60);
		final long ninetyMinutesMilli = TimeUnit.MINUTES.toMillis(90);
		final TimeLine timeLine = session.tl;
		final long now = timeLine.params.getCalculationTime();
		final Long routineArrivalTime = routineObject.getArriveTime();
		if (routineArrivalTime != null) { // Check for nullabilty to avoid crash
			final long routineShowUntilTime = routineArrivalTime + hourTimeMilli;
			logger.d(TAG, "addSpecificTimeRoutine: show until " + new Date(routineShowUntilTime));
			if (routineShowUntilTime > now) {
                // The refresh is scheduled even when a stay later absorbs the routine.
                timeLine.setNextUpdateTime(routineShowUntilTime);
                final List<Stay> stayList = timeLine.findStays(new StayAtSamePlaceCriteria(routineObject.getPlace()));
                logger.d(TAG, "addSpecificTimeRoutine: found " + stayList.size() + " stays at routine place");
                boolean shouldAddRoutine = false;
                for (Stay stay : stayList) {
                    final TimeRange stayTimeInterval = stay.getTimeInterval();
                    if (stayTimeInterval == null) {
                        continue;
                    }
                    if (stayTimeInterval.isWithIn(routineArrivalTime)) { // Arrival time is within the stay time range
                        shouldAddRoutine = true;
                        logger.d(TAG, "addSpecificTimeRoutine: routine arrive time is is within stay time interval " + stay);
                        break;
                    } else {
                        // A stay starting up to 90 minutes after the routine arrival counts as an
                        // early arrival. Example: arrival 8:00 and stay 9:00–17:00 give a buffer
                        // of 7:30–9:00, which contains 8:00, so the stay is marked EARLY and no
                        // task is added.
                        final long stayStartTime = stayTimeInterval.getStart();
                        final long receivedTimeBuffer = stayStartTime - ninetyMinutesMilli;
                        final TimeRange bufferTimeRange = new TimeRange(receivedTimeBuffer, stayStartTime);
                        if (bufferTimeRange.isWithIn(routineArrivalTime)) { // Arrival time is within buffertime
                            stay.setRoutineArrival(TimeDeviation.EARLY);
                            stay.setRoutine(routineObject);
                            shouldAddRoutine = true;
                            logger.d(TAG, "addSpecificTimeRoutine: routine arrive time is within arrive early range " + stay);
                            break;
                        }
                    }
                }
                if (!shouldAddRoutine) {
                    final RoutineTask routineTask = createRoutineTask(routineObject, RoutineTaskType.ARRIVE,
                            RoutinePlaceType.PLACE);
                    // The routine task is a point interval at the arrival time.
                    routineTask.setTimeInterval(new TimeRange(routineObject.getArriveTime()));
                    processingUtils.addOrderedTask(timeLine.orderedTasks, routineTask);
                    logger.d(TAG, "addSpecificTimeRoutine: added task " + routineTask);
                }
            }
		}
	}

	/**
	 * For a part-of-day routine, the range comes from the start time and the routine's range type.
	 * The routine is visible until 30 minutes after the range starts, and it gets a task at the
	 * range start unless a stay at its place overlaps the range.
	 */
	private void addParOfDayRoutine(final IRoutineObject routineObject, final TimeLineProcessor.Session session) {
		logger.d(TAG, "addParOfDayRoutine: " + routineObject);
		final long thirtyMinutesMilli = TimeUnit.MINUTES.toMillis(30);
		final TimeLine timeLine = session.tl;
		final long now = timeLine.params.getCalculationTime();
		final TimeRange routineRange = TimeTriggerUtil
				.getTimeRangeForType(timeLine.params.getStartTime(), routineObject.getArriveTimeRangeType(), true);
		final long rangeStartTime = routineRange.getStart();

		final long routineShowUntilTime = rangeStartTime + thirtyMinutesMilli;
		logger.d(TAG, "addParOfDayRoutine: show until " + new Date(routineShowUntilTime));
		if (routineShowUntilTime > now) {
			timeLine.setNextUpdateTime(routineShowUntilTime);
			final List<Stay> stayList = timeLine.findStays(new StayAtSamePlaceCriteria(routineObject.getPlace()));
            logger.d(TAG, "addParOfDayRoutine: found " + stayList.size() + " stays at routine place");
            boolean shouldAddRoutine = false;
            for (Stay stay : stayList) {
                final TimeRange stayTimeInterval = stay.getTimeInterval();
                if (stayTimeInterval == null) {
                    continue;
                }
                if (stayTimeInterval.overlaps(routineRange)) {
                    shouldAddRoutine = true;
                    logger.d(TAG, "addParOfDayRoutine: routine arrival interval overlaps stay time interval " + stay);
                    break;
                }
            }
            if (!shouldAddRoutine) {
                final RoutineTask routineTask = createRoutineTask(routineObject, RoutineTaskType.ARRIVE, RoutinePlaceType.PLACE);
                routineTask.setTimeInterval(new TimeRange(rangeStartTime));
                processingUtils.addOrderedTask(timeLine.orderedTasks, routineTask);
                logger.d(TAG, "addSpecificTimeRoutine: added task " + routineTask);
            }
		}
	}

	/**
	 * A day routine is visible until 19:00 on the start date, in the Calendar default time zone.
	 * It gets a task only when no stay at its place exists at all.
	 */
	private void addDayRoutine(final IRoutineObject routineObject, final TimeLineProcessor.Session session) {
		logger.d(TAG, "addDayRoutine: " + routineObject);
		final TimeLine timeLine = session.tl;
		final long now = timeLine.params.getCalculationTime();
		final Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeLine.params.getStartTime());
		calendar.set(Calendar.HOUR_OF_DAY, 19);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		final long showUntilTime = calendar.getTimeInMillis();
		logger.d(TAG, "addDayRoutine: show until " + new Date((showUntilTime)));
		if(showUntilTime > now) {
			final List<Stay> stayList = timeLine.findStays(new StayAtSamePlaceCriteria(routineObject.getPlace()));
			logger.d(TAG, "addDayRoutine: found " + stayList.size() + " stays at routine place");
			if (stayList.size() == 0) {
				// If there are no stays at routine then show routine at the timeline start time
				final RoutineTask routineTask = createRoutineTask(routineObject, RoutineTaskType.ARRIVE, RoutinePlaceType.PLACE);
				// The task is placed at the timeline start, and the refresh time is set only in
				// this case.
				routineTask.setTimeInterval(new TimeRange(timeLine.params.getStartTime()));
				processingUtils.addOrderedTask(timeLine.orderedTasks, routineTask);
				logger.d(TAG, "addDayRoutine: added task " + routineTask);
				timeLine.setNextUpdateTime(showUntilTime);
			}
		}
	}

	/**
	 * Maps the routine's transport type to a mode: WALK to WALK, PUBLIC to PUBLIC_TRANSPORT, and
	 * any other value, including null, to CAR.
	 */
	private RoutineTask createRoutineTask(final IRoutineObject routineObject, final RoutineTaskType routineType,
										  final RoutinePlaceType workPlaceType) {
		final TransportType transportTypeForRoutine = routinesManager
			.getTransportTypeForRoutine(routineType, routineObject);
		final MotType motType = transportTypeForRoutine == TransportType.WALK ? MotType.WALK :
			transportTypeForRoutine == TransportType.PUBLIC ? MotType.PUBLIC_TRANSPORT : MotType.CAR;
		return new RoutineTask(routineObject, routineType, motType, workPlaceType);
	}

	/**
	 * Reports EARLY when the first work BE or CALENDAR event belongs to the first stay entering
	 * work and every travel tied to it is TTL. Its event arrival must also be before the routine
	 * arrival. Returns null otherwise.
	 */
	private IRoutineDeviation earlyArriveRoutineDeviation(final TimeLine timeLine, final IRoutineObject workRoutine) {
		if (timeLine != null) {
			final TSOPlace workPlace = timeLine.getParams().getWorkPlace();
			final IEventTask firstEvent = (IEventTask) timeLine
					.findFirstTask(new TypeAndPlaceCriteria(workPlace, EnumSet.of(TaskType.BE, TaskType.CALENDAR)));
			final Stay firstWorkStay = timeLine.findFirstStayAtPlace(workPlace, TransitionType.ENTER);
			boolean isEventLedWithTTL = true;
			// The &= starts at true, so an event with no travel tasks still counts as led by TTL.
			for (final ITravelTask t : timeLine.getTravelTasks(firstEvent)) {
				isEventLedWithTTL &= ((TravelTask)t).getTimeType() == TravelTimeType.TTL;
			}
			final boolean isFromStay = timeLine.getStayTasks(firstWorkStay).contains(firstEvent);
			if (firstEvent != null && firstWorkStay != null && isFromStay && isEventLedWithTTL && firstEvent.getEvent() != null &&
				firstEvent.getEvent().getArrivalTime() < workRoutine.getArriveTime()) {
				return new RoutineDeviation(TimeDeviation.EARLY, firstEvent.getEvent());
			}
		}

		return null;
	}

	/**
	 * Reports LATE when the first work event or routine starts after the routine arrival, or the
	 * first work routine task is an ARRIVE after it. Since && binds tighter than ||, the condition
	 * has two alternatives. The event that caused the delay is attached when it can be found.
	 */
	private IRoutineDeviation lateArriveRoutineDeviation(final TimeLine timeLine, final IRoutineObject workRoutine) {
		if (timeLine != null) {
			final TSOPlace workPlace = timeLine.getParams().getWorkPlace();
			final ITask firstWorkCandidate = timeLine
				.findFirstTask(new TypeAndPlaceCriteria(workPlace, EnumSet.of(TaskType.BE, TaskType.CALENDAR, TaskType.ROUTINE)));
			final IRoutineTask firstWorkArriveRoutine = (IRoutineTask) timeLine
				.findFirstTask(new TypeAndPlaceCriteria(workPlace, EnumSet.of(TaskType.ROUTINE)));
			if (firstWorkCandidate != null && firstWorkCandidate.getTimeInterval() != null &&
				firstWorkCandidate.getTimeInterval().getStart() > workRoutine.getArriveTime() ||
				firstWorkArriveRoutine != null && firstWorkArriveRoutine.getRoutineType() == RoutineTaskType.ARRIVE &&
				firstWorkArriveRoutine.getTimeInterval().getStart() > workRoutine.getArriveTime()) {
				IEventTask lateEventDeviation = null;
				if (firstWorkCandidate != null) {
					// Looks at the tasks between the routine arrival and the first work task. It
					// first takes a BE or CALENDAR task, then a travel whose event end is an
					// event: the origin for ETA travel, the destination for TTL travel.
					final List<ITask> tasksFromRoutineToWork = timeLine
						.getOrderedTasks(new TimeRange(workRoutine.getArriveTime(), firstWorkCandidate.getTimeInterval().getStart()));
					if (tasksFromRoutineToWork != null && !tasksFromRoutineToWork.isEmpty()) {
						for (final ITask t : tasksFromRoutineToWork) {
							if (t.getType() == TaskType.BE || t.getType() == TaskType.CALENDAR) {
								lateEventDeviation = (IEventTask) t;
								break;
							}
						}
						if (lateEventDeviation == null) {
							for (final ITask t : tasksFromRoutineToWork) {
								if (t.getType() == TaskType.TRAVEL) {
									final TravelTask travelDeviationCandidate = (TravelTask) t;
									if (travelDeviationCandidate.getTimeType() == TravelTimeType.ETA) {
										if (travelDeviationCandidate.getOriginTask().getType() == TaskType.BE ||
											travelDeviationCandidate.getOriginTask().getType() == TaskType.CALENDAR) {
											lateEventDeviation = (IEventTask) travelDeviationCandidate.getOriginTask();
											break;
										}
									} else {
										if (travelDeviationCandidate.getDestinationTask().getType() == TaskType.BE ||
											travelDeviationCandidate.getDestinationTask().getType() == TaskType.CALENDAR) {
											lateEventDeviation = (IEventTask) travelDeviationCandidate.getDestinationTask();
											break;
										}
									}
								}
							}
						}
					}
				}
				// Without a found event, LATE is still reported with a null event. This is also
				// the case when only the routine-task condition held.
				return lateEventDeviation != null ? new RoutineDeviation(TimeDeviation.LATE, lateEventDeviation.getEvent()) :
					new RoutineDeviation(TimeDeviation.LATE, null);
			}
		}

		return null;
	}

	/**
	 * Reports EARLY when the earliest valid departure from the last work task comes before the
	 * routine leave time. If no work task exists and the start task is at work, the start task is
	 * used. The destination event is attached when it is a BE or CALENDAR task.
	 */
	private IRoutineDeviation earlyLeaveRoutineDeviation(final TimeLine timeLine, final IRoutineObject workRoutine, final ATask startTask) {
		IRoutineDeviation res = null;
		if (timeLine != null) {
			final TimeLineParams params = timeLine.getParams();
			final ITask lastWorkCandidate = timeLine
				.findLastTask(new TypeAndPlaceCriteria(params.getWorkPlace(),
					EnumSet.of(TaskType.BE, TaskType.CALENDAR, TaskType.ROUTINE, TaskType.START)));
			final TSOPlace workPlace = params.getWorkPlace();
			final Set<ITravelTask> tasksFromLastWork = timeLine.getTravelTasksFrom(lastWorkCandidate != null ||
				workPlace == null || startTask == null || !workPlace.isSamePlace(startTask.getPlace()) ? lastWorkCandidate : startTask);
			if (!tasksFromLastWork.isEmpty()) {
				TravelTask earlyLeaveDeviation = null;
				// Keeps the valid-route travel with the earliest start.
				for (final ITravelTask travelTask : tasksFromLastWork) {
					if (travelTask.hasValidRoute() && (earlyLeaveDeviation == null ||
							earlyLeaveDeviation.getTimeInterval().getStart()
								> travelTask.getTimeInterval().getStart())) {
						earlyLeaveDeviation = (TravelTask) travelTask;
					}
				}
				if (earlyLeaveDeviation != null) {
					// TTL travel must start more than 15 minutes before leave time, while any
					// earlier ETA counts. With leave at 17:00, TTL at 16:40 gives 16:55, which is
					// before 17:00, so it is early; TTL at 16:50 gives 17:05, so it is not.
					if (earlyLeaveDeviation.getTimeType() == TravelTimeType.TTL &&
						earlyLeaveDeviation.getTimeInterval().getStart() + TimeUnit.MINUTES.toMillis(15)
							< workRoutine.getLeaveTime()
						|| earlyLeaveDeviation.getTimeType() == TravelTimeType.ETA &&
						earlyLeaveDeviation.getTimeInterval().getStart() < workRoutine.getLeaveTime()) {
						final ITask deviationTask = earlyLeaveDeviation.getDestinationTask();
						final IEvent deviationEvent = deviationTask != null &&
							(deviationTask.getType() == TaskType.BE ||
							deviationTask.getType() == TaskType.CALENDAR) ?
							((IEventTask) deviationTask).getEvent() : null;
						res = new RoutineDeviation(TimeDeviation.EARLY, deviationEvent);
					}
				}
			}
		}

		return res;
	}

	/**
	 * Reports LATE when the last work BE or CALENDAR event starts after leave time, or ends at
	 * least 30 minutes after it. With leave at 17:00, an event from 16:00 to 17:30 gives 17:00 ≥
	 * 17:00, so it is late.
	 */
	private IRoutineDeviation lateLeaveRoutineDeviation(final TimeLine timeLine, final IRoutineObject workRoutine) {
		if (timeLine != null) {
			final IEventTask lastWorkCandidate = (IEventTask) timeLine
				.findLastTask(new TypeAndPlaceCriteria(timeLine.getParams().getWorkPlace(),
					EnumSet.of(TaskType.BE, TaskType.CALENDAR)));
			if (lastWorkCandidate != null) {
				final long eventStartTime = lastWorkCandidate.getEvent().getArrivalTime();
				final long eventEndTime = lastWorkCandidate.getEvent().getArrivalTime() + lastWorkCandidate.getEvent().getDuration();
				if (eventStartTime > workRoutine.getLeaveTime()
					|| eventEndTime - TimeUnit.MINUTES.toMillis(30) >= workRoutine.getLeaveTime()) {
					return new RoutineDeviation(TimeDeviation.LATE, lastWorkCandidate.getEvent());
				}
			}
		}

		return null;
	}

	/**
	 * Loads the work routine only when the session has none yet. On success the data may still be
	 * null, leaving the field null.
	 */
	@Override
	public void addWorkRoutineObjectFromManager(final TimeLineProcessor.Session session) {
		if (session.tl != null && session.tl.params != null && routinesManager.isRoutinesEnabled()) {
			if (session.workRoutineObject == null) {
				final ResultData<IRoutineObject> routineMgrData = routinesManager
					.getWorkRoutine(session.tl.params.getStartTime(), session.tl.getOrderedTasks());
				if (routineMgrData != null && routineMgrData.isSuccess()) {
					session.workRoutineObject = routineMgrData.getData();
				}
			}
		}
	}

	/**
	 * The arrival deviation is checked only for a specific-time arrival, when the timeline is not
	 * today's starting at work, and when the start is before arrival plus WORK_ROUTINE_MAX_DELAY.
	 * Early is tried before late, and the same order is used for leaving.
	 */
	private void calcWorkRoutineDeviation(final TimeLineProcessor.Session session) {
		IRoutineDeviation newArrivalDeviation = null;
		IRoutineDeviation newDepartureDeviation = null;
		session.tl.getParams().getStartTime();
		final TSOPlace workPlace = session.tl.params.getWorkPlace();
		final TSOPlace currentPlace = session.tl.params.getCurrentPlace();
		boolean isNowNowTimeLine = session.tl.params.isToday();
		final long startTime = session.tl.params.getStartTime();

		// check for work routine deviation
		if (workPlace != null) {
			final IRoutineObject workRoutineObject = session.workRoutineObject;
			if (workRoutineObject != null && !processingUtils.isTooFar(workRoutineObject.getPlace(), session)) {
				if (workRoutineObject.getArriveRoutineTimePrecision() == RoutineTimePrecision.SPECIFIC_TIME &&
						(!workPlace.isSamePlace(currentPlace) || !isNowNowTimeLine)
						&& startTime < workRoutineObject.getArriveTime() + WORK_ROUTINE_MAX_DELAY) {
					newArrivalDeviation = earlyArriveRoutineDeviation(session.tl, workRoutineObject);
					if (newArrivalDeviation == null) {
						newArrivalDeviation = lateArriveRoutineDeviation(session.tl, workRoutineObject);
					}
				}
				if (workRoutineObject.getLeaveRoutineTimePrecision() == RoutineTimePrecision.SPECIFIC_TIME) {
					newDepartureDeviation = earlyLeaveRoutineDeviation(session.tl, workRoutineObject, session.startTask);
					if (newDepartureDeviation == null) {
						newDepartureDeviation = lateLeaveRoutineDeviation(session.tl, workRoutineObject);
					}
				}
				// When no deviation is found, the timeline's existing workRoutineDeviation is left
				// as it was.
				if (newArrivalDeviation != null || newDepartureDeviation != null) {
					session.tl.workRoutineDeviation = new RoutineDeviationInfo(workRoutineObject, newArrivalDeviation, newDepartureDeviation);
				}
			}
		}
	}

	/**
	 * Finds the first event task, in list order, whose place is known, differs from both work and
	 * home, and is not too far. Returns null when there is none.
	 */
	private IEventTask getFirstEventTaskNotAtWork(final List<ITask> tasksForDeviation, final TimeLineProcessor.Session session,
												  final TSOPlace workPlace, final TSOPlace homePlace) {
		int eventIndex = -1;
		IEventTask firstEventPlaceDeviation = null;
		for (int i = 0; i < tasksForDeviation.size(); i++) {
			final ITask t = tasksForDeviation.get(i);
			if (t instanceof IEventTask && t.getPlace() != null && !t.getPlace().isSamePlace(workPlace) &&
				!t.getPlace().isSamePlace(homePlace) && !processingUtils.isTooFar(t.getPlace(), session)) {
				firstEventPlaceDeviation = (IEventTask) t;
				eventIndex = i;
				break;
			}
		}

		for (int j = eventIndex + 1; firstEventPlaceDeviation != null && j < tasksForDeviation.size(); j++) {
			final ITask t = tasksForDeviation.get(j);
			// check whether a later event at the home place starts after the found event ends
			if (t instanceof IEventTask && t.getPlace() != null && t.getPlace().isSamePlace(homePlace)
				&& ((IEventTask)t).getEvent().getArrivalTime() >
				firstEventPlaceDeviation.getEvent().getArrivalTime() + firstEventPlaceDeviation.getEvent().getDuration()) {
				return firstEventPlaceDeviation;
			}
		}

		return firstEventPlaceDeviation;
	}

	/**
	 * Finds the last event at home, then returns the first qualifying event after it whose place
	 * is neither work nor home and not too far. Returns null when there is no home event or no
	 * such later event.
	 */
	private IEventTask getLastEventTaskNotAtWork(final List<ITask> tasksForDeviation, final TimeLineProcessor.Session session,
												 final TSOPlace workPlace, final TSOPlace homePlace) {
		int eventIndex = -1;
		for (int i = tasksForDeviation.size() - 1; i >= 0; i--) {
			final ITask t = tasksForDeviation.get(i);
			//First find the last place at home
			if (t instanceof IEventTask && t.getPlace() != null && t.getPlace().isSamePlace(homePlace)) {
				eventIndex = i;
				break;
			}
		}

		if (eventIndex != -1) {
			for (int j = eventIndex + 1; j < tasksForDeviation.size(); j++) {
				final ITask t = tasksForDeviation.get(j);
				// Now search from here for the first Event neither at work place nor at home place
				if (t instanceof IEventTask && t.getPlace() != null && !t.getPlace().isSamePlace(workPlace)
					&& !t.getPlace().isSamePlace(homePlace) && !processingUtils.isTooFar(t.getPlace(), session)) {
					return (IEventTask) t;
				}
			}
		}

		return null;
	}

	/**
	 * Matches BE tasks flagged as too far; finding one disables work routine processing for the
	 * timeline.
	 */
	private static class BeFarCriteria implements Criteria<ITask> {
		@Override
		public boolean matches(final ITask task) {
			return task.getType() == TaskType.BE && task.isTooFar();
		}
	}
}
