/*
 * Device-state sensor reading built on BaseSensorData that carries network, GPS and time zone
 * states. Each constructor tags SensorType.DEVICE_STATE and sets exactly one state, leaving the
 * other two null until a setter fills them. objectToMap adds each non-null state to the base map
 * as a string: enums by constant name and the time zone by toString. initObjectFromMap parses them
 * back with valueOf and the TimeZoneState String constructor. equals and hashCode extend the base
 * comparison with all three states.
 */
package com.intel.wearable.platform.timeiq.sensors.datatypes.devicestate;

import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorData;

import java.util.Map;

public class DeviceStateSensorData extends BaseSensorData {

  /**
   * These map keys are shared by objectToMap and initObjectFromMap, and each key is written only
   * when its state is non-null.
   */
  public static final String NETWORK_STATE_FIELD = "m_networkState";
  public static final String GPS_STATE_FIELD = "m_gpsState";
  public static final String TIMEZONE_STATE_FIELD = "m_timeZoneState";

  private NetworkState m_networkState;
  private GpsState m_gpsState;
  private TimeZoneState m_timeZoneState;

  public DeviceStateSensorData() {

  }

  /**
   * The three constructors differ only in the state type they take, so the argument's static type
   * picks which field is set.
   */
  public DeviceStateSensorData(long gregTimeInMillis, NetworkState networkState) {
    super(SensorType.DEVICE_STATE, gregTimeInMillis);
    m_networkState = networkState;
  }

  public DeviceStateSensorData(long gregTimeInMillis, GpsState gpsState) {
    super(SensorType.DEVICE_STATE, gregTimeInMillis);
    m_gpsState = gpsState;
  }

  public DeviceStateSensorData(long gregTimeInMillis, TimeZoneState timeZoneState) {
    super(SensorType.DEVICE_STATE, gregTimeInMillis);
    m_timeZoneState = timeZoneState;
  }

  public NetworkState getNetworkState() {
    return m_networkState;
  }

  public GpsState getGpsState() {
    return m_gpsState;
  }

  public TimeZoneState getTimeZoneState() {
    return m_timeZoneState;
  }

  public void setNetworkState(NetworkState networkState) {
    m_networkState = networkState;
  }

  public void setGpsState(GpsState gpsState) {
    m_gpsState = gpsState;
  }

  public void setTimeZoneState(TimeZoneState timeZoneState) {
    m_timeZoneState = timeZoneState;
  }

  @Override
  public void initObjectFromMap(Map<String, Object> map) {
    if (map != null) {
      super.initObjectFromMap(map);
      // A missing key leaves that field as it was; valueOf throws IllegalArgumentException for a
      // name that is not a constant.
      if (map.get(NETWORK_STATE_FIELD) != null) {
        m_networkState = NetworkState.valueOf((String) map.get(NETWORK_STATE_FIELD));
      }
      if (map.get(GPS_STATE_FIELD) != null) {
        m_gpsState = GpsState.valueOf((String) map.get(GPS_STATE_FIELD));
      }
      if (map.get(TIMEZONE_STATE_FIELD) != null) {
        // Built from the string that objectToMap wrote with TimeZoneState.toString, so that
        // constructor must accept that form for a round trip to compare equal.
        m_timeZoneState = new TimeZoneState(((String) map.get(TIMEZONE_STATE_FIELD)));
      }
    }
  }

  @Override
  public Map<String, Object> objectToMap() {
    // The states are added on top of whatever the base class already put into the map.
    Map<String, Object> map = super.objectToMap();
    if (m_networkState != null) {
      map.put(NETWORK_STATE_FIELD, m_networkState.toString());
    }
    if (m_gpsState != null) {
      map.put(GPS_STATE_FIELD, m_gpsState.toString());
    }
    if (m_timeZoneState != null) {
      map.put(TIMEZONE_STATE_FIELD, m_timeZoneState.toString());
    }
    return map;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof DeviceStateSensorData)) {
      return false;
    }

    if (!super.equals(o)) {
      return false;
    }

    DeviceStateSensorData that = (DeviceStateSensorData) o;

    // Enum constants are singletons, so identity comparison is enough for them; the time zone
    // state is an object and is compared by value.
    if (m_networkState != that.m_networkState) {
      return false;
    }
    if (m_gpsState != that.m_gpsState) {
      return false;
    }
    return m_timeZoneState != null ? m_timeZoneState.equals(that.m_timeZoneState)
        : that.m_timeZoneState == null;

  }

  /**
   * Adds the three states to the base hash in a fixed order; null states contribute 0, which keeps
   * the hash consistent with equals.
   */
  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + (m_networkState != null ? m_networkState.hashCode() : 0);
    result = 31 * result + (m_gpsState != null ? m_gpsState.hashCode() : 0);
    result = 31 * result + (m_timeZoneState != null ? m_timeZoneState.hashCode() : 0);
    return result;
  }
}
