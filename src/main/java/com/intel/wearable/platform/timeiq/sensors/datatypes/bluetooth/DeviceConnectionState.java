/*
 * Connection states that a BluetoothDeviceInfo stores and maps by name.
 */
package com.intel.wearable.platform.timeiq.sensors.datatypes.bluetooth;

public enum DeviceConnectionState {
  DISCONNECTED, CONNECTED, UNKNOWN
}
