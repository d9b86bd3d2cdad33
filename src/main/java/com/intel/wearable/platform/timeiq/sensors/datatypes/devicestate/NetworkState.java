package com.intel.wearable.platform.timeiq.sensors.datatypes.devicestate;

/**
 * NetworkState <br>
 * 
 * This enum states the possible network types.
 */
public enum NetworkState {
  /**
   * Saved by constant name through toString and read back with valueOf. Renaming or removing a
   * constant breaks maps written earlier.
   */
  CONNECTED_WIFI, // Connectivity to the Internet by WiFi
  CONNECTED_NON_WIFI, // Connectivity to the Internet by non-WiFi
  CONNECTED_ROAMING_WIFI, // Connectivity to the Internet by WiFi of a roaming network
  CONNECTED_ROAMING_NON_WIFI, // Connectivity to the Internet by non-WiFi of a roaming network
  DISCONNECTED // No connectivity to the Internet
}
