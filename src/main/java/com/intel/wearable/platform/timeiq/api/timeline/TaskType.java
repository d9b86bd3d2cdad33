/*
 * Kind of each timeline task, from travel and events to start, end and routine.
 */
package com.intel.wearable.platform.timeiq.api.timeline;

public enum TaskType {
    TRAVEL, BE, CALENDAR, REMINDER, START, END, ROUTINE
}
