/*
 * Records one change to a reminder trigger's time as an audit entry and converts it to and from a
 * string-keyed map. The constructor fills all seven fields. objectToMap writes each field under a
 * fixed key, storing the two enums by name and the times as boxed longs. initObjectFromMap reads
 * the same keys back into an existing instance.
 */
package com.intel.wearable.platform.timeiq.sinc.audit;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.common.time.TimeRangeType;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;

import java.util.HashMap;
import java.util.Map;

public class DynamicTriggerAudit implements IMappable {
    DynamicTriggerAuditType mDynamicTriggerAuditType;
    String mReminderId;
    String mTriggerId;
    /**
     * Times are boxed, so each may be null, and null values are put into the map as they are.
     */
    Long mOldTriggerTime;
    Long mNewTriggerTime;
    Long mTriggerBaseTime;
    TimeRangeType mTimeRangeType;

    /**
     * Map keys repeat the field names; changing a key string stops initObjectFromMap from finding
     * entries in maps written with the old key.
     */
    private static final String TYPE_FIELD = "mDynamicTriggerAuditType";
    private static final String REMINDER_ID_FIELD = "mReminderId";
    private static final String TRIGGER_ID_FIELD = "mTriggerId";
    private static final String OLD_TRIGGER_TIME_FIELD = "mOldTriggerTime";
    private static final String NEW_TRIGGER_TIME_FIELD = "mNewTriggerTime";
    private static final String BASE_TRIGGER_TIME_FIELD = "mTriggerBaseTime";
    private static final String TRIGGER_TIME_RANGE_FIELD = "mTimeRangeType";

    public DynamicTriggerAudit(DynamicTriggerAuditType dynamicTriggerAuditType, String reminderId, String triggerId, Long oldTriggerTime, Long newTriggerTime, Long triggerBaseTime, TimeRangeType timeRangeType){
        mDynamicTriggerAuditType = dynamicTriggerAuditType;
        mReminderId = reminderId;
        mTriggerId = triggerId;
        mOldTriggerTime = oldTriggerTime;
        mNewTriggerTime = newTriggerTime;
        mTriggerBaseTime = triggerBaseTime;
        mTimeRangeType = timeRangeType;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        // A null map leaves every field as it was.
        if (map != null) {
            // Enum entries go through MapConversionUtils.getEnum because objectToMap writes them
            // as name strings, not as enum values.
            mDynamicTriggerAuditType = MapConversionUtils.getEnum(map, TYPE_FIELD, DynamicTriggerAuditType.class);
            mReminderId = (String) map.get(REMINDER_ID_FIELD);
            mTriggerId = (String) map.get(TRIGGER_ID_FIELD);
            mOldTriggerTime = MapConversionUtils.getLong(map, OLD_TRIGGER_TIME_FIELD);
            mNewTriggerTime = MapConversionUtils.getLong(map, NEW_TRIGGER_TIME_FIELD);
            mTriggerBaseTime = MapConversionUtils.getLong(map, BASE_TRIGGER_TIME_FIELD);
            mTimeRangeType = MapConversionUtils.getEnum(map, TRIGGER_TIME_RANGE_FIELD, TimeRangeType.class);
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        // The audit type and the time range must both be set before this call, since name() is
        // invoked on each; the other five values may be null.
        map.put(TYPE_FIELD, mDynamicTriggerAuditType.name());
        map.put(REMINDER_ID_FIELD, mReminderId);
        map.put(TRIGGER_ID_FIELD, mTriggerId);
        map.put(OLD_TRIGGER_TIME_FIELD, mOldTriggerTime);
        map.put(NEW_TRIGGER_TIME_FIELD, mNewTriggerTime);
        map.put(BASE_TRIGGER_TIME_FIELD, mTriggerBaseTime);
        map.put(TRIGGER_TIME_RANGE_FIELD, mTimeRangeType.name());
        return map;
    }

    @Override
    public String toString() {
        return "DynamicTriggerAudit{" +
                "mDynamicTriggerAuditType=" + mDynamicTriggerAuditType +
                ", mReminderId='" + mReminderId + '\'' +
                ", mTriggerId='" + mTriggerId + '\'' +
                ", mOldTriggerTime=" + mOldTriggerTime +
                ", mNewTriggerTime=" + mNewTriggerTime +
                ", mTriggerBaseTime=" + mTriggerBaseTime +
                ", mTimeRangeType=" + mTimeRangeType +
                '}';
    }
}
