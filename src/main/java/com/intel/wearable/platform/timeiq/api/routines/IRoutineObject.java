/*
 * Read-only view of a routine: its id, its kind (work or place), the place it concerns, and arrive
 * and leave times, each with a precision and a TimeRangeType.
 */
package com.intel.wearable.platform.timeiq.api.routines;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.common.time.TimeRangeType;

public interface IRoutineObject extends IMappable {
    String getId();
    RoutineType getRoutineType();

    PlaceID getPlaceId();
    TSOPlace getPlace();

    /**
     * Boxed Long rather than long, so a null value is possible and callers should not unbox it
     * blindly; the same holds for the leave time.
     */
    Long getArriveTime();
    RoutineTimePrecision getArriveRoutineTimePrecision();
    TimeRangeType getArriveTimeRangeType();

    Long getLeaveTime();
    RoutineTimePrecision getLeaveRoutineTimePrecision();
    TimeRangeType getLeaveTimeRangeType();

    public String getRoutineInstanceId();
}
