/*
 * Records a status event for one sensor type at one time, and converts to and from a map for
 * IMappable. Equality and hashing use the sensor type and timestamp. When read from a map, the
 * timestamp is accepted as either a Double or a Long.
 */
package com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.common.utils.time.DateFormatType;
import com.intel.wearable.platform.timeiq.common.utils.time.PlacesTimeFormatUtil;
import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.sensors.engine.SensorPlatformMetaData;

import java.util.HashMap;
import java.util.Map;

public class BaseSensorStatusData implements IMappable {

    public static final String TIME_STAMP_FIELD = "m_timeStamp";
    public static final String SENSOR_TYPE_FIELD = "m_sensorType";
    private SensorType m_sensorType;
    private long m_timeStamp;

    public BaseSensorStatusData() {
    }
    public BaseSensorStatusData(SensorType sensorType, long timeStamp) {
        m_sensorType = sensorType;
        m_timeStamp =  timeStamp;
    }
    /**
     * Always returns null at this level.
     */
    public SensorPlatformMetaData getSensorInfo() {
        return null;
    }
    public SensorType getSensorType() {
        return m_sensorType;
    }
    public long getTimeStamp() {
        return m_timeStamp;
    }
    @Override
    public String toString() {
        return m_sensorType + ", TimeStamp=" + PlacesTimeFormatUtil.convertTimeStampToDateString(m_timeStamp, DateFormatType.TRIMMED);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BaseSensorStatusData)) return false;
        BaseSensorStatusData that = (BaseSensorStatusData) o;
        if (m_timeStamp != that.m_timeStamp) return false;
        return m_sensorType == that.m_sensorType;
    }

    @Override
    public int hashCode() {
        int result = m_sensorType != null ? m_sensorType.hashCode() : 0;
        result = 31 * result + (int) (m_timeStamp ^ (m_timeStamp >>> 32));
        return result;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> mapObj) {
        if (mapObj != null) {
            // The sensor-type key is required. If it is absent, valueOf gets null and throws
            // NullPointerException; an unrecognised name throws IllegalArgumentException.
            m_sensorType = SensorType.valueOf((String) mapObj.get(SENSOR_TYPE_FIELD));
            // A Double is truncated, so 1.5E12 becomes 1500000000000. A value of any other type,
            // such as Integer, or a missing key, leaves m_timeStamp unchanged.
            if (mapObj.get(TIME_STAMP_FIELD) instanceof Double)
                m_timeStamp = ((Double) mapObj.get(TIME_STAMP_FIELD)).longValue();
            else if (mapObj.get(TIME_STAMP_FIELD) instanceof Long)
                m_timeStamp = ((Long) mapObj.get(TIME_STAMP_FIELD));
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        if (m_sensorType != null)
            map.put(SENSOR_TYPE_FIELD, m_sensorType.toString());
        map.put(TIME_STAMP_FIELD, m_timeStamp);
        return map;
    }
}
