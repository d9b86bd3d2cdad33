/*
 * Placeholder sensor that only carries a type and a sample interval. Every lifecycle call does
 * nothing and returns false.
 */
package com.intel.wearable.platform.timeiq.sensors.replay;

import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.sensors.hwsensors.AbstractHWSensor;

public class NullReplaySensor extends AbstractHWSensor{
	
	/**
	 * Package-private, and set once by the constructor.
	 */
	SensorType m_type;
	
	public NullReplaySensor(SensorType i_type, long i_sampleInterval) {
		super(i_sampleInterval);
		m_type = i_type;
	}

	@Override
	public boolean startSensor() {
		return false;
	}

	@Override
	public boolean stopSensor() {
		return false;
	}

	@Override
	public boolean pauseSensor() {
		return false;
	}

	@Override
	public boolean resumeSensor() {
		return false;
	}

	@Override
	public SensorType getSensorType() {
		return m_type;
	}

	/**
	 * Ignores the request, so the interval stays at its constructed value unless
	 * setSampleIntervalInMillis is called.
	 */
	@Override
	public void changeSampleRate(long i_sampleInterval) {

	}

}
