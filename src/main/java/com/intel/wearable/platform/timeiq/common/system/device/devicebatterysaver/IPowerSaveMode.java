package com.intel.wearable.platform.timeiq.common.system.device.devicebatterysaver;

/**
 * Tells whether the device's battery saver mode is on.
 */
public interface IPowerSaveMode {

    void init();

    boolean isBatterySaverModeEnabled();
}
