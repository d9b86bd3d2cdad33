package com.intel.wearable.platform.core.ble.log;

import com.intel.wearable.platform.log.Logger2;

/**
 * The BLE core's name for {@link Logger2}: the level and the log methods are Logger2's own.
 */
public class Logger extends Logger2 {
}
