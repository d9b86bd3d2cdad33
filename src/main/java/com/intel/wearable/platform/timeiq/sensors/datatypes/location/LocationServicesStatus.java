/*
 * Adds an enabled flag to BaseSensorStatusData and extends the parent's equals, hashCode, toString
 * and map form with it. The flag travels under the key "m_enabled", which is public as
 * ENABLED_FIELD.
 */
package com.intel.wearable.platform.timeiq.sensors.datatypes.location;

import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorStatusData;

import java.util.Map;

/**
 * Status sent by a location sensor when the device's location services are switched on or off.
 */
public class LocationServicesStatus extends BaseSensorStatusData {

    public static final String ENABLED_FIELD = "m_enabled";
    private boolean m_enabled;

    public LocationServicesStatus() {
    }

    public LocationServicesStatus(SensorType sensorType, long timeStamp, boolean enabled) {
        super(sensorType, timeStamp);
        m_enabled = enabled;
    }

    public boolean isEnabled() {
        return m_enabled;
    }

    @Override
    public String toString() {
        return super.toString() + ", enabled=" + m_enabled;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Checks the type first, then the parent's fields, then the flag.
        if (!(o instanceof LocationServicesStatus)) return false;
        if (!super.equals(o)) return false;
        return m_enabled == ((LocationServicesStatus) o).m_enabled;
    }

    @Override
    public int hashCode() {
        // With parent hash h, an enabled status gives 31*h + 1 and a disabled one gives 31*h.
        return 31 * super.hashCode() + (m_enabled ? 1 : 0);
    }

    @Override
    public void initObjectFromMap(Map<String, Object> mapObj) {
        super.initObjectFromMap(mapObj);
        // A missing or null value leaves the flag as it was, which is false on a new object; a
        // non-Boolean value throws ClassCastException.
        if (mapObj != null && mapObj.get(ENABLED_FIELD) != null) {
            m_enabled = (Boolean) mapObj.get(ENABLED_FIELD);
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = super.objectToMap();
        // Always written, so a round trip keeps false as well as true.
        map.put(ENABLED_FIELD, m_enabled);
        return map;
    }
}
