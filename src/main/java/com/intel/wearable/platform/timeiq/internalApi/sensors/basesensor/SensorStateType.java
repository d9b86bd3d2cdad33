/*
 * Lists the sensor lifecycle states, which SensorState turns into numeric codes and messages.
 */
package com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor;

/**
 * Available sensor state types
 */

public enum SensorStateType {
    NotInitiated,
    Started,
    Stopped,
    Paused,
    Resumed,
    ERROR,
    Suspended,
    UNKNOWN
}
