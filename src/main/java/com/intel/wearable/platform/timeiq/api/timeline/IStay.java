/*
 * A stay at a place over a time range, with a display name and its source, a driving flag, and the
 * routine it matches along with an arrival deviation.
 */
package com.intel.wearable.platform.timeiq.api.timeline;

import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.routines.IRoutineObject;
import com.intel.wearable.platform.timeiq.api.routines.TimeDeviation;
import com.intel.wearable.platform.timeiq.common.time.TimeRange;

public interface IStay {

    String getName();

    TSOPlace getPlace();

    StayNameSource getNameSource();

    TimeRange getTimeInterval();

    boolean isDrivingStay();

    TimeDeviation getRoutineArrival();

    IRoutineObject getRoutine();

}
