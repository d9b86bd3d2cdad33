package com.intel.wearable.platform.timeiq.dbobjects.places.policy;

/**
 * represent the different modes in the policy tree.
 */
public enum PolicyMode {
    /**
     * Names are stored as strings and parsed back by name, so keep them stable.
     */
    REGULAR,
    STATIC,
    POWER_SAVE,
    POWER_SAVE_STATIC,
    POWER_CRITICAL,
    POWER_CRITICAL_STATIC,
    TRANSFER
}
