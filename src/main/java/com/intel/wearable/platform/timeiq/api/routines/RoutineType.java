/*
 * The two kinds of routine: a work routine or a place routine.
 */
package com.intel.wearable.platform.timeiq.api.routines;

public enum RoutineType {
    WORK, PLACE
}
