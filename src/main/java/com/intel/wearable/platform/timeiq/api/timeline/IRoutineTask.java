/*
 * Task taken from a routine, giving the routine and its place kind.
 */
package com.intel.wearable.platform.timeiq.api.timeline;

import com.intel.wearable.platform.timeiq.api.routines.IRoutineObject;

public interface IRoutineTask extends ITask {
    RoutinePlaceType getRoutinePlaceType();

    IRoutineObject getRoutine();

    /**
     * Returns arrive or leave as a RoutineTaskType, not the WORK or PLACE RoutineType.
     */
    RoutineTaskType getRoutineType();

}
