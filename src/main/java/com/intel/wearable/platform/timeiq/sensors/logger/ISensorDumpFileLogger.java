/*
 * Contract for writing text entries to a sensor dump file and then closing it.
 */
package com.intel.wearable.platform.timeiq.sensors.logger;

public interface ISensorDumpFileLogger {
	
	void write(String entry);
	void close();

}
