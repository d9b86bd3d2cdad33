/*
 * An implementation gives the recurrence code the start and end time of one instance as boxed Long
 * values.
 */
package com.intel.wearable.platform.timeiq.recurrence;

/**
 * A trigger that can stand for one instance of a recurring reminder: it tells the time the instance
 * starts and the time it ends (either may be null).
 */
public interface IRecurrableInstance {

    Long getRecurrenceInstanceTime();

    Long getRecurrenceInstanceEndTime();
}
