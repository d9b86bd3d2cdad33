/*
 * Builds timeline params exactly as the base factory does, then marks them as a future day. The
 * flag is set on the object the base call returns, after it is built.
 */
package com.intel.wearable.platform.timeiq.sinc.timeline;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.WorkMode;
import com.intel.wearable.platform.timeiq.sinc.utils.TimeLineRange;

/**
 * This class holds a factory of <code>TimeLineParams</code> objects for a timeline.
 */
public class FutureDayTimeLineParamsFactoryImpl extends TimeLineParamsFactoryImpl {

    @Override
    public TimeLineParams createTimeLineParams(TSOPlace workPlace, MotType motType, WorkMode worksModes, TimeLineRange range) {

        TimeLineParams params = super.createTimeLineParams(workPlace, motType, worksModes, range);
        params.setFutureDay(true);
        return params;

    }
}
