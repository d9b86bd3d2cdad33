/*
 * Contract for appending messages to stats files chosen by StatsFileType, and closing them.
 */
package com.intel.wearable.platform.timeiq.sensors.logger;

public interface IStatsFileLogger {
	
	void writeToStatsFile(StatsFileType type, String logMessage);
	void closeStatsFiles();

}
