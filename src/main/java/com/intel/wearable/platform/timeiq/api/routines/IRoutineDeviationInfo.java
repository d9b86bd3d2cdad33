/*
 * Groups a routine with its arrival deviation and its leave deviation, each an IRoutineDeviation,
 * as a mappable object.
 */
package com.intel.wearable.platform.timeiq.api.routines;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

public interface IRoutineDeviationInfo extends IMappable {

    IRoutineObject getRoutine();
    IRoutineDeviation getArriveDeviation();
    IRoutineDeviation getLeaveDeviation();



}
