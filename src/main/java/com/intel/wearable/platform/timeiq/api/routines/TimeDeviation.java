/*
 * Direction of a routine deviation: earlier or later than the routine.
 */
package com.intel.wearable.platform.timeiq.api.routines;

public enum TimeDeviation {
    EARLY, LATE
}
