/*
 * Assigns a task one TaskStatus from the task's type, its travel legs, the user's current place
 * and the current time. getStatus takes the single travel when exactly one is given, then tests
 * status predicates in a fixed priority order, and the first that holds wins; otherwise the result
 * is UNKNOWN. The predicates are built from small helpers, and each helper returns false when its
 * task, travel or place argument is null, so a missing travel just makes travel-based statuses
 * fail. No state is kept between calls.
 */
package com.intel.wearable.platform.timeiq.sinc.sxi;

import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.timeline.IRoutineTask;
import com.intel.wearable.platform.timeiq.api.timeline.ITask;
import com.intel.wearable.platform.timeiq.api.timeline.ITravelTask;
import com.intel.wearable.platform.timeiq.api.timeline.RoutineTaskType;
import com.intel.wearable.platform.timeiq.api.timeline.TaskType;
import com.intel.wearable.platform.timeiq.api.timeline.TravelType;

import java.util.Set;

public class TaskStatusProducer {


    /**
     * The task is required, but travels and place may be null; currentTime is passed to isWithIn
     * on the task's interval.
     */
    public TaskStatus getStatus(final ITask task, final Set<ITravelTask> travels, final TSOPlace place, final long currentTime) {

        if (task == null) throw new IllegalArgumentException("missing event argument");

        // travel is null when travels is null, empty or holds more than one entry; the multi-entry
        // case is reported as AMBIGUOUS_TRAVEL before travel is ever read.
        final ITravelTask travel = travels != null && travels.size() == 1 ? travels.iterator().next() : null;

        TaskStatus status = TaskStatus.UNKNOWN;


        // Order decides ties. For example, an event whose sole travel has a route error and which
        // is also unreachable yields ROUTE_ERROR, not WONT_MAKE_IT. Route problems come first,
        // then reachability, then the leave and on-the-way checks, which exclude short travel,
        // then the short-travel place checks, and the place- and time-based event checks last.
        status  =
                ambiguousTravel(travels)  ? TaskStatus.AMBIGUOUS_TRAVEL :
                statusRouteError                         (task, travel) ?  TaskStatus.ROUTE_ERROR :
                statusWaitingForRoute                    (task, travel) ?  TaskStatus.WAITING_FOR_ROUTE:
                statusRouteNotCalculatedUnknownPosition  (task, travel) ?  TaskStatus.ROUTE_NOT_CALCULATED_UNKNOWN_POSITION:

                statusWontMakeIt                         (task)         ?  TaskStatus.WONT_MAKE_IT:
                statusNeedToLeave                        (task, travel) ?  TaskStatus.NEED_TO_LEAVE:
                statusNeedToLeaveNotFromHere             (task, travel) ?  TaskStatus.NEED_TO_LEAVE_NOT_FROM_HERE:
                statusOnTheWay                           (task, travel) ?  TaskStatus.ON_THE_WAY:
                statusAroundThePlace                     (task, travel) ?  TaskStatus.AROUND_THE_PLACE:
                statusShouldBeAroundThePlace             (task, travel) ?  TaskStatus.SHOULD_BE_AROUND_THE_PLACE:
                statusInMeeting                          (task, currentTime) ? TaskStatus.IN_MEETING:
                statusWaitingForEvent                    (task, place)  ?  TaskStatus.WAITING_FOR_EVENT:
                statusShouldBeThere                      (task, travel, place) ? TaskStatus.SHOULD_BE_THERE:
                statusEventDone                          (task, currentTime) ? TaskStatus.EVENT_DONE : status;


        return status;

    }

    /**
     * Holds only for events whose travel comes from the start task and whose type says there is no
     * origin place, so no route could be computed.
     */
    private boolean statusRouteNotCalculatedUnknownPosition(final ITask task, final ITravelTask travel) {

        return isEvent(task) && travel != null && travel.isFromStartTask() && travel.getTravelType() == TravelType.UNSPECIFIED_NO_ORIGIN_PLACE;
    }

    protected boolean ambiguousTravel(Set<ITravelTask> travels) {
        return travels != null && travels.size() > 1;
    }

    protected boolean statusRouteError(ITask task,  ITravelTask travel) {

        return isEvent(task) &&
                hasRouteError(travel);
    }

    protected boolean statusWaitingForRoute(ITask task,  ITravelTask travel) {

        return isEvent(task) &&
                waitingForRoute(travel);
    }

    /**
     * Unlike the not-from-here variant, an UNSPECIFIED_DRIVING travel qualifies even without a
     * valid route. taskIsActive is given the travel, so once the travel itself is active this
     * yields to ON_THE_WAY.
     */
    protected boolean statusNeedToLeave(ITask task, ITravelTask travel) {

        return (isEvent(task) || isArriveRoutine(task)) &&
               (hasValidRoute(travel) || travelType(travel, TravelType.UNSPECIFIED_DRIVING)) &&
                travelFromHere(travel) &&
                !taskIsActive(travel) &&
                !isShortTravel(travel);
    }

    protected boolean statusNeedToLeaveNotFromHere(ITask task, ITravelTask travel) {

        return (isEvent(task) || isArriveRoutine(task)) &&
                hasValidRoute(travel) &&
                !travelFromHere(travel) &&
                !taskIsActive(travel) &&
                !isShortTravel(travel);
    }

    /**
     * Activity is checked on the travel, not the task: an active, non-short travel to an event or
     * arrive routine means the user is moving.
     */
    protected boolean statusOnTheWay(ITask task, ITravelTask travel) {

        return (isEvent(task) || isArriveRoutine(task)) &&
                taskIsActive(travel) &&
                !isShortTravel(travel);
    }

    /**
     * Short travel from the current position counts as already being near the place, for arrive
     * routines too; the next check covers events only.
     */
    protected boolean statusAroundThePlace(ITask task,  ITravelTask travel) {

        return (isEvent(task) || isArriveRoutine(task)) &&
               isShortTravel(travel) &&
               travelFromHere(travel);
    }

    protected boolean statusShouldBeAroundThePlace(ITask task, ITravelTask travel) {

        return isEvent(task) &&
               isShortTravel(travel) &&
              !travelFromHere(travel);
    }

    /**
     * Applies to events that have never been active when no travel is expected: the user is at the
     * event's place, the event has no place, or it is too far to travel to.
     */
    protected boolean statusWaitingForEvent(ITask task, TSOPlace place) {

        return isEvent(task) &&
                !taskWasActive(task) &&
                (atTaskPlace(task, place) || !taskHasPlace(task) || taskIsTooFar(task));
    }

    /**
     * Mirrors the place conditions of WAITING_FOR_EVENT in reverse: the event has a place, it is
     * not too far and the user is not there. It also requires that no valid route exists.
     */
    protected boolean statusShouldBeThere(ITask task, ITravelTask travel, TSOPlace place) {

        return  isEvent(task) &&
                !taskWasActive(task) &&
                !hasValidRoute(travel) &&
                taskHasPlace(task) &&
                !taskIsTooFar(task) &&
                !atTaskPlace(task, place);
    }

    protected boolean statusInMeeting(ITask task, long currentTime) {

        return isCalendarEvent(task) &&
            eventIsActive(task, currentTime);
    }

    /**
     * A BE event counts as done once it was active, even while still active. A calendar event
     * counts as done only after it stops being active, since IN_MEETING is checked earlier while
     * it runs.
     */
    protected boolean statusEventDone(ITask task, long currentTime) {

        return  isEvent(task) &&
                taskWasActive(task) && (
                    !eventIsActive(task, currentTime) || isBeEvent(task)
               );
    }

    protected boolean statusWontMakeIt(ITask task) {
        return isEvent(task) && task.isUnReachable();
    }

    protected boolean taskIsActive(ITask task) {
        return task != null && task.isActive();
    }

    /**
     * A too-far task cannot be reached, so it also counts as active while currentTime lies inside
     * its time interval.
     */
    protected boolean eventIsActive(ITask task, long currentTime) {

        return task != null && (task.isActive() || (taskIsTooFar(task) && isNow(task, currentTime)));
    }

    protected boolean taskWasActive(ITask task) {
        return task != null && task.wasActive();
    }

    protected boolean taskHasPlace(ITask task) {
        return task != null && task.getPlace() != null;
    }

    protected boolean atTaskPlace(ITask task, TSOPlace otherPlace) {
        return task != null && atPlace(task.getPlace(), otherPlace);
    }

    /**
     * False unless both places are present; sameness is whatever isSamePlace decides.
     */
    protected boolean atPlace(TSOPlace place1, TSOPlace place2) {
        return place1 != null &&  place2 != null ?  place1.isSamePlace(place2) : false;
    }

    protected boolean isNow(ITask task, long currentTime) {
        return task != null && task.getTimeInterval() != null && task.getTimeInterval().isWithIn(currentTime);
    }

    protected boolean hasRouteError(ITravelTask task) {
        return task != null && task.hasRouteError();
    }

    protected boolean waitingForRoute(ITravelTask task) {
        return task != null && task.isWaitingForRoute();
    }

    protected boolean taskIsTooFar(ITask task) {
        return task != null && task.isTooFar();
    }

    protected boolean isShortTravel(ITravelTask task) {
        return task != null && task.isShortTravel();
    }

    protected boolean hasValidRoute(ITravelTask task) {
        return task != null && task.hasValidRoute();
    }

    protected boolean travelFromHere(ITravelTask task) {
        return task != null && task.isFromHere();
    }

    protected boolean travelType(ITravelTask task, TravelType travelType) {
        return task != null && task.getTravelType() == travelType;
    }

    protected boolean isBeEvent(ITask task) {
       return task != null && task.getType() == TaskType.BE;
    }

    protected boolean isCalendarEvent(ITask task) {
        return task != null && task.getType() == TaskType.CALENDAR;
    }

    protected boolean isEvent(ITask task) {
        return isBeEvent(task) || isCalendarEvent(task);
    }

    /**
     * The cast is reached only when the type is ROUTINE, because && short-circuits.
     */
    protected boolean isArriveRoutine(ITask task) {

        return task != null && task.getType() == TaskType.ROUTINE &&
                ((IRoutineTask) task).getRoutineType() == RoutineTaskType.ARRIVE;
    }

    protected boolean isLeaveRoutine(ITask task) {

        return task != null && task.getType() == TaskType.ROUTINE &&
                ((IRoutineTask) task).getRoutineType() == RoutineTaskType.LEAVE;
    }

}
