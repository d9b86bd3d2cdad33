/*
 * Records one policy change (its previous and new PolicyMode, its timestamp and per-sensor sample
 * intervals) and converts it to and from a string-keyed map for storage. objectToMap writes the
 * intervals as one nested map keyed by sensor name. initObjectFromMap reads that nested form, or,
 * when it is absent, the parallel key and value lists that PolicyHistoryInfo writes.
 * PolicyHistoryInfo fills instances through the setters, and compareTo orders records by
 * timestamp.
 */
package com.intel.wearable.platform.timeiq.sensors.resourcemanager.policy;

import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;
import com.intel.wearable.platform.timeiq.dbobjects.abstracts.ATSOBaseDBObject;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.IPolicyHistoryInfo;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.ITimedObject;
import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.dbobjects.places.policy.PolicyMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class DBPolicyHistoryInfoClient extends ATSOBaseDBObject implements IPolicyHistoryInfo {
    /**
     * Kept in milliseconds, and objectToMap writes only this millisecond value.
     */
    protected long m_modificationTimeInMillis;
    private Map<SensorType, Long> m_sensorsSampleIntervals;
    protected String m_userId;
    private PolicyMode m_previousPolicy;
    private PolicyMode m_newPolicy;
    private long m_timeStamp;

    /**
     * Leaves every field unset, including the intervals map, so initObjectFromMap or
     * setSensorsSampleIntervals must run before objectToMap iterates that map.
     */
    public DBPolicyHistoryInfoClient(){}

    public DBPolicyHistoryInfoClient(PolicyMode previousPolicy, PolicyMode newPolicy,long timeStamp) {
        this.m_previousPolicy = previousPolicy;
        this.m_newPolicy = newPolicy;
        this.m_timeStamp = timeStamp;
    }

    @Override
    public PolicyMode getPreviousPolicy() {
        return m_previousPolicy;
    }

    @Override
    public PolicyMode getNewPolicy() {
        return m_newPolicy;
    }

    @Override
    public Map<SensorType, Long> getSensorsSampleIntervals() {
        return m_sensorsSampleIntervals;
    }

    @Override
    public long getTimestamp() {
        return m_timeStamp;
    }

    @Override
    public int compareTo(ITimedObject timedObj) {
        // Ascending by timestamp: a record at 100 compared with one at 200 gives a negative
        // result.
        return Long.compare(this.getTimestamp(), timedObj.getTimestamp());
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        if (map == null)
            return;
        super.initObjectFromMap(map);

        m_userId = (String) map.get("userId");

        // A positive nanosecond value wins and is converted, e.g. 5,000,000,000 ns becomes 5,000
        // ms. Otherwise the millisecond field is used, or the current time when that is also
        // missing.
        long modificationTimeInNano = MapConversionUtils.getLong(map, "modificationTimeInNano", -1L);
        if (modificationTimeInNano > 0) {
            m_modificationTimeInMillis = TimeUnit.NANOSECONDS.toMillis(modificationTimeInNano);
        } else {
            m_modificationTimeInMillis = MapConversionUtils.getLong(map, "modificationTimeInMillis", System.currentTimeMillis());
        }

        // A missing policy stays null, matching objectToMap, which omits null policies.
        m_previousPolicy = MapConversionUtils.getEnumOrDefault(map, "m_previousPolicy" , null, PolicyMode.class);
        m_newPolicy = MapConversionUtils.getEnumOrDefault(map, "m_newPolicy" , null, PolicyMode.class);
        m_timeStamp = MapConversionUtils.getLong(map, "m_timeStamp" , 0L);

        // NOTE: Must convert map<String,Long> back to map <Sensor , Long>
        m_sensorsSampleIntervals = new HashMap<>();
        // Nested form written by objectToMap, keyed by SensorType name.
        Map<String, Object> tempMap = (Map<String, Object>) map.get("m_sensorsSampleIntervals");
        if(tempMap != null) {
            for (String key : tempMap.keySet()) {
                SensorType sensor = SensorType.valueOf(key);
                // An entry whose value reads as -1, whether missing or stored as -1, is not added.
                long conv_long = MapConversionUtils.getLong(tempMap, key, -1L);
                if (sensor != null && conv_long != -1L) {
                    m_sensorsSampleIntervals.put(SensorType.valueOf(key), conv_long);
                }
            }
        }
        else
        {
            // Fallback layout of two lists paired by index, with values arriving as Double and
            // truncated by longValue. The loop runs over the values list, so the keys list needs
            // at least as many entries.
            ArrayList<String> keys = (ArrayList<String>) map.get("m_sensorsSampleIntervals_keys");
            ArrayList<Double> vals = (ArrayList<Double>) map.get("m_sensorsSampleIntervals_vals");
            if (keys != null && vals != null) {
                for (int i = 0; i < vals.size(); i++) {
                    m_sensorsSampleIntervals.put(SensorType.valueOf(keys.get(i)), vals.get(i).longValue());
                }
            }
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = super.objectToMap();

        map.put("userId", m_userId);
        // The nanosecond field is never written, so reading this map back takes the millisecond
        // branch.
        map.put("modificationTimeInMillis", m_modificationTimeInMillis);

        if (m_previousPolicy != null)
            map.put("m_previousPolicy" , m_previousPolicy.toString());
        if (m_newPolicy != null)
            map.put("m_newPolicy" , m_newPolicy.toString());

        map.put("m_timeStamp" , m_timeStamp);

        // Sensor intervals are stored keyed by the sensor name
        Map<String, Long> tempMap = new HashMap<>();
        // Keys are stored by name() so that SensorType.valueOf can restore them in
        // initObjectFromMap.
        for (SensorType type : m_sensorsSampleIntervals.keySet()) {
            tempMap.put(type.name() , m_sensorsSampleIntervals.get(type));
        }
        map.put("m_sensorsSampleIntervals" , tempMap);

        return map;
    }

    public void setNewPolicy(PolicyMode newPolicy) {
        this.m_newPolicy = newPolicy;
    }

    public void setPreviousPolicy(PolicyMode previousPolicy) {
        this.m_previousPolicy = previousPolicy;
    }

    /**
     * Keeps the given map itself. convertPolicyHistoryToDBPolicyHistoryClient passes its own map
     * here, so both objects share it.
     */
    public void setSensorsSampleIntervals(Map<SensorType, Long> sensorsSampleIntervals) {
        this.m_sensorsSampleIntervals = sensorsSampleIntervals;
    }

    public void setTimeStamp(long timeStamp) {
        this.m_timeStamp = timeStamp;
    }

    /**
     * Expects milliseconds, the unit objectToMap writes.
     */
    public void setModificationTimeStamp(long timeStamp) {
        this.m_modificationTimeInMillis = timeStamp;
    }

    public void setUserId(String userId) {this.m_userId = userId;}
}
