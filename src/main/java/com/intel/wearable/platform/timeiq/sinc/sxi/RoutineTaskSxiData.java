/*
 * Pairs a routine task with travel data, status and request time so routine steps can be handled
 * like other TaskSxiData. isValid reports whether a task was given. getRoutineType and getTaskType
 * dereference the task, so call isValid first, while getRoutineId returns null for a missing task
 * or routine.
 */
package com.intel.wearable.platform.timeiq.sinc.sxi;

import com.intel.wearable.platform.timeiq.api.timeline.IRoutineTask;
import com.intel.wearable.platform.timeiq.api.timeline.ITask;
import com.intel.wearable.platform.timeiq.api.timeline.RoutineTaskType;
import com.intel.wearable.platform.timeiq.api.timeline.TaskType;

public class RoutineTaskSxiData extends TaskSxiData {

    private final IRoutineTask routineTask;
    public RoutineTaskSxiData(IRoutineTask routineTask, TravelSxiData travelSxiData, TaskStatus status, long requestTime) {
        super(travelSxiData, status, requestTime);
        this.routineTask = routineTask;
    }

    public boolean isValid(){
        return routineTask != null;
    }
    public RoutineTaskType getRoutineType(){
        return routineTask.getRoutineType();
    }

    @Override
    public TaskType getTaskType() {
        return routineTask.getType();
    }

    @Override
    public ITask getTask() {
        return routineTask;
    }

    public String getRoutineId() {
        return (routineTask == null || routineTask.getRoutine() == null)? null:routineTask.getRoutine().getId();
    }

}
