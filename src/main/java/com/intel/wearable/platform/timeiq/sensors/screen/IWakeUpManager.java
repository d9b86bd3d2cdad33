package com.intel.wearable.platform.timeiq.sensors.screen;

/**
 * identify if the device has already been awakened
 */
public interface IWakeUpManager{
	/**
	 * Sentinel for an awaken time that is not known.
	 */
	long UNKNOWN_TIME = -1L;

	void init();

	long getAwakenTime();
}
