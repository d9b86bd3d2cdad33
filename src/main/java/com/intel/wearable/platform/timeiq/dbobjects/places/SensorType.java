package com.intel.wearable.platform.timeiq.dbobjects.places;

/**
 * USER_INPUT is the only constant whose note names data from outside the device.
 */
public enum SensorType {
	GPS,
	FUSED,
	WIFI,
	ACTIVITY,
	BLUETOOTH,
	BATTERY,
	USER_INPUT, //the sensor info is sent from some external source or server-side modification
	PEDOMETER,
    DEVICE_STATE,
    NETWORK,
    NA
}
