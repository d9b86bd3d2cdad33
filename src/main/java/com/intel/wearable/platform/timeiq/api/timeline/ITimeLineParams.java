/*
 * Inputs of one timeline calculation: start, end, current, home and work places, start and end
 * times, the current MotType, calculation time, whether home is relevant, destination data and
 * work mode.
 */
package com.intel.wearable.platform.timeiq.api.timeline;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.destinationhandler.IDestinationData;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.WorkMode;

public interface ITimeLineParams {
    TSOPlace getStartPlace();

    TSOPlace getEndPlace();

    TSOPlace getCurrentPlace();

    long getStartTime();

    long getEndTime();

    MotType getCurrentMot();

    long getCalculationTime();

    boolean isHomeRelevant();

    TSOPlace getHomePlace();

    TSOPlace getWorkPlace();

    IDestinationData getDestinationData();

    WorkMode getWorkMode();
}
