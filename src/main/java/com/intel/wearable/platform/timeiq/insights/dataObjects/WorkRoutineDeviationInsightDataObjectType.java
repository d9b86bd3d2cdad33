/*
 * Names the two cases that a work routine deviation insight object can describe.
 */
package com.intel.wearable.platform.timeiq.insights.dataObjects;

public enum WorkRoutineDeviationInsightDataObjectType {
    WORK_ROUTINE_DEVIATION, MEETING_OUTSIDE_WORK
}
