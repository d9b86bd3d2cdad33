package com.intel.wearable.tlc.tlc_logic.model.items;

/**
 * The buckets of open reminders, in the order the screens show them; each one is a bucket group,
 * its name the group's key.
 */
public enum BucketType {
    /** Triggered or overdue and not yet done. */
    OVERDUE,
    /** Waiting for a time. */
    SCHEDULED,
    /** Waiting for a place. */
    PLACES,
    /** Any other trigger, or none. */
    SOMETIMES
}
