/*
 * Bundles work-routine arrival data: the arrive deviation, the routine's usual arrive time and the
 * first arrive routine task. arriveEarly and arriveLate read the deviation and both return false
 * when it is null.
 */
package com.intel.wearable.platform.timeiq.sinc.sxi;

import com.intel.wearable.platform.timeiq.api.routines.IRoutineDeviation;
import com.intel.wearable.platform.timeiq.api.routines.TimeDeviation;

public class WorkRoutineSxiData {

    IRoutineDeviation arriveDeviation;
    /**
     * May be null; the getter returns it unchanged.
     */
    Long routineArriveTime;
    RoutineTaskSxiData firstArriveRoutineTask;

    public WorkRoutineSxiData( IRoutineDeviation arriveDeviation, Long routineArriveTime,  RoutineTaskSxiData firstArriveRoutineTask){
        this.arriveDeviation = arriveDeviation;
        this.routineArriveTime = routineArriveTime;
        this.firstArriveRoutineTask = firstArriveRoutineTask;

    }

    /**
     * firstArriveRoutineTask is dereferenced without a null check, so it must be supplied. Both
     * the routine task and its travel must report valid.
     */
    public boolean hasArriveWorkRoutineAndTravel() {

        return firstArriveRoutineTask.isValid() && firstArriveRoutineTask.getTravel().isValid();
    }

    public boolean arriveEarly() {

        return arriveDeviation != null && arriveDeviation.getTimeDeviation() == TimeDeviation.EARLY;
    }

    public boolean arriveLate() {

        return arriveDeviation != null && arriveDeviation.getTimeDeviation() == TimeDeviation.LATE;
    }

    public Long getRoutineArriveTime() {

        return routineArriveTime;
    }

    public RoutineTaskSxiData getFirstArriveRoutineTask() {
        return firstArriveRoutineTask;
    }
}
