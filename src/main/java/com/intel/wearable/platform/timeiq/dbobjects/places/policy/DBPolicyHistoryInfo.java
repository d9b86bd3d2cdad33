/*
 * Records one switch between policy modes: the mode before it, the mode after it, when it
 * happened, and the sampling interval in force for each sensor type. It converts to and from a
 * string-keyed map on top of the base class's conversion. objectToMap writes the intervals as a
 * nested map keyed by sensor name. initObjectFromMap reads that nested map, or, when it is absent,
 * a pair of parallel key and value lists. Records order by timestamp through compareTo.
 */
package com.intel.wearable.platform.timeiq.dbobjects.places.policy;

import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;
import com.intel.wearable.platform.timeiq.dbobjects.abstracts.ATSOSyncDbObject;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.IPolicyHistoryInfo;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.ITimedObject;
import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Class DBPolicyHistoryInfo.
 */
public class DBPolicyHistoryInfo extends ATSOSyncDbObject implements IPolicyHistoryInfo{


    //////////////////////// constants
    public static final String PREVIOUS_POLICY_FIELD = "m_previousPolicy";
    /**
     * These are the key names used in stored maps; the _keys and _vals variants name the
     * parallel-list layout that initObjectFromMap accepts when the nested interval map is missing.
     */
    public static final String NEW_POLICY_FIELD = "m_newPolicy";
    public static final String TIMESTAMP_FIELD = "m_timeStamp";

    public static final String SENSORS_SAMPLE_INTERVALS_FIELD = "m_sensorsSampleIntervals";
    public static final String SENSORS_SAMPLE_INTERVALS_KEYS_FIELD = SENSORS_SAMPLE_INTERVALS_FIELD + "_keys";
    public static final String SENSORS_SAMPLE_INTERVALS_VALUES_FIELD = SENSORS_SAMPLE_INTERVALS_FIELD + "_vals";

    ///////////////////// fields

    /** The previous policy mode. */
    private PolicyMode m_previousPolicy;

    /** The new policy mode. */
    private PolicyMode m_newPolicy;

    /** The m_time stamp. */
    private long m_timeStamp;

    /** The m_sensors sample intervals map */
    private Map<SensorType, Long> m_sensorsSampleIntervals = new HashMap<SensorType, Long>();


    public DBPolicyHistoryInfo() {
        super();
    }


    /**
     * The fields are copied one by one, but the interval map reference is assigned as is, so the
     * copy and the original share one map and a put on either shows in both.
     */
    public DBPolicyHistoryInfo(final DBPolicyHistoryInfo other) {
        super(other);
        this.m_previousPolicy = other.m_previousPolicy;
        this.m_newPolicy = other.m_newPolicy;
        this.m_timeStamp = other.m_timeStamp;
        this.m_sensorsSampleIntervals = other.m_sensorsSampleIntervals;
    }


    /**
     * Instantiates a new policy history record.
     *
     * @param previousPolicy the previous policy
     * @param newPolicy the new policy
     * @param timeStamp the timestamp
     */
    public DBPolicyHistoryInfo(final PolicyMode previousPolicy, final PolicyMode newPolicy, final long timeStamp) {
        super();
        this.m_previousPolicy = previousPolicy;
        this.m_newPolicy = newPolicy;
        this.m_timeStamp = timeStamp;
    }


    /**
     * get previous policy
     *
     * @return m_previousPolicy
     */
    @Override
    public PolicyMode getPreviousPolicy() {
        return m_previousPolicy;
    }


    /**
     * Sets the previous policy.
     *
     * @param previousPolicy the new previous policy
     */
    public void setPreviousPolicy(final PolicyMode previousPolicy) {
        m_previousPolicy = previousPolicy;
    }


    /**
     * get new policy
     *
     * @return m_newPolicy
     */
    @Override
    public PolicyMode getNewPolicy() {
        return m_newPolicy;
    }


    /**
     * Sets the new policy.
     *
     * @param newPolicy the new new policy
     */
    public void setNewPolicy(final PolicyMode newPolicy) {
        m_newPolicy = newPolicy;
    }

    /**
     * gets m_timeStamp
     *
     * @return m_timeStamp
     */
    @Override
    public long getTimestamp() {
        return m_timeStamp;
    }


    /**
     * Sets the time stamp.
     *
     * @param timeStamp the new time stamp
     */
    public void setTimeStamp(final long timeStamp) {
        m_timeStamp = timeStamp;
    }


    @Override
    public Map<SensorType, Long> getSensorsSampleIntervals() {
        return m_sensorsSampleIntervals;
    }


    /**
     * The given reference is kept without a copy; it must be non-null, or objectToMap throws when
     * it iterates the keys.
     */
    public void setSensorsSampleIntervals(final Map<SensorType, Long> sensorsSampleIntervals) {
        m_sensorsSampleIntervals = sensorsSampleIntervals;
    }



    @SuppressWarnings("unchecked")
    @Override
    public void initObjectFromMap(final Map<String, Object> map) {
        if (map != null) {
            super.initObjectFromMap(map);
            // init self
            m_previousPolicy = MapConversionUtils.getEnumOrDefault(map, PREVIOUS_POLICY_FIELD, null, PolicyMode.class);
            m_newPolicy = MapConversionUtils.getEnumOrDefault(map, NEW_POLICY_FIELD, null, PolicyMode.class);
            // A missing timestamp becomes 0.
            m_timeStamp = MapConversionUtils.getLong(map, TIMESTAMP_FIELD, 0L);

            // A fresh map replaces the old one rather than clearing it, so a map shared through
            // the copy constructor is left untouched by re-reading.
            m_sensorsSampleIntervals = new HashMap<SensorType, Long>();

            // without the map, fall back to parallel lists of keys and values
            Map<String, Object> map1 = (Map<String, Object>) map.get(SENSORS_SAMPLE_INTERVALS_FIELD);
            if (map1 != null) {
                for (String key : map1.keySet()) {
                    // SensorType.valueOf throws on a key that is not a constant name, so one
                    // unknown sensor aborts the read, while entries already added stay.
                    SensorType sensor = SensorType.valueOf(key);
                    // The interval is read as an int and widened to long, so it must fit the int
                    // range; an interval that comes back as the -1 default is dropped rather than
                    // stored.
                    long sampleInterval = MapConversionUtils.getInt(map1, key, -1);

                    if (sensor != null && sampleInterval != -1) {
                        m_sensorsSampleIntervals.put(sensor, sampleInterval);
                    }

                }
            }
            else {
                List<String> sensorsList = (ArrayList<String>) map.get(SENSORS_SAMPLE_INTERVALS_KEYS_FIELD);
                List<Double> sensorsArr = (ArrayList<Double>) map.get(SENSORS_SAMPLE_INTERVALS_VALUES_FIELD);

                if (sensorsList != null && sensorsArr != null) {
                    // The loop runs over the value list, so the key list must be at least as long;
                    // each value arrives as a Double and is truncated to a long, e.g. 60000.0 is
                    // stored as 60000.
                    for (int i = 0; i < sensorsArr.size(); i++) {
                        m_sensorsSampleIntervals.put(SensorType.valueOf(sensorsList.get(i)), sensorsArr.get(i).longValue());
                    }
                }
            }

        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = super.objectToMap();
        // A null policy is left out of the map rather than written as null.
        if (m_previousPolicy != null) {
            map.put(PREVIOUS_POLICY_FIELD, m_previousPolicy.toString());
        }
        if (m_newPolicy != null) {
            map.put(NEW_POLICY_FIELD, m_newPolicy.toString());
        }
        map.put(TIMESTAMP_FIELD, m_timeStamp);

        // Keys are written with name(), the same strings SensorType.valueOf parses on read, so the
        // nested map round-trips through initObjectFromMap.
        Map<String, Object> map1 = new HashMap<>();
        for (SensorType key : m_sensorsSampleIntervals.keySet()) {
            map1.put(key.name(), m_sensorsSampleIntervals.get(key));

        }
        map.put(SENSORS_SAMPLE_INTERVALS_FIELD, map1);

        return map;
    }


    /**
     * compare 2 IPolicyHistoryInfo
     */
    @Override
    public int compareTo(final ITimedObject timedObject) {
        // Records are ordered by timestamp with Long.compare, so an earlier switch sorts first and
        // no subtraction can overflow.
        return Long.compare(getTimestamp(), timedObject.getTimestamp());
    }
}
