/*
 * Builds a sensor request that lists every SensorType value, each with a default mode request:
 * interval -1 and change updates off.
 */
package com.intel.wearable.platform.timeiq.sensors.resourcemanager;

import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;

public class ReceiverSensorsDefaultRequest extends ReceiverSensorsRequest
{

	public ReceiverSensorsDefaultRequest()
	{
		SensorType[] sensorTypes = SensorType.values();

		for (SensorType type : sensorTypes) {
			this.addSensorSingleRequest(type);
		}
	}

}
