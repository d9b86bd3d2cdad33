/*
 * Names the two ways simulated time differs from real time.
 */
package com.intel.wearable.platform.timeiq.places.modules.motmodule;

public enum SimulatedTimeMode {
    Displaced ,
    FasterByFactor
}
