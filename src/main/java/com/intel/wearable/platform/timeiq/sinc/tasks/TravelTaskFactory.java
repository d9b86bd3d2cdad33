/*
 * Builds a TravelTask with empty constraints and an id joining both task ids, e.g. ids a and b
 * give "travel_a_b"; both tasks must be non-null.
 */
package com.intel.wearable.platform.timeiq.sinc.tasks;

import com.intel.wearable.platform.timeiq.sinc.api.TravelTimeType;
import com.intel.wearable.platform.timeiq.sinc.constraints.TaskConstraints;

/**
 * Create travel task between supplied tasks
 */
public class TravelTaskFactory {

    public TravelTask createTravelTask(ATask origin, ATask destination, TravelTimeType timeType) {

        return new TravelTask(new TaskConstraints(), "travel_"+origin.getId()+"_"+destination.getId(), origin, destination,timeType);
    }
}
