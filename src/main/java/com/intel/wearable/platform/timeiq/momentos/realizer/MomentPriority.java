/*
 * Priority levels; the declaration order LOW, MEDIUM, HIGH sets the ordinals that
 * SortDataComparator compares.
 */
package com.intel.wearable.platform.timeiq.momentos.realizer;

/**
 * Moment priorities
 */
public enum MomentPriority {
    LOW,
    MEDIUM,
    HIGH
}
