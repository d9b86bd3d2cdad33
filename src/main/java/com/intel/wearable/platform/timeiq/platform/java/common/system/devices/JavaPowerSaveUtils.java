/*
 * Implements IPowerSaveMode with an init that does nothing and a check that always reports battery
 * saver as off, whether or not init was called.
 */
package com.intel.wearable.platform.timeiq.platform.java.common.system.devices;

import com.intel.wearable.platform.timeiq.common.system.device.devicebatterysaver.IPowerSaveMode;

public class JavaPowerSaveUtils implements IPowerSaveMode {

    @Override
    public void init() {

    }

    @Override
    public boolean isBatterySaverModeEnabled() {
        return false;
    }
}
