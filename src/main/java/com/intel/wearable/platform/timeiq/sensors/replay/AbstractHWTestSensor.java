/*
 * Sensor with no hardware behind it. Each lifecycle call simply replaces the state with a new
 * SensorState for the stored type and returns true. The sample interval changes only through
 * changeSampleRate, which ignores negative values.
 */
package com.intel.wearable.platform.timeiq.sensors.replay;

import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.SensorState;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.SensorStateType;
import com.intel.wearable.platform.timeiq.sensors.hwsensors.AbstractHWSensor;

public class AbstractHWTestSensor extends AbstractHWSensor {
	
	public static final String TAG = AbstractHWTestSensor.class.getSimpleName();
	private SensorType m_sensorType;
	
	public AbstractHWTestSensor(long i_sampleInterval, SensorType i_sensorType) {
		super(i_sampleInterval);
		// Set after super() returns, so during the base constructor getSensorType still returns
		// null.
		this.m_sensorType = i_sensorType;
	}

	@Override
	public boolean startSensor() { 
		this.m_sensorState =new SensorState(this.m_sensorType, SensorStateType.Started);
		return true;
	}

	@Override
	public boolean stopSensor() {
		this.m_sensorState =new SensorState(this.m_sensorType, SensorStateType.Stopped);
		return true;
	}

	@Override
	public boolean pauseSensor() {
		// Pausing records Stopped, because this class has no separate paused state.
		return this.stopSensor();
	}

	@Override
	public boolean resumeSensor() {
		this.m_sensorState =new SensorState(this.m_sensorType, SensorStateType.Resumed);
		return true;
	}

	@Override
	public SensorType getSensorType() {
		return this.m_sensorType;
	}
	@Override
	public void changeSampleRate(long i_sampleInterval) {
		// Only values of 0 or more are applied. Example: changeSampleRate(-1) keeps the old
		// interval, while changeSampleRate(0) sets it to 0.
		if (i_sampleInterval>-1){
			this.setSampleIntervalInMillis(i_sampleInterval);
		}
	}


	

}
