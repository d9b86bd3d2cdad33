package com.intel.wearable.platform.timeiq.dbobjects.interfaces.places;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.dbobjects.places.policy.PolicyMode;

import java.util.Map;

/**
 *this class encapsulate the data to persist when past policy was changed
 */
public interface IPolicyHistoryInfo extends IMappable, ITimedObject {

    /**
     * return new active policy
     */
    PolicyMode getNewPolicy();

    /**
     * returns previous policy
     */
    PolicyMode getPreviousPolicy();

    /**
     * returns the changed sensor sample intervals
     */
    Map<SensorType, Long> getSensorsSampleIntervals();
}
