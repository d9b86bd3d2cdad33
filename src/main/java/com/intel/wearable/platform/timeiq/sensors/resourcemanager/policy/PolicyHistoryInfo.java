/*
 * Syncable record of a policy change, built from a DBPolicyHistoryInfo, from a user id and an
 * SDKPolicy, or from a stored map. It stores per-sensor sample intervals as two index-paired
 * lists, the same layout DBPolicyHistoryInfoClient accepts as its fallback.
 * convertPolicyHistoryToDBPolicyHistoryClient copies the fields into that client form. equals and
 * hashCode cover only the two policies, the timestamp and the intervals, not the inherited id,
 * user or modification time, and compareTo orders records by timestamp.
 */
package com.intel.wearable.platform.timeiq.sensors.resourcemanager.policy;

import com.intel.wearable.platform.timeiq.common.utils.time.DateFormatType;
import com.intel.wearable.platform.timeiq.common.utils.time.PlacesTimeFormatUtil;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;
import com.intel.wearable.platform.timeiq.dbobjects.abstracts.ATSOSyncDbObject;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.IPolicyHistoryInfo;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.ITimedObject;
import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.dbobjects.places.policy.DBPolicyHistoryInfo;
import com.intel.wearable.platform.timeiq.dbobjects.places.policy.PolicyMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PolicyHistoryInfo extends ATSOSyncDbObject implements IPolicyHistoryInfo, ITimedObject {
    /**
     * Element i of the keys list names the sensor whose interval is element i of the values list.
     */
    public static final String SENSORS_SAMPLE_INTERVALS_KEYS_FIELD = "m_sensorsSampleIntervals_keys";
    public static final String SENSORS_SAMPLE_INTERVALS_VALUES_FIELD = "m_sensorsSampleIntervals_vals";
    public static final String TIMESTAMP_FIELD = "m_timeStamp";
    public static final String NEW_POLICY_FIELD = "m_newPolicy";
    public static final String PREVIOUS_POLICY_FIELD = "m_previousPolicy";

    private PolicyMode m_previousPolicy;
    private PolicyMode m_newPolicy;
    /**
     * Starts empty so the SDKPolicy constructor can fill it. The other constructors and
     * initObjectFromMap replace it.
     */
    private Map<SensorType, Long> m_sensorsSampleIntervals = new HashMap<>();
    private long m_timeStamp;

    public PolicyHistoryInfo(){

    }

    /**
     * Copies every field from the stored form, including the inherited object id, modification
     * time and user id. The intervals map is whatever the source's getter returns.
     */
    public PolicyHistoryInfo(DBPolicyHistoryInfo historyInfo) {
        this.m_previousPolicy = historyInfo.getPreviousPolicy();
        this.m_newPolicy = historyInfo.getNewPolicy();
        this.m_timeStamp = historyInfo.getTimestamp();
        this.objectId = historyInfo.getObjectId();
        this.m_sensorsSampleIntervals = historyInfo.getSensorsSampleIntervals();
        this.modificationTimeInMillis = historyInfo.getModificationTimeStamp();
        this.userId = historyInfo.getUserId();
    }

    public PolicyHistoryInfo(String userId, PolicyMode previousPolicy, SDKPolicy newSDKPolicy, long timeStamp) {
        this.m_previousPolicy = previousPolicy;
        // newSDKPolicy must not be null.
        this.m_newPolicy = newSDKPolicy.getPolicyMode();
        this.m_timeStamp = timeStamp;

        Map<SensorType, SingleSensorPolicy> sensorPoliciesMap = newSDKPolicy.getAllSensorPolicies();
        // Running sensors keep their configured interval and stopped ones get -1. For a STATIC
        // policy, FUSED maps to 86,400,000, BATTERY to 0, and WIFI and GPS to -1.
        for(SensorType sensorType : sensorPoliciesMap.keySet()) {
            if(sensorPoliciesMap.get(sensorType).isRunning())
                m_sensorsSampleIntervals.put(sensorType, sensorPoliciesMap.get(sensorType).getSampleInterval());
            else
                m_sensorsSampleIntervals.put(sensorType,-1L);
        }

        this.userId = userId;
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
    public long getTimestamp() {
        return m_timeStamp;
    }

    @Override
    public Map<SensorType,Long> getSensorsSampleIntervals() {
        return m_sensorsSampleIntervals;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PolicyHistoryInfo that = (PolicyHistoryInfo) o;

        // The policies are enums, so an identity comparison is enough.
        if (m_timeStamp != that.m_timeStamp) return false;
        if (m_newPolicy != that.m_newPolicy) return false;
        if (m_previousPolicy != that.m_previousPolicy) return false;
        return m_sensorsSampleIntervals != null ? m_sensorsSampleIntervals.equals(that.m_sensorsSampleIntervals) : that.m_sensorsSampleIntervals == null;

    }

    @Override
    public int hashCode() {
        int result = m_previousPolicy != null ? m_previousPolicy.hashCode() : 0;
        result = 31 * result + (m_newPolicy != null ? m_newPolicy.hashCode() : 0);
        // Folds the 64-bit timestamp into an int the same way Long.hashCode does.
        result = 31 * result + (int) (m_timeStamp ^ (m_timeStamp >>> 32));
        result = 31 * result + (m_sensorsSampleIntervals != null ? m_sensorsSampleIntervals.hashCode() : 0);
        return result;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        if (map == null)
            return;
        super.initObjectFromMap(map);

        m_previousPolicy =  MapConversionUtils.getEnum(map, PREVIOUS_POLICY_FIELD , PolicyMode.class);
        m_newPolicy = MapConversionUtils.getEnum(map, NEW_POLICY_FIELD , PolicyMode.class);
        m_timeStamp = MapConversionUtils.getLong(map, TIMESTAMP_FIELD);

        m_sensorsSampleIntervals = new HashMap<>();
        List<String> sensorsKeys = (List<String>) map.get(SENSORS_SAMPLE_INTERVALS_KEYS_FIELD);
        List<Double> sensorsVals = (List<Double>) map.get(SENSORS_SAMPLE_INTERVALS_VALUES_FIELD);
        // Both lists must be present. The loop runs over the values list, so each value needs a
        // matching key, and each value is cast to Double and truncated by longValue.
        for (int i = 0 ; i < sensorsVals.size() ; i++) {
            m_sensorsSampleIntervals.put(SensorType.valueOf(sensorsKeys.get(i)), sensorsVals.get(i).longValue() );
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = super.objectToMap();

        if (m_previousPolicy != null)
            map.put(PREVIOUS_POLICY_FIELD , m_previousPolicy.toString());
        if (m_newPolicy != null)
            map.put(NEW_POLICY_FIELD , m_newPolicy.toString());

        // Same key as TIMESTAMP_FIELD.
        map.put("m_timeStamp" , m_timeStamp);

            /* Put the Sensors Sample Intervals in the map. */
        List<String> sensorsKeys = new ArrayList<>();
        List<Long> sensorsVals = new ArrayList<>();
        // Keys and values are appended in one pass, which keeps the lists index-paired, and the
        // values go in as Long.
        for(SensorType key : m_sensorsSampleIntervals.keySet()) {
            sensorsKeys.add(key.toString());
            sensorsVals.add(m_sensorsSampleIntervals.get(key));
        }
        map.put(SENSORS_SAMPLE_INTERVALS_KEYS_FIELD, sensorsKeys);
        map.put(SENSORS_SAMPLE_INTERVALS_VALUES_FIELD, sensorsVals);

        return map;
    }



    /**
     * The returned client shares this object's intervals map, so changes made through either
     * object show in both.
     */
    public DBPolicyHistoryInfoClient convertPolicyHistoryToDBPolicyHistoryClient() {
        DBPolicyHistoryInfoClient policyHistoryInfoClient = new DBPolicyHistoryInfoClient();
        policyHistoryInfoClient.setObjectId(this.objectId);
        policyHistoryInfoClient.setNewPolicy(this.m_newPolicy);
        policyHistoryInfoClient.setPreviousPolicy(this.m_previousPolicy);
        policyHistoryInfoClient.setSensorsSampleIntervals(this.m_sensorsSampleIntervals);
        policyHistoryInfoClient.setTimeStamp(this.m_timeStamp);
        policyHistoryInfoClient.setModificationTimeStamp(this.modificationTimeInMillis);
        policyHistoryInfoClient.setUserId(this.userId);

        return policyHistoryInfoClient;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PolicyHistoryInfo{");
        // The timestamp is shown as a trimmed date string, not as raw milliseconds.
        sb.append(", m_timeStamp=").append(PlacesTimeFormatUtil.convertTimeStampToDateString(this.m_timeStamp, DateFormatType.TRIMMED));
        sb.append(", m_newPolicy=").append(this.m_newPolicy);
        sb.append(", m_previousPolicy=").append(this.m_previousPolicy);
        sb.append(", m_sensorsSampleIntervals=").append(this.m_sensorsSampleIntervals);
        sb.append('}');
        return sb.toString();
    }


    @Override
    public int compareTo(ITimedObject timedObj) {
        // Ascending by timestamp, the same ordering as the client class.
        return Long.compare(this.getTimestamp(), timedObj.getTimestamp());
    }

}
