/*
 * Represents one routine occurrence as a task of type ROUTINE that builds its own constraints
 * instead of receiving them. The constructor creates a place constraint from the routine's place
 * and a MotConstraint from the given MotType, leaves the two middle constraint slots null, and
 * names the task from the routine type and the routine instance id. The routine, its task type and
 * its place type are kept unchanged for the getters.
 */
package com.intel.wearable.platform.timeiq.sinc.tasks;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.routines.IRoutineObject;
import com.intel.wearable.platform.timeiq.api.timeline.IRoutineTask;
import com.intel.wearable.platform.timeiq.api.timeline.RoutinePlaceType;
import com.intel.wearable.platform.timeiq.api.timeline.RoutineTaskType;
import com.intel.wearable.platform.timeiq.api.timeline.TaskType;
import com.intel.wearable.platform.timeiq.sinc.constraints.MotConstraint;
import com.intel.wearable.platform.timeiq.sinc.constraints.PlaceConstraint;
import com.intel.wearable.platform.timeiq.sinc.constraints.TaskConstraints;

/**
 * routine task
 */
public class RoutineTask extends ATask implements IRoutineTask{
    private final IRoutineObject routine;
    private final RoutineTaskType routineType;
    private final RoutinePlaceType routinePlaceType;

    public RoutineTask(IRoutineObject routine, RoutineTaskType routineType, MotType motType, RoutinePlaceType routinePlaceType){
        // The name has the form "<routineType>_<instanceId>"; for example, a routine type printing
        // as X with instance id 7 gives "X_7". A null routine throws NullPointerException before
        // any field is set.
        super(new TaskConstraints(new PlaceConstraint(routine.getPlace()), null, null, new MotConstraint(motType)), String.format("%s_%s", routineType, routine.getRoutineInstanceId()));
        this.routine = routine;
        this.routineType = routineType;
        this.routinePlaceType = routinePlaceType;
    }

    @Override
    public TaskType getType() {
        return TaskType.ROUTINE;
    }

    @Override
    public RoutineTaskType getRoutineType() {
        return routineType;
    }
    @Override
    public IRoutineObject getRoutine() {
        return routine;
    }

    @Override
    public RoutinePlaceType getRoutinePlaceType() {
        return routinePlaceType;
    }

    @Override
    public String toString(){
        // For a routine type printing as X and a place named Gym, this returns "X Gym routine".
        return String.format("%s %s routine", routineType.toString(), getPlace().getName());
    }
}
