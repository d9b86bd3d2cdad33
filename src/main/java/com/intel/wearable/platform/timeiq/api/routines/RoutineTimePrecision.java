/*
 * How exactly a routine time is known: exact time, part of day, or whole day.
 */
package com.intel.wearable.platform.timeiq.api.routines;

public enum RoutineTimePrecision {
    SPECIFIC_TIME, PART_OF_DAY, DAY
}
