package com.intel.wearable.platform.timeiq.sensors.engine;

/**
 * placeholder for static metadata of the sensor types
 */

public class SensorPlatformMetaData {
}
