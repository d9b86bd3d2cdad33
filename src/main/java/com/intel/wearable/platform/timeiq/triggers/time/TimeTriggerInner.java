/*
 * Holds one time-based trigger record: either an absolute trigger time or, for before-leave
 * triggers, a place and a before-leave time. It also keeps an exact flag, a time range, a range
 * type, a baseline time and an alarm ID. Records are built from a public TimeTrigger, restored
 * from a map, written back to a map under the same keys, and turned back into a TimeTrigger by
 * createTrigger. The storage scans read its trigger time, type and before-leave time to find due
 * and overdue records, and the manager uses its alarm ID and exact flag to schedule alarms.
 */
package com.intel.wearable.platform.timeiq.triggers.time;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;
import com.intel.wearable.platform.timeiq.api.triggers.TriggerBuildException;
import com.intel.wearable.platform.timeiq.api.triggers.TriggerType;
import com.intel.wearable.platform.timeiq.api.triggers.time.TimeTrigger;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.time.TimeRange;
import com.intel.wearable.platform.timeiq.common.time.TimeRangeType;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.common.utils.uuid.UUIDGenerator;
import com.intel.wearable.platform.timeiq.triggers.BaseTriggerInner;

import java.util.Map;

public class TimeTriggerInner extends BaseTriggerInner {

    /**
     * Map keys shared by objectToMap and initObjectFromMap; changing one stops previously stored
     * maps from being read back into that field.
     */
    private static final String ALARM_ID_FIELD = "alarmID";
    private static final String IS_EXACT_FIELD = "isExact";
    private static final String TIME_TO_TRIGGER_FIELD = "timeToTrigger";
    private static final String TIME_RANGE_FIELD = "timeRange";
    private static final String TIME_RANGE_TYPE_FIELD = "timeRangeType";
    private static final String PLACE_ID_FIELD = "placeId";
    private static final String BEFORE_LEAVE_TIME_FIELD = "beforeLeaveTime";
    private static final String BASE_LINE_TIME_FIELD = "baseLineTime";

    /**
     * Key under which the manager sets and cancels this record's alarm; it is written to and read
     * from the map, so a restored record can still cancel the same alarm.
     */
    private String alarmID;

    private boolean isExact = false;

    private TimeRange timeRange;

    private TimeRangeType timeRangeType;

    /**
     * A null value keeps the record out of the due scan, and only BEFORE_LEAVE_TO records with
     * null here are checked for being overdue.
     */
    private Long timeToTrigger;

    private PlaceID placeId;

    /**
     * Instant that both the end-of-day overdue alarm and the overdue check are based on, for
     * before-leave records.
     */
    private Long beforeLeaveTime;

    /**
     * Used in createTrigger as the range-type baseline when there is no trigger time.
     */
    private Long baseLineTime;


    /**
     * Copies the given trigger's fields and creates a new alarm ID, so two records built from the
     * same trigger differ in alarm ID and are not equal.
     */
    public TimeTriggerInner(final TimeTrigger timeTrigger, final ITSOTimeUtil timeUtil) {
        super(timeTrigger, timeUtil);
        timeToTrigger = timeTrigger.getTriggerTime();
        isExact = timeTrigger.isExact();
        timeRange = timeTrigger.getTimeRange();
        timeRangeType = timeTrigger.getTimeRangeType();
        alarmID = "TimeTriggerAlarm:" + UUIDGenerator.getNewId();
        baseLineTime = timeTrigger.getBaseLineTime();
        placeId = timeTrigger.getPlaceId();
        beforeLeaveTime = timeTrigger.getBeforeLeaveTime();
    }

    /**
     * Takes the time utility registered in the class factory.
     */
    public TimeTriggerInner(final TimeTrigger timeTrigger) {
        this(timeTrigger, ClassFactory.getInstance().resolve(ITSOTimeUtil.class));
    }

    /**
     * Leaves every field at its default (null trigger time, not exact) so initObjectFromMap can
     * fill them.
     */
    public TimeTriggerInner() {
    }


    public String getAlarmId() {
        return alarmID;
    }

    public boolean isExact() {
        return isExact;
    }

    public Long getTriggerTime() {
        return timeToTrigger;
    }

    public TimeRangeType getTimeRangeType() {
        return timeRangeType;
    }

    public void setTimeRangeType(final TimeRangeType timeRangeType) {
        this.timeRangeType = timeRangeType;
    }

    /**
     * Takes a primitive, so this setter cannot set the trigger time back to null.
     */
    public void setTimeToTrigger(long timeToTrigger) {
        this.timeToTrigger = timeToTrigger;
    }

    public void setAlarmID(String alarmID) {
        this.alarmID = alarmID;
    }

    public void setExact(boolean exact) {
        isExact = exact;
    }

    public TimeRange getTimeRange() {
        return timeRange;
    }

    public void setTimeRange(TimeRange timeRange) {
        this.timeRange = timeRange;
    }

    public Long getBaseLineTime() {
        return baseLineTime;
    }

    public PlaceID getPlaceId() {
        return placeId;
    }

    public Long getBeforeLeaveTime() {
        return beforeLeaveTime;
    }


    /**
     * Two records are equal only if the base fields and every field here match, the alarm ID
     * included, so records with the same schedule but different alarm IDs are distinct.
     */
    @SuppressWarnings({"SimplifiableIfStatement", "RedundantIfStatement"})
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        TimeTriggerInner that = (TimeTriggerInner) o;

        if (isExact != that.isExact) return false;
        if (timeToTrigger != null ? !timeToTrigger.equals(that.timeToTrigger) : that.timeToTrigger != null)
            return false;
        if (alarmID != null ? !alarmID.equals(that.alarmID) : that.alarmID != null) return false;
        if (timeRange != null ? !timeRange.equals(that.timeRange) : that.timeRange != null)
            return false;
        if (placeId != null ? !placeId.equals(that.placeId) : that.placeId != null) return false;
        if (beforeLeaveTime != null ? !beforeLeaveTime.equals(that.beforeLeaveTime) : that.beforeLeaveTime != null) {
            return false;
        }
        if (timeRangeType != that.timeRangeType) return false;
        return !(baseLineTime != null ? !baseLineTime.equals(that.baseLineTime) : that.baseLineTime != null);

    }

    /**
     * Hashes the same fields that equals compares, so equal records produce equal hash codes.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (timeToTrigger != null ? timeToTrigger.hashCode() : 0);
        result = 31 * result + (isExact ? 1 : 0);
        result = 31 * result + (alarmID != null ? alarmID.hashCode() : 0);
        result = 31 * result + (timeRange != null ? timeRange.hashCode() : 0);
        result = 31 * result + (timeRangeType != null ? timeRangeType.hashCode() : 0);
        result = 31 * result + (baseLineTime != null ? baseLineTime.hashCode() : 0);
        result = 31 * result + (placeId != null ? placeId.hashCode() : 0);
        result = 31 * result + (beforeLeaveTime != null ? beforeLeaveTime.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("TimeTriggerInner{");
        sb.append(super.toString());
        sb.append("timeToTrigger=").append(timeToTrigger);
        sb.append("placeId=").append(placeId);
        sb.append("alarmID=").append(alarmID);
        sb.append("beforeLeaveTime=").append(beforeLeaveTime);
        sb.append(", timeRange=").append(timeRange);
        sb.append(", timeRangeType=").append(timeRangeType);
        sb.append(", isExact=").append(isExact);
        sb.append(", baseLineTime=").append(baseLineTime);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Does nothing for a null map. A missing numeric or nested key leaves the current value in
     * place, a missing isExact key resets the flag to false, and a missing alarmID key sets the ID
     * to null. Numbers are read through Number, so a stored Integer or Double is accepted and
     * converted to long; for example, 1.7E12 becomes 1700000000000.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void initObjectFromMap(final Map<String, Object> objectAsMap) {
        if (objectAsMap != null) {
            super.initObjectFromMap(objectAsMap);
            Number timeNumber = (Number) objectAsMap.get(TIME_TO_TRIGGER_FIELD);
            if (timeNumber != null) {
                timeToTrigger = timeNumber.longValue();
            }
            if (objectAsMap.containsKey(IS_EXACT_FIELD)) {
                isExact = (Boolean) objectAsMap.get(IS_EXACT_FIELD);
            } else {
                isExact = false;
            }
            alarmID = (String) objectAsMap.get(ALARM_ID_FIELD);
            final Map<String, Object> placeIdMap = (Map<String, Object>) objectAsMap.get(PLACE_ID_FIELD);
            if (placeIdMap != null) {
                placeId = new PlaceID();
                placeId.initObjectFromMap(placeIdMap);
            }

            Number beforeLeaveNumber = (Number) objectAsMap.get(BEFORE_LEAVE_TIME_FIELD);
            if (beforeLeaveNumber != null) {
                beforeLeaveTime = beforeLeaveNumber.longValue();
            }
            final Map<String, Object> timeRangeMap = (Map<String, Object>) objectAsMap.get(TIME_RANGE_FIELD);
            if (timeRangeMap != null) {
                // The zero bounds are only a starting point; the next line replaces them with the
                // map's contents.
                timeRange = new TimeRange(0, 0);
                timeRange.initObjectFromMap(timeRangeMap);
            }
            String timeRangeTypeString = (String) objectAsMap.get(TIME_RANGE_TYPE_FIELD);
            if (timeRangeTypeString != null) {
                // valueOf throws IllegalArgumentException if the stored name matches no
                // TimeRangeType constant.
                timeRangeType = TimeRangeType.valueOf(timeRangeTypeString);
            }
            Number baseLineNumber = (Number) objectAsMap.get(BASE_LINE_TIME_FIELD);
            if (baseLineNumber != null) {
                baseLineTime = baseLineNumber.longValue();
            }
        }
    }

    /**
     * Writes only the non-null fields, plus isExact, which is always written. The keys match those
     * read by initObjectFromMap, so a record survives the round trip.
     */
    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> objMap = super.objectToMap();
        if (timeToTrigger != null) {
            objMap.put(TIME_TO_TRIGGER_FIELD, timeToTrigger);
        }
        objMap.put(IS_EXACT_FIELD, isExact);
        if (alarmID != null) {
            objMap.put(ALARM_ID_FIELD, alarmID);
        }
        if (placeId != null) {
            objMap.put(PLACE_ID_FIELD, placeId.objectToMap());
        }
        if (beforeLeaveTime != null) {
            objMap.put(BEFORE_LEAVE_TIME_FIELD, beforeLeaveTime);
        }
        if (timeRange != null) {
            objMap.put(TIME_RANGE_FIELD, timeRange.objectToMap());
        }
        if (timeRangeType != null) {
            objMap.put(TIME_RANGE_TYPE_FIELD, timeRangeType.name());
        }
        if (baseLineTime != null) {
            objMap.put(BASE_LINE_TIME_FIELD, baseLineTime);
        }
        return objMap;
    }


    /**
     * Rebuilds a public trigger. BEFORE_LEAVE_TO records use the place-based builder even when the
     * trigger time is null, other records with a trigger time use the time builder, and the rest
     * are built from their type alone. If the builder rejects the data, the stack trace is printed
     * and null is returned.
     */
    @Override
    public ITrigger createTrigger() {
        TimeTrigger.TimeTriggerBuilder timeTriggerBuilder;
        Long triggerTime = this.getTriggerTime();
        if (this.getType() == TriggerType.BEFORE_LEAVE_TO) {
            timeTriggerBuilder = new TimeTrigger.TimeTriggerBuilder(triggerTime, this.getPlaceId());
            Long beforeLeaveTime = this.getBeforeLeaveTime();
            if (beforeLeaveTime != null) {
                timeTriggerBuilder.setBeforeLeaveTime(beforeLeaveTime);
            }
        } else if (triggerTime != null) {
            timeTriggerBuilder = new TimeTrigger.TimeTriggerBuilder(triggerTime.longValue());
        } else {
            timeTriggerBuilder = new TimeTrigger.TimeTriggerBuilder(this.getType());
        }
        setBaseData(timeTriggerBuilder);
        timeTriggerBuilder.isExact(this.isExact());
        timeTriggerBuilder.setTriggerType(this.getType());
        TimeRange timeRange = this.getTimeRange();
        if (timeRange != null) {
            timeTriggerBuilder.setTimeRange(timeRange);
        }
        TimeRangeType timeRangeType = this.getTimeRangeType();
        if (timeRangeType != null) {
            // The range-type baseline is the trigger time, else the stored baseline, else the
            // current clock; for example, a null trigger time with a baseline of 5000 gives 5000.
            long baseline = (triggerTime != null) ? triggerTime : (baseLineTime != null ? baseLineTime : System.currentTimeMillis());
            timeTriggerBuilder.setTimeRangeType(baseline, timeRangeType);
        }

        ITrigger trigger = null;
        try {
            trigger = timeTriggerBuilder.build();
        } catch (TriggerBuildException e) {
            e.printStackTrace();
        }
        return trigger;
    }


}
