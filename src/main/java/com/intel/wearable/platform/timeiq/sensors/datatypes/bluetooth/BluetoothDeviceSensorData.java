/*
 * Bluetooth sensor reading built on BaseSensorData: the current device's info plus a list of
 * paired devices, tagged SensorType.BLUETOOTH by the full constructor. objectToMap adds the device
 * info to the base map as a nested map and the paired devices as a list of maps. initObjectFromMap
 * reverses this, rebuilding each BluetoothDeviceInfo through its own initObjectFromMap. equals and
 * hashCode extend the base comparison with these two fields.
 */
package com.intel.wearable.platform.timeiq.sensors.datatypes.bluetooth;

import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorData;

import java.util.ArrayList;
import java.util.Map;
import java.util.Vector;

public class BluetoothDeviceSensorData extends BaseSensorData {

  public static final String DEVICE_INFO_FIELD = "m_deviceInfo";
  public static final String PAIRED_DEVICES_FIELD = "m_pairedDevices";

  private BluetoothDeviceInfo m_deviceInfo;
  private Vector<BluetoothDeviceInfo> m_pairedDevices;

  /**
   * Leaves both fields null until initObjectFromMap fills them.
   */
  public BluetoothDeviceSensorData() {
  }

  public BluetoothDeviceSensorData(long date, BluetoothDeviceInfo deviceInfo,
      Vector<BluetoothDeviceInfo> pairedDevices) {
    super(SensorType.BLUETOOTH, date);
    m_deviceInfo = deviceInfo;
    m_pairedDevices = pairedDevices;
  }

  public BluetoothDeviceInfo getDeviceInfo() {
    return m_deviceInfo;
  }

  @Override
  public void initObjectFromMap(Map<String, Object> map) {
    if (map != null) {
      super.initObjectFromMap(map);
      // A device info is created even when the key is missing, so after reading, getDeviceInfo
      // never returns null, even if the written object had none.
      m_deviceInfo = new BluetoothDeviceInfo();
      m_deviceInfo.initObjectFromMap((Map<String, Object>) map.get(DEVICE_INFO_FIELD));

      // Missing paired devices give an empty Vector, not null; the stored value must be an
      // ArrayList of maps, or the cast throws ClassCastException.
      m_pairedDevices = new Vector<>();
      ArrayList<Map<String, Object>> pairedDevices = (ArrayList<Map<String, Object>>) map
          .get(PAIRED_DEVICES_FIELD);
      if (pairedDevices != null) {
        for (int i = 0; i < pairedDevices.size(); i++) {
          BluetoothDeviceInfo deviceInfo = new BluetoothDeviceInfo();
          deviceInfo.initObjectFromMap(pairedDevices.get(i));
          m_pairedDevices.add(deviceInfo);
        }
      }
    }
  }

  @Override
  public Map<String, Object> objectToMap() {
    Map<String, Object> map = super.objectToMap();

    if (m_deviceInfo != null) {
      map.put(DEVICE_INFO_FIELD, m_deviceInfo.objectToMap());
    }

    // A null or empty list writes no key at all, and null entries are skipped, so [a, null, b] is
    // stored as two maps.
    if (m_pairedDevices != null && !m_pairedDevices.isEmpty()) {
      ArrayList<Map<String, Object>> pairedDevicesList = new ArrayList<>(m_pairedDevices.size());

      for (int i = 0; i < m_pairedDevices.size(); i++) {
        BluetoothDeviceInfo deviceInfo = m_pairedDevices.get(i);

        if (deviceInfo != null) {
          pairedDevicesList.add(deviceInfo.objectToMap());
        }

      }
      map.put(PAIRED_DEVICES_FIELD, pairedDevicesList);
    }

    return map;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }

    if (!(o instanceof BluetoothDeviceSensorData)) {
      return false;
    }

    if (!super.equals(o)) {
      return false;
    }

    BluetoothDeviceSensorData that = (BluetoothDeviceSensorData) o;

    if (m_deviceInfo != null ? !m_deviceInfo.equals(that.m_deviceInfo)
        : that.m_deviceInfo != null) {
      return false;
    }

    // Vector.equals compares element by element in order, so the same devices in another order are
    // unequal.
    return m_pairedDevices != null ? m_pairedDevices.equals(that.m_pairedDevices)
        : that.m_pairedDevices == null;

  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + (m_deviceInfo != null ? m_deviceInfo.hashCode() : 0);
    result = 31 * result + (m_pairedDevices != null ? m_pairedDevices.hashCode() : 0);
    return result;
  }
}
