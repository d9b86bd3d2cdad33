/*
 * Answers device-state queries for code that needs an IDeviceStateManager without a real device,
 * and accepts sensor-receiver callbacks without acting on them. Battery, network and location
 * questions are read from three public state objects, so a caller can change the answers by
 * replacing or altering those objects. reset() puts fresh default instances back. Server
 * connection, version support and every permission are reported as true, and a requested work mode
 * is returned unchanged. Listener registration does nothing, so no listener is ever told of a
 * state change.
 */
package com.intel.wearable.platform.timeiq.sensors.devicestatemanager;

import com.intel.wearable.platform.timeiq.common.devicestatemanager.IDeviceStateListener;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.IDeviceStateManager;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.WorkMode;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.BatteryStateInfo;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.ChargeMethod;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.LocationServicesStateInfo;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.NetworkStateInfo;
import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorData;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorStatusData;
import com.intel.wearable.platform.timeiq.permissions.PermissionType;
import com.intel.wearable.platform.timeiq.sensors.engine.ISensorDataReceiver;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.ReceiverSensorsRequest;

/**
 * class holding and Mocking the state and the properties of the device.
 * 
 */

public class DeviceStateManagerMock implements IDeviceStateManager,
		ISensorDataReceiver {

	/**
	 * Public so a caller can swap in a prepared instance; every battery getter reads whichever
	 * object this field holds at call time.
	 */
	public BatteryStateInfo m_batteryStateInfo;
	public NetworkStateInfo m_networkStateInfo;
	public LocationServicesStateInfo m_locationServicesStateInfo;

	/**
	 * Starts with default-constructed state objects, the same ones reset() creates.
	 */
	public DeviceStateManagerMock() {
		m_networkStateInfo = new NetworkStateInfo();
		m_batteryStateInfo = new BatteryStateInfo();
		m_locationServicesStateInfo = new LocationServicesStateInfo();
	}

	@Override
	public void registerListener(IDeviceStateListener listener) {

	}

	@Override
	public void unRegisterListener(IDeviceStateListener listener) {

	}

	@Override
	public int getBatteryLevel() {
		return m_batteryStateInfo.getBatteryLevel();
	}

	@Override
	public boolean isBatteryLow() {
		return m_batteryStateInfo.isBatteryLow();
	}

	@Override
	public ChargeMethod getChargingMethod() {
		return m_batteryStateInfo.getChargeMethod();
	}

	@Override
	public boolean isSendDataOverNetwork() {
		return m_networkStateInfo.isSendDataOverNetwork();
	}

	@Override
	public boolean isServerConnected() {
		return true;
	}

	@Override
	public boolean isNetworkRoaming() {
		return m_networkStateInfo.isRoaming();
	}

	@Override
	public boolean isVersionSupported() {
		return true;
	}

	@Override
	public boolean isNetworkOverWifi() {
		return m_networkStateInfo.isNetworkOverWifi();
	}

	@Override
	public boolean isNetworkAvailable() {
		return m_networkStateInfo.isNetworkAvailable();
	}

	@Override
	public boolean isGPSAvailable() {
		return m_locationServicesStateInfo.isGPSAvailable();
	}

	@Override
	public boolean isLocationServicesAvailable() {
		return m_locationServicesStateInfo.isLocationServicesAvailable();
	}

	/**
	 * Every permission type, including null, gets true without being looked at.
	 */
	@Override
	public boolean isPermissionGranted(PermissionType permissionType) {
		return true;
	}

	/**
	 * Nothing is switched; the requested mode is echoed back as if it had been applied.
	 */
	@Override
	public WorkMode switchWorkMode(WorkMode workMode) {
		return workMode;
	}

	/**
	 * 
	 * Temp method for mocking states of the device parts (network, battery)
	 * 
	 */
	public void reset() {
		// Assigns new objects instead of clearing the old ones, so a reference a caller kept to an
		// earlier state object no longer affects what this mock reports.
		m_networkStateInfo = new NetworkStateInfo();
		m_batteryStateInfo = new BatteryStateInfo();
		m_locationServicesStateInfo = new LocationServicesStateInfo();

	}

	/**
	 * Sensor data, interval and status callbacks, and reset requests are accepted and dropped.
	 */
	@Override
	public <T extends BaseSensorData> void onDataReceived(T data) {
		
	}

	@Override
	public void onSampleIntervalChanged(SensorType sensorType,
			long newMaxSampleRateMsec) {
		
	}

	@Override
	public void onStatusDataReceived(BaseSensorStatusData statusData) {
		
	}

	@Override
	public void onResetReceiver() {
		
	}

	@Override
	public ReceiverSensorsRequest generateReceiverSensorsRequest() {
		return null;
	}

}
