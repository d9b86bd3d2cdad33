/*
 * Enumerates nine wearable task kinds, including an UNKNOWN value.
 */
package com.intel.wearable.platform.timeiq.wear;

public enum WearTaskType {
    UNKNOWN,
    TRAVEL_TASK ,
    MEETING_TASK,
    BE_TASK,
    CALL_TASK,
    NOTIFY_TASK,
    DO_TASK,
    NOTIFY,
    WORK_ROUTINE;
}
