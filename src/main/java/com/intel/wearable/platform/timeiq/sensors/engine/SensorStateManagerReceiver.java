/*
 * Pairs one data receiver with its current sensor request, and answers which sensor types it is
 * registered on and whether it wants change updates for a type by asking that request. The
 * receiver is fixed at construction, but the request can be replaced through the setter, so later
 * queries follow the newest request.
 */
package com.intel.wearable.platform.timeiq.sensors.engine;

import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.ReceiverSensorsRequest;

/**
 * Holds basic info on a receiver
 */
public class SensorStateManagerReceiver {
	private final ISensorDataReceiver m_receiver;
	private ReceiverSensorsRequest m_receiverSensorsRequest;

	public SensorStateManagerReceiver(ISensorDataReceiver receiver, ReceiverSensorsRequest receiverSensorsRequest) {
		m_receiver = receiver;
		m_receiverSensorsRequest = receiverSensorsRequest;
	}

	public ISensorDataReceiver getReceiver() {
		return m_receiver;
	}

	public boolean isRegisteredOnSensorType(SensorType sensorType){
		// Relies on a non-null request; with null this throws NullPointerException.
		return m_receiverSensorsRequest.getRegisteredSensorTypes().contains(sensorType);
	}

	public ReceiverSensorsRequest getReceiverSensorsRequest() {
		return m_receiverSensorsRequest;
	}

	public void setReceiverSensorsRequest(ReceiverSensorsRequest receiverSensorsRequest) {
		m_receiverSensorsRequest = receiverSensorsRequest;
	}

	public boolean shouldListenToChangeUpdates(SensorType sensorType) {
		return m_receiverSensorsRequest.shouldListenToChangeUpdates(sensorType);
	}
}
