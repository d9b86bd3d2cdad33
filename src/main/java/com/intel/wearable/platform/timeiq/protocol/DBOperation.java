package com.intel.wearable.platform.timeiq.protocol;

/**
 * The operation applied to DB objects; travels by name in sync objects.
 */
public enum DBOperation {
    CREATE,
    UPDATE,
    DELETE,
    DELETE_ALL
}
