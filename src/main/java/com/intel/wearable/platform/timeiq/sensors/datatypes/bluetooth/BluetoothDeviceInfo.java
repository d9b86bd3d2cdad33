/*
 * Holds one Bluetooth device's name, address, connection state, device class and major class, and
 * converts it to and from a string-keyed map for IMappable. Both directions use the public key
 * constants below, so the map format depends on them. objectToMap omits null strings and a null
 * state but always writes both class numbers. initObjectFromMap reads them back and accepts the
 * class numbers as either Integer or Double. equals and hashCode cover the same five fields.
 */
package com.intel.wearable.platform.timeiq.sensors.datatypes.bluetooth;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.HashMap;
import java.util.Map;

public class BluetoothDeviceInfo implements
    IMappable {

  /**
   * These map keys are shared by objectToMap and initObjectFromMap; changing a value changes the
   * stored format, and maps written with the old key are no longer read.
   */
  public static final String DEVICE_CLASS_FIELD = "m_deviceClass";
  public static final String DEVICE_MAJOR_CLASS_FIELD = "m_deviceMajorClass";
  public static final String DEVICE_CONNECTION_STATE_FIELD = "m_state";
  public static final String DEVICE_NAME_FIELD = "m_deviceName";
  public static final String ADDRESS_FIELD = "m_address";

  protected DeviceConnectionState m_state;
  protected String m_address;
  protected String m_deviceName;
  protected int m_deviceClass;
  protected int m_deviceMajorClass;

  /**
   * Leaves the strings and state null and both classes 0; BluetoothDeviceSensorData creates
   * instances this way before calling initObjectFromMap.
   */
  public BluetoothDeviceInfo() {

  }

  /**
   * The parameter order differs from the field order: name comes first, then state, address, class
   * and major class.
   */
  public BluetoothDeviceInfo(String deviceName, DeviceConnectionState state, String address,
      int deviceClass, int majorDeviceClass) {
    m_state = state;
    m_address = address;
    m_deviceName = deviceName;
    m_deviceClass = deviceClass;
    m_deviceMajorClass = majorDeviceClass;
  }

  public String getAddress() {
    return m_address;
  }

  public void setAddress(String address) {
    m_address = address;
  }

  public String getDeviceName() {
    return m_deviceName;
  }

  public void setDeviceName(String deviceName) {
    m_deviceName = deviceName;
  }

  public int getDeviceClass() {
    return m_deviceClass;
  }

  public int getDeviceMajorClass() {
    return m_deviceMajorClass;

  }

  public DeviceConnectionState getState() {
    return m_state;
  }

  @Override
  public void initObjectFromMap(Map<String, Object> map) {
    if (map != null) {

      // Address and name are overwritten even when their keys are absent, so they become null; a
      // non-String value throws ClassCastException.
      m_address = (String) map.get(ADDRESS_FIELD);
      // A class number may come back as Integer or Double. A Double is truncated, so 7936.0 gives
      // 7936 and 3.9 gives 3. Any other type, or a missing key, keeps the previous value.
      if (map.get(DEVICE_CLASS_FIELD) instanceof Integer) {
        m_deviceClass = (Integer) map.get(DEVICE_CLASS_FIELD);
      }
      else if (map.get(DEVICE_CLASS_FIELD) instanceof Double) {
        m_deviceClass = ((Double) map.get(DEVICE_CLASS_FIELD)).intValue();
      }

      if (map.get(DEVICE_MAJOR_CLASS_FIELD) instanceof Integer) {
        m_deviceMajorClass = (Integer) map.get(DEVICE_MAJOR_CLASS_FIELD);
      }
      else if (map.get(DEVICE_MAJOR_CLASS_FIELD) instanceof Double) {
        m_deviceMajorClass = ((Double) map.get(DEVICE_MAJOR_CLASS_FIELD)).intValue();
      }

      m_deviceName = (String) map.get(DEVICE_NAME_FIELD);
      // objectToMap omits a null state, so it may be missing here
      if (map.get(DEVICE_CONNECTION_STATE_FIELD) != null) {
        // valueOf accepts only an exact constant name such as CONNECTED and throws
        // IllegalArgumentException otherwise.
        m_state = DeviceConnectionState.valueOf((String) map.get(DEVICE_CONNECTION_STATE_FIELD));
      }

    }
  }

  @Override
  public Map<String, Object> objectToMap() {
    Map<String, Object> map = new HashMap<>();
    if (m_address != null) {
      map.put(ADDRESS_FIELD, m_address);
    }
    if (m_state != null) {
      map.put(DEVICE_CONNECTION_STATE_FIELD, m_state.toString());
    }
    if (m_deviceName != null) {
      map.put(DEVICE_NAME_FIELD, m_deviceName);
    }

    // Both class numbers are written unconditionally, including 0, so a round trip restores them.
    map.put(DEVICE_MAJOR_CLASS_FIELD, m_deviceMajorClass);

    map.put(DEVICE_CLASS_FIELD, m_deviceClass);
    return map;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof BluetoothDeviceInfo)) {
      return false;
    }

    BluetoothDeviceInfo that = (BluetoothDeviceInfo) o;

    if (m_deviceClass != that.m_deviceClass) {
      return false;
    }
    if (m_deviceMajorClass != that.m_deviceMajorClass) {
      return false;
    }
    if (m_address != null ? !m_address.equals(that.m_address) : that.m_address != null) {
      return false;
    }
    if (m_deviceName != null ? !m_deviceName.equals(that.m_deviceName)
        : that.m_deviceName != null) {
      return false;
    }
    return m_state == that.m_state;

  }

  /**
   * Folds the same five fields that equals compares, multiplying by 31 at each step, so equal
   * objects produce equal hashes; null fields contribute 0.
   */
  @Override
  public int hashCode() {
    int result = m_state != null ? m_state.hashCode() : 0;
    result = 31 * result + (m_address != null ? m_address.hashCode() : 0);
    result = 31 * result + (m_deviceName != null ? m_deviceName.hashCode() : 0);
    result = 31 * result + m_deviceClass;
    result = 31 * result + m_deviceMajorClass;
    return result;
  }

}
