/*
 * Carries one timestamped sample from a sensor, with two times: m_timeStamp and a separate
 * sensorTimestamp. The two-argument constructor sets both to the same value. The object converts
 * to and from a map for IMappable, and orders itself against other ITimedObjects by m_timeStamp.
 * Equality and hashing use only the sensor type and m_timeStamp, so two samples that differ only
 * in sensorTimestamp count as equal.
 */
package com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.common.utils.time.DateFormatType;
import com.intel.wearable.platform.timeiq.common.utils.time.PlacesTimeFormatUtil;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.ITimedObject;
import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.sensors.engine.SensorPlatformMetaData;

import java.util.HashMap;
import java.util.Map;

public class BaseSensorData implements IMappable, ITimedObject {

    /**
     * These strings are the keys that objectToMap writes and initObjectFromMap reads. Renaming one
     * stops maps written under the old key from being read back.
     */
    public static final String TIME_STAMP_FIELD = "m_timeStamp";
    public static final String SENSOR_TYPE_FIELD = "m_sensorType";
    private static final String SENSOR_TIMESTAMP_FIELD = "sensorTimestamp";
    private SensorType m_sensorType;
    private long m_timeStamp;
    /**
     * This can differ from m_timeStamp only when the three-argument constructor or a map sets it.
     */
    private long sensorTimestamp;

    public BaseSensorData() {
    }

    public BaseSensorData(SensorType sensorType, long timeStamp) {
        m_sensorType = sensorType;
        m_timeStamp =  timeStamp;
        this.sensorTimestamp = timeStamp;
    }

    public BaseSensorData(SensorType sensorType, long timeStamp, long sensorTimestamp) {
        m_sensorType = sensorType;
        m_timeStamp =  timeStamp;
        this.sensorTimestamp = sensorTimestamp;
    }

    public long getSensorTimestamp() {
        return sensorTimestamp;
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

    @Override
    public long getTimestamp() {
        return m_timeStamp;
    }

    @Override
    public String toString() {
        return m_sensorType + ", TimeStamp=" + PlacesTimeFormatUtil.convertTimeStampToDateString(m_timeStamp, DateFormatType.TRIMMED);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The check uses instanceof rather than getClass, so a subclass instance can equal a base
        // instance that has the same type and timestamp.
        if (!(o instanceof BaseSensorData)) return false;
        BaseSensorData that = (BaseSensorData) o;
        if (m_timeStamp != that.m_timeStamp) return false;
        return m_sensorType == that.m_sensorType;
    }

    @Override
    public int hashCode() {
        int result = m_sensorType != null ? m_sensorType.hashCode() : 0;
        // Folds the 64-bit timestamp into an int by XOR-ing its high and low halves, the same way
        // Long.hashCode does.
        result = 31 * result + (int) (m_timeStamp ^ (m_timeStamp >>> 32));
        return result;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> mapObj) {
        // A null map leaves every field as it was. The fallbacks passed here are null for the
        // sensor type and 0L for both timestamps.
        if (mapObj != null) {
            m_sensorType = MapConversionUtils.getEnumOrDefault(mapObj, SENSOR_TYPE_FIELD, null, SensorType.class);
            m_timeStamp = MapConversionUtils.getLong(mapObj, TIME_STAMP_FIELD, 0L);
            this.sensorTimestamp = MapConversionUtils.getLong(mapObj, SENSOR_TIMESTAMP_FIELD, 0L);
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<>(4);
        if (m_sensorType != null) {
            map.put(SENSOR_TYPE_FIELD, m_sensorType.name());
        }
        map.put(TIME_STAMP_FIELD, m_timeStamp);
        map.put(SENSOR_TIMESTAMP_FIELD, sensorTimestamp);

        return map;
    }

    @Override
    public int compareTo(ITimedObject other) {
        // Compares only m_timeStamp, ascending. Long.compare avoids the overflow that subtracting
        // two large timestamps could cause.
        return Long.compare(getTimestamp(), other.getTimestamp());
    }
}
