package com.intel.wearable.platform.timeiq.sensors.hwsensors;

/**
 * Implemented by sensors whose location sampling follows the current availability of high accuracy
 * sampling.
 */
public interface ILocationAwareSensor {
	
	/**
	 * preferred decision where to sample location for this sensor.
	 * @return true if it's ok to sample with high accuracy, false otherwise.
	 */
	boolean isHighAccuracySampling();
    /**
     * called once there is a change in the availability of high accuracy location sampling.
     * @param i_isHighAccuracySample true if high accuracy sampling is available
     */
    void onChangeLocationAccuracySample(boolean i_isHighAccuracySample);
}
