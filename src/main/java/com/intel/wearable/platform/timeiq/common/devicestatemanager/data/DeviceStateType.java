package com.intel.wearable.platform.timeiq.common.devicestatemanager.data;

/**
 * Holds the different types of the watched device state enum that the DeviceStateManager handles.
 *
 *
 */
public enum DeviceStateType {
    /**
     * Network send data availability state.
     */
    NETWORK_SEND_DATA,
    /**
     * Network Roaming availability state.
     */
    NETWORK_ROAMING,
    /**
     * Network pver WI_FI availability state.
     */
    NETWORK_WIFI_AVAILABLE,
    /**
     * Network availability state.
     */
    NETWORK_AVAILABLE,
    /**
     * BATTERY LEVEL enum
     */
    BATTERY_LEVEL,
    /**
     * BATTERY LOW, NORMAL and CHARGE enum
     */
    BATTERY_CHARGE,
    /**
     * Location Services GPS Availability enum
     */
    LOCATION_SERVICES_GPS_AVAILABLE,
    /**
     * Phone Airplane mode enum
     */
    PHONE_AIRPLANE_MODE,
    /**
     * TIMEZONE change.
     */
    TIMEZONE,

}
