/*
 * Lists the kinds of due date a task can have.
 */
package com.intel.wearable.platform.timeiq.common.time;

public enum DueDateType {
    TODAY,
    THIS_WEEK,
    THIS_MONTH,
    NEXT_WEEK,
    NEXT_MONTH,
    SPECIFIC_DATE
}
