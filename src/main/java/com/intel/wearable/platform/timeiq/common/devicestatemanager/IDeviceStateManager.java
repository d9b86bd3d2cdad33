package com.intel.wearable.platform.timeiq.common.devicestatemanager;

import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.ChargeMethod;
import com.intel.wearable.platform.timeiq.permissions.PermissionType;

/**
 * This interface the DeviceStateManager.
 * Use it to retrieve the current device state and register a listener for state change.
 * 
 *
 */
public interface IDeviceStateManager {

    /**
     * Checks if the network is available.
     * @return Network availability.
     */
    boolean isNetworkAvailable();

    /**
     * Checks if the network is roaming.
     * @return Roaming status.
     */
    boolean isNetworkRoaming();

    /**
     * Checks if the network over WiFi.
     * @return Over WiFi status.
     */
    boolean isNetworkOverWifi();

    /**
     * @return if current network state (regardless of connectivity status), is sufficient in order to send
     */
    boolean isSendDataOverNetwork();

    /**
     * Checks if the battery level is low.
     * @return  Battery leve status.
     */
    boolean isBatteryLow();
    
    /**
     * Gets current battery level (0-100).
     * @return battery level
     */
    int getBatteryLevel();

    /**
     * Gets the current charging method.
     * @return Charging Method.
     */
    ChargeMethod getChargingMethod();

    /**
     * Checks if the GPS is available.
     * @return is available GPS
     */
    boolean isGPSAvailable();

    /**
     * Checks if the location services is available.
     * @return is available location services
     */
    boolean isLocationServicesAvailable();

    /**
     * Checks for server connection.
     * @return true if server is connected, otherwise false
     */
    boolean isServerConnected();

    /**
     * Checks if version is compatible with TSO API.
     * @return true if version is compatible with TSO API
     */
    boolean isVersionSupported();

    /**
     * Checks if permission is granted by phone.
     * @param permissionType
     *            - specific permission
     * @return true if permission is granted, otherwise false
     */
    boolean isPermissionGranted(PermissionType permissionType);

    /**
     * Registers a listener.
     * @param listener
     *            - listener to register
     */
    void registerListener(IDeviceStateListener listener);

    /**
     * Unregisters a listener.
     * @param listener
     *            - listener to unregister
     */
    void unRegisterListener(IDeviceStateListener listener);

    /**
     * Switches between work mode and sync changes. 
     * @return the resulting work mode
     */
    WorkMode switchWorkMode(WorkMode newWorkMode);
}
