package com.intel.wearable.platform.timeiq.sensors.datatypes.devicestate;

/**
 * GpsState <br>
 * 
 * This enum states the possible gps states.
 */
public enum GpsState {
  /**
   * Stored by constant name. Renaming a constant breaks reading saved maps.
   */
  START, SEARCH, FIX, STOP
}
