/*
 * Whether a routine task marks arriving at or leaving a place.
 */
package com.intel.wearable.platform.timeiq.api.timeline;

public enum RoutineTaskType {
    ARRIVE, LEAVE
}
