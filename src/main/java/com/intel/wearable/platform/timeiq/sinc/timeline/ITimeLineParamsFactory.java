package com.intel.wearable.platform.timeiq.sinc.timeline;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.WorkMode;
import com.intel.wearable.platform.timeiq.sinc.utils.TimeLineRange;

/**
 * This interface is an abstraction of a factory that creates of <code>TimeLineParams</code> objects for a timeline.
 */
public interface ITimeLineParamsFactory {


    /**
     * One call builds params for a single range. The future-day implementation returns the base
     * result marked as a future day.
     */
    TimeLineParams createTimeLineParams(TSOPlace place, MotType motType,
                                        WorkMode workingModes, TimeLineRange timeLineRanges);
}
