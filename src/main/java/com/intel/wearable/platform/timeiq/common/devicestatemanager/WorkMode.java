package com.intel.wearable.platform.timeiq.common.devicestatemanager;

/**
 * Work mode of the device state manager.
 */
public enum WorkMode {
    /**
     * Normal (foreground) working mode.
     */
    ACTIVE,
    
    /**
     * Background working mode.
     */
    BACKGROUND
}
