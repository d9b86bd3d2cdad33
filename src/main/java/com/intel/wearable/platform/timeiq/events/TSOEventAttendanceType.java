/*
 * The attendance states an event can have. The builder defaults to GOING.
 */
package com.intel.wearable.platform.timeiq.events;

public enum TSOEventAttendanceType {
    GOING,
    NOT_GOING,
    TENTATIVE
}
