package com.intel.wearable.platform.timeiq.dbobjects.places.mot;

/**
 * Types of modes of transportation
 */
public enum Mot {
    /**
     * Names are stored as strings and parsed back with valueOf, so keep them stable.
     */
    STATIONARY,
    WALKING,
    DRIVING,
    BUS,
    TRAIN,
    CYCLING,
    RUNNING,
    UNKNOWN
}
