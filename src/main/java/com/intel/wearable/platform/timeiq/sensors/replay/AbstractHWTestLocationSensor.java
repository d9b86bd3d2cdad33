/*
 * Test sensor that also follows location-accuracy notifications. It stores the latest flag passed
 * to onChangeLocationAccuracySample and reports it from isHighAccuracySampling. Its lifecycle
 * behaviour is inherited unchanged from AbstractHWTestSensor.
 */
package com.intel.wearable.platform.timeiq.sensors.replay;

import com.intel.wearable.platform.timeiq.common.logger.TSOLogger;
import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.sensors.hwsensors.ILocationAwareSensor;

public class AbstractHWTestLocationSensor extends AbstractHWTestSensor implements ILocationAwareSensor {
    /**
     * Starts as true, so high accuracy is reported until a notification says otherwise.
     */
    private boolean m_isHighAccuracySampling = true;

    public  AbstractHWTestLocationSensor(long i_sampleInterval, SensorType i_sensorType){
        super(i_sampleInterval, i_sensorType);
    }

	@Override
    public boolean isHighAccuracySampling() {
		return m_isHighAccuracySampling;
	}

    @Override
    public void onChangeLocationAccuracySample(boolean i_isHighAccuracySample){
        TSOLogger.get().d(TAG, "Got update on GPS availability: " + (i_isHighAccuracySample ? " AVAILABLE" : " LOST"));
        this.m_isHighAccuracySampling = i_isHighAccuracySample;
    }
}
