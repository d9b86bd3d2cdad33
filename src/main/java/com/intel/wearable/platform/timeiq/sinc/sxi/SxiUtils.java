/*
 * Classifies timeline tasks and builds Sxi data objects from them. Events are BE or CALENDAR
 * tasks, and the only routine handled is arriving at work. Each create method first looks for a
 * single high-probability inbound travel to the task, or to any of a stay's tasks, and wraps it
 * with the task's status. WorkRoutineCriteria finds the first arrive routine at a work-tagged
 * place for createWorkRoutineSxiData.
 */
package com.intel.wearable.platform.timeiq.sinc.sxi;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SemanticTag;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.routines.IRoutineObject;
import com.intel.wearable.platform.timeiq.api.routines.RoutineTimePrecision;
import com.intel.wearable.platform.timeiq.api.timeline.Criteria;
import com.intel.wearable.platform.timeiq.api.timeline.IEventTask;
import com.intel.wearable.platform.timeiq.api.timeline.IRoutineTask;
import com.intel.wearable.platform.timeiq.api.timeline.IStay;
import com.intel.wearable.platform.timeiq.api.timeline.ITask;
import com.intel.wearable.platform.timeiq.api.timeline.ITimeLine;
import com.intel.wearable.platform.timeiq.api.timeline.ITravelTask;
import com.intel.wearable.platform.timeiq.api.timeline.RoutinePlaceType;
import com.intel.wearable.platform.timeiq.api.timeline.RoutineTaskType;
import com.intel.wearable.platform.timeiq.api.timeline.TaskType;
import com.intel.wearable.platform.timeiq.api.timeline.TravelType;
import com.intel.wearable.platform.timeiq.routines.RoutineDeviationInfo;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SxiUtils {

    public boolean isEventTask(ITask task) {
        TaskType taskType = task.getType();
        return (taskType==TaskType.BE || taskType==TaskType.CALENDAR);
    }

    public boolean isEventTask(TaskSxiData task) {
        TaskType taskType = task.getTaskType();
        return (taskType==TaskType.BE || taskType==TaskType.CALENDAR);
    }

    public boolean isArriveWorkRoutineTask(TaskSxiData task){
        return (task!=null && isArriveWorkRoutineTask(task.getTask()));
    }

    /**
     * The casts run only after the ROUTINE type check passes, thanks to short-circuit &&; a null
     * task throws NullPointerException, unlike the TaskSxiData overload, which checks for null
     * first.
     */
    public boolean isArriveWorkRoutineTask(ITask task){
        return (task.getType()== TaskType.ROUTINE && ((IRoutineTask)task).getRoutinePlaceType() == RoutinePlaceType.WORK && ((IRoutineTask)task).getRoutineType() == RoutineTaskType.ARRIVE);
    }

    /**
     * Filters the set returned by getTravelTasks in place through its iterator and returns that
     * same set.
     */
    public Set<ITravelTask> getInboudTravels(ITask task, ITimeLine timeLine){
        Set<ITravelTask> travelTasks = timeLine.getTravelTasks(task);

        if (travelTasks!=null) {
            Iterator<ITravelTask> iter = travelTasks.iterator();
            while (iter.hasNext()) {
                ITravelTask travelTask = iter.next();
                // Definite travels are kept; a non-definite one survives only if it comes from the
                // start task and has type UNSPECIFIED_NO_ORIGIN_PLACE.
                if (!travelTask.isDefinite() && (!travelTask.isFromStartTask() || travelTask.getTravelType()!=TravelType.UNSPECIFIED_NO_ORIGIN_PLACE)) {//filter only high probability travel tasks
                    iter.remove();
                }
            }
        }

        return travelTasks;
    }

    public ITravelTask getSingleInboundTravel(ITask task, ITimeLine timeLine){

        Set<ITravelTask> travelTasks = getInboudTravels(task, timeLine);

        // Zero or two or more remaining travels give null, so ambiguous inbound travel is treated
        // the same as none.
        return (travelTasks!=null && travelTasks.size()==1 ? travelTasks.iterator().next() : null);
    }

    //first single inbound travel found among the stay's tasks
    public ITravelTask getSingleInboundTravel(IStay stay, ITimeLine timeLine){

        ITravelTask theTravelTask = null;

        List<ITask> tasks = timeLine.getStayTasks(stay);
        if (tasks!=null) {
            // Stops at the first stay task with a single inbound travel; null if no task has one.
            for (ITask task : tasks) {
                theTravelTask = getSingleInboundTravel(task,timeLine);
                if (theTravelTask!=null){
                    break;
                }
            }
        }

        return theTravelTask;
    }

    public EventSxiData createEventSxiData(ITimeLine timeLine, long now, IEventTask eventTask)
    {
        ITravelTask travel = getSingleInboundTravel(eventTask, timeLine);
        // TravelSxiData is built even when travel is null.
        TravelSxiData travelSxi = new TravelSxiData(travel,now);
        return new EventSxiData(now, timeLine.getParams(), eventTask, travelSxi, eventTask.getStatus());
    }

    public StaySxiData createStaySxiData(ITimeLine timeLine, long now, IStay stay){

        ITravelTask travel = getSingleInboundTravel(stay,timeLine);
        TravelSxiData travelSxi = new TravelSxiData(travel,now);
        return new StaySxiData(stay, travelSxi);
    }

    public RoutineTaskSxiData createRoutineTaskSxiData(ITimeLine timeLine, long now, IRoutineTask routineTask){

        ITravelTask travel = getSingleInboundTravel(routineTask, timeLine);
        TravelSxiData travelSxi = new TravelSxiData(travel,now);
        // A null routineTask gives status UNKNOWN instead of failing here.
        TaskStatus taskStatus = (routineTask!=null? routineTask.getStatus(): TaskStatus.UNKNOWN);
        return new RoutineTaskSxiData(routineTask, travelSxi, taskStatus, now);
    }

    public TaskSxiData createTaskSxiData(ITimeLine timeLine, long now, ITask task){

        TaskSxiData taskSxiData;
        if (isEventTask(task)){
            taskSxiData =  createEventSxiData(timeLine, now, (IEventTask)task);
        } else if (isArriveWorkRoutineTask(task)) {
            taskSxiData = createRoutineTaskSxiData(timeLine, now, (IRoutineTask)task);
        } else {
            // Any task that is neither an event nor an arrive-at-work routine is rejected with an
            // exception.
            throw new RuntimeException("unsupported sxi task type :" + task.getType());
        }

        return taskSxiData;
    }

    public WorkRoutineSxiData createWorkRoutineSxiData(ITimeLine timeLine, long now){

        //actual
        ITask task = timeLine.findFirstTask(new WorkRoutineCriteria(RoutineTaskType.ARRIVE));
        RoutineTaskSxiData arriveWorkRoutineSxi = createRoutineTaskSxiData(timeLine, now, (IRoutineTask)task);

        //delta
        RoutineDeviationInfo routineDeviationInfo = timeLine.getWorkRoutineDeviation();

        //arrival time
        Long arriveTime = null;
        IRoutineObject workRoutineObject = timeLine.getWorkRoutineObject();
        // The routine's arrival time is kept only with SPECIFIC_TIME precision; otherwise it stays
        // null, as does the deviation when no deviation info exists.
        if (workRoutineObject != null && workRoutineObject.getArriveRoutineTimePrecision()== RoutineTimePrecision.SPECIFIC_TIME){
             arriveTime = workRoutineObject.getArriveTime();
        }

        return new WorkRoutineSxiData((routineDeviationInfo!=null? routineDeviationInfo.getArriveDeviation() : null), arriveTime, arriveWorkRoutineSxi);
    }

    public long timeToStartMinutes(TaskSxiData taskSxiData){

        // Long.MIN_VALUE marks a task that is neither an event nor a routine; the routine branch
        // accepts any ROUTINE task, not only work arrival.
        long timeToStart = Long.MIN_VALUE;
        if (isEventTask(taskSxiData)){
            timeToStart = ((EventSxiData) taskSxiData).timeToEventStartMinutes();
        } else if (taskSxiData.getTaskType()==TaskType.ROUTINE) {
            timeToStart = taskSxiData.timeToTravelStartMinutes();
        }

        return timeToStart;
    }

    private class WorkRoutineCriteria implements Criteria<ITask> {

        private final RoutineTaskType routineType;

        public WorkRoutineCriteria(RoutineTaskType routineType) {
            this.routineType = routineType;
        }

        @Override
        public boolean matches(ITask task) {

            boolean isMatch = false;
            //routine arrive work task
            if (task!=null && task.getType()==TaskType.ROUTINE && ((IRoutineTask)task).getRoutineType()==routineType ) {
               //matches place
                TSOPlace place = task.getPlace();
                if (place!=null && place.getSemanticTag()== SemanticTag.PLACE_SEMATIC_WORK){
                    isMatch = true;
                }
            }
            return isMatch;
        }
    }
}
