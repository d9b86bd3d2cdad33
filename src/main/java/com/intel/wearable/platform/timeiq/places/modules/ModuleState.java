package com.intel.wearable.platform.timeiq.places.modules;

/**
 * Represents state of module
 */
public enum ModuleState {

    /**
     * module is active
     */
    Active,

    /**
     * module is stopped
     */
    NonActive,

    /**
     * module is in undefined state
     */
    Unknown

}
