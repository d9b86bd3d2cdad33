/*
 * Names the stats files that IStatsFileLogger can write to.
 */
package com.intel.wearable.platform.timeiq.sensors.logger;

public enum StatsFileType {
	SENSORS, POLICY, DEVICE_STATE,NETWORK_CONSUMPTION
}
