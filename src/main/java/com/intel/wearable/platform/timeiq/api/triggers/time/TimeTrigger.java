/*
 * Builds and holds a time-based trigger whose kind is a TriggerType, such as exact time, later
 * today, when free, or before leaving to a place. TimeTriggerBuilder constructors pick the kind
 * and derive the trigger time or time range from a baseline, with TimeTriggerUtil computing
 * later-today times and ranges for a TimeRangeType. build passes every field to the protected
 * constructor, which only checks that a BEFORE_LEAVE_TO trigger has a place. The recurrence
 * methods report the trigger time, falling back on the range, and objectToMap and
 * initObjectFromMap write and read the same keys.
 */
package com.intel.wearable.platform.timeiq.api.triggers.time;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.triggers.BaseTrigger;
import com.intel.wearable.platform.timeiq.api.triggers.TriggerBuildException;
import com.intel.wearable.platform.timeiq.api.triggers.TriggerBuildExceptionType;
import com.intel.wearable.platform.timeiq.api.triggers.TriggerType;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.time.TimeRange;
import com.intel.wearable.platform.timeiq.common.time.TimeRangeType;
import com.intel.wearable.platform.timeiq.common.time.TimeTriggerUtil;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.recurrence.IRecurrableInstance;
import com.intel.wearable.platform.timeiq.triggers.TriggerStatus;

import java.util.Map;

/**
 * Either triggerTime or timeRange carries the time; getRecurrenceInstanceTime prefers triggerTime,
 * while getRecurrenceInstanceEndTime prefers the range end.
 */
public class TimeTrigger extends BaseTrigger implements IRecurrableInstance {

    /**
     * Null when the trigger is described only by a time range, for example a WHEN_FREE builder on
     * which setTriggerTime was never called.
     */
    private Long triggerTime;
    private boolean isExact;

    //for timerange types
    private TimeRange timeRange;
    private TimeRangeType timeRangeType;
    /**
     * The moment a range type was computed from, as passed to setTimeRangeType; the resulting
     * range is stored separately.
     */
    private Long baseLineTime;
    //used by before-leave-to triggers
    private PlaceID placeId;
    /**
     * For BEFORE_LEAVE_TO builders this starts equal to the arrival time given as eta.
     */
    private Long beforeLeaveTime;


    /**
     * The trigger type comes from the builder, whose constructor fixed it, so the check in the
     * next constructor sees the final type.
     */
    private TimeTrigger(TimeTriggerBuilder builder)throws TriggerBuildException {
        this(builder.getId(),
                builder.getTag(),
                builder.getTriggerTime(),
                builder.isExact(),
                builder.getStatus(),
                builder.getTriggeredTime(),
                builder.getTriggerType(),
                builder.getTimeRange(),
                builder.getTimeRangeType(),
                builder.getBaseLineTime(),
                builder.getDueDate(),
                builder.getPlaceId(),
                builder.getBeforeLeaveTime());

    }

    /**
     * Stores every value as given, without checking that it suits the type. The only rule enforced
     * is that BEFORE_LEAVE_TO needs a place, and it is checked after super so that getTriggerType
     * returns the type just passed.
     */
    protected TimeTrigger(String id, String tag, Long triggerTime, boolean isExact, TriggerStatus status, long triggeredTime, TriggerType type, TimeRange timeRange, TimeRangeType timeRangeType, Long baseLineTime, long dueDate, PlaceID placeId, Long beforeLeaveTime) throws TriggerBuildException {
        super(id, type, tag, status, triggeredTime, dueDate);

        this.timeRange = timeRange;
        this.timeRangeType = timeRangeType;

        this.triggerTime = triggerTime;
        this.isExact = isExact;
        this.baseLineTime = baseLineTime;
        this.placeId=placeId;
        this.beforeLeaveTime=beforeLeaveTime;

        if (TriggerType.BEFORE_LEAVE_TO.equals(getTriggerType()) && this.placeId==null){
            throw new TriggerBuildException(TriggerBuildExceptionType.BeforeLeaveToTriggerMustHavePlace);
        }
    }

    public TimeTrigger() {}

    public Long getTriggerTime() {
        return triggerTime;
    }

    public TimeRange getTimeRange() {
        return timeRange;
    }

    public TimeRangeType getTimeRangeType() {
        return timeRangeType;
    }
    public Long getBaseLineTime() {
        return baseLineTime;
    }

    public boolean isExact() {
        return isExact;
    }

    public PlaceID getPlaceId() {
        return placeId;
    }

    public Long getBeforeLeaveTime() {
        return beforeLeaveTime;
    }

    /**
     * Two triggers are equal only with the same runtime class, equal base state and all seven of
     * their own fields equal, with null matching only null.
     */
    @Override
    public boolean equals(Object o) {
        boolean equals = false;
        if (this == o) {
            equals = true;
        } else if (o != null && getClass() == o.getClass() && super.equals(o)) {
            TimeTrigger that = (TimeTrigger) o;

            equals = isExact == that.isExact;
            equals = equals && (triggerTime != null ? triggerTime.equals(that.triggerTime) : that.triggerTime == null);
            equals = equals && (placeId != null ? placeId.equals(that.placeId) : that.placeId == null);
            equals = equals && (beforeLeaveTime != null ? beforeLeaveTime.equals(that.beforeLeaveTime) : that.beforeLeaveTime == null);
            equals = equals && (timeRange != null ? timeRange.equals(that.timeRange) : that.timeRange == null);
            equals = equals &&  (timeRangeType == that.timeRangeType);
            if (baseLineTime != null) {
                equals = equals && baseLineTime.equals(that.baseLineTime);
            } else {
                equals = equals && that.baseLineTime == null;
            }
        }

        return equals;
    }

    /**
     * Uses the same seven fields as equals, counting isExact as 1 or 0.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (triggerTime != null ? triggerTime.hashCode() : 0);
        result = 31 * result + (placeId != null ? placeId.hashCode() : 0);
        result = 31 * result + (beforeLeaveTime != null ? beforeLeaveTime.hashCode() : 0);
        result = 31 * result + (timeRange != null ? timeRange.hashCode() : 0);
        result = 31 * result + (timeRangeType != null ? timeRangeType.hashCode() : 0);
        result = 31 * result + (isExact ? 1 : 0);
        result = 31 * result + (baseLineTime != null ? baseLineTime.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("TimeTrigger{");
        sb.append(super.toString());
        sb.append("triggerTime=").append(triggerTime);
        sb.append("placeId=").append(placeId);
        sb.append("beforeLeaveTime=").append(beforeLeaveTime);
        sb.append(", timeRange=").append(timeRange);
        sb.append(", timeRangeType=").append(timeRangeType);
        sb.append(", isExact=").append(isExact);
        sb.append(", baseLineTime=").append(baseLineTime);
        sb.append('}');
        return sb.toString();
    }

    /**
     * A null map is ignored. Missing keys leave fields as they were, except isExact, which is
     * unboxed from the map unconditionally and so must be present; objectToMap always writes it.
     * Numbers are read through Number.longValue, so any numeric type in the map, such as Integer
     * or Long, is accepted.
     */
    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        if (map != null){
            super.initObjectFromMap(map);
            final Number triggerTimeNumber = (Number)map.get("triggerTime");
            if (triggerTimeNumber != null) {
                triggerTime = triggerTimeNumber.longValue();
            }
            final Map<String, Object> placeIdMap = (Map<String, Object>)map.get("placeId");
            if (placeIdMap != null) {
                placeId = new PlaceID();
                placeId.initObjectFromMap(placeIdMap);
            }
            final Number beforeLeaveTimeNumber=(Number)map.get("beforeLeaveTime");
            if (beforeLeaveTimeNumber!=null){
                beforeLeaveTime = beforeLeaveTimeNumber.longValue();
            }
            final Map<String, Object> timeRangeMap = (Map<String, Object>)map.get("timeRange");
            if (timeRangeMap != null) {
                timeRange = new TimeRange();
                timeRange.initObjectFromMap(timeRangeMap);
            }
            final String timeRangeTypeString = (String)map.get("timeRangeType");
            if (timeRangeTypeString != null){
                timeRangeType = TimeRangeType.valueOf(timeRangeTypeString);
            }
            isExact = (Boolean)map.get("isExact");

            final Number baseLineTimeNumber = (Number)map.get("baseLineTime");
            if (baseLineTimeNumber != null){
                baseLineTime = baseLineTimeNumber.longValue();
            }

        }
    }

    /**
     * triggerTime and isExact are always written, triggerTime even when null; the other fields are
     * written only when set.
     */
    @Override
    public Map<String, Object> objectToMap() {
        final Map<String, Object> oMap = super.objectToMap();
        oMap.put("triggerTime",triggerTime);
        if (placeId != null) {
            oMap.put("placeId", placeId.objectToMap());
        }
        if (beforeLeaveTime != null) {
            oMap.put("beforeLeaveTime", beforeLeaveTime);
        }
        if (timeRange != null){
            oMap.put("timeRange",timeRange.objectToMap());
        }
        if (timeRangeType != null){
            oMap.put("timeRangeType",timeRangeType.name());
        }
        oMap.put("isExact", isExact);

        if (baseLineTime != null){
            oMap.put("baseLineTime",baseLineTime);
        }


        return oMap;
    }

    /**
     * Without a range, the end equals the trigger time, making the instance a single point in
     * time; the result is null only when both are null.
     */
    @Override
    public Long getRecurrenceInstanceEndTime() {
        if (timeRange!=null)
            return timeRange.getEnd();
        else
            return getTriggerTime();
    }

    /**
     * Example: an EXACT_TIME trigger at 9:00 that also has a range from 8:00 reports 9:00, while a
     * WHEN_FREE trigger with only a range reports the range start.
     */
    @Override
    public Long getRecurrenceInstanceTime() {
        if (triggerTime != null) {
            return triggerTime;
        }
        if (timeRange!=null)
            return timeRange.getStart();
        else
            return null;
    }


    /**
     * Constructors choose the trigger type and may precompute triggerTime or timeRange; setters
     * can then override either before build.
     */
    public static class TimeTriggerBuilder extends BaseTriggerBuilder<TimeTriggerBuilder>{

        private Long triggerTime;
        private TimeRange timeRange;
        private TimeRangeType timeRangeType;
        private Long baseLineTime;
        /**
         * Defaults to false, so a trigger is exact only after isExact(true) or when copied from an
         * exact trigger.
         */
        private boolean isExact = false;
        private PlaceID placeId;
        private Long beforeLeaveTime;

        public TimeTriggerBuilder(long triggerTime){
            super(TriggerType.EXACT_TIME);
            this.triggerTime = triggerTime;
            baseLineTime = null;

        }

        /**
         * Copies the base fields through the superclass and every time field, so a modified copy
         * of an existing trigger can be built.
         */
        public TimeTriggerBuilder(TimeTrigger timeTrigger){
            super(timeTrigger);
            this.triggerTime = timeTrigger.getTriggerTime();
            this.isExact = timeTrigger.isExact();
            this.timeRange = timeTrigger.getTimeRange();
            this.timeRangeType=timeTrigger.timeRangeType;
            baseLineTime = timeTrigger.baseLineTime;
            placeId=timeTrigger.placeId;
            beforeLeaveTime=timeTrigger.beforeLeaveTime;
        }

        /**
         * Creates a BEFORE_LEAVE_TO trigger whose trigger time and beforeLeaveTime both start at
         * eta; a null placeId makes build throw BeforeLeaveToTriggerMustHavePlace.
         */
        public TimeTriggerBuilder(Long eta, PlaceID placeId){
            super(TriggerType.BEFORE_LEAVE_TO);
            this.triggerTime = eta;
            this.placeId=placeId;
            baseLineTime = null;
            this.beforeLeaveTime=eta;
        }

        /**
         * Same as passing a null baseline: WHEN_FREE then uses the current time, and EXACT_TIME
         * leaves triggerTime null until setTriggerTime is called.
         */
        public TimeTriggerBuilder(TriggerType triggerType){
            this(triggerType,null);
        }


        /**
         * Three types each prefill a different field. WHEN_FREE gets a range from the baseline or
         * now. LATER_TODAY gets a trigger time from TimeTriggerUtil that ignores the baseline.
         * EXACT_TIME takes the baseline itself as its trigger time. Other types only keep the
         * baseline.
         */
        public TimeTriggerBuilder(TriggerType triggerType, Long baseLineTime){
            super(triggerType);
            this.baseLineTime = baseLineTime;
            if (triggerType.equals(TriggerType.WHEN_FREE)) {
                ITSOTimeUtil timeUtil = ClassFactory.getInstance().resolve(ITSOTimeUtil.class);
                // The current time then also becomes the stored baseline, since setTimeRangeType
                // overwrites baseLineTime.
                Long now = baseLineTime != null ? baseLineTime : timeUtil.getCurrentTimeMillis();
                setTimeRangeType(now, TimeRangeType.WHEN_FREE);

            }
            if (triggerType.equals(TriggerType.LATER_TODAY)){
                triggerTime = TimeTriggerUtil.calculateLaterTodayTime();
            }
            if (triggerType.equals(TriggerType.EXACT_TIME)) {
                triggerTime = baseLineTime;
            }

        }

        public TimeTriggerBuilder isExact(boolean isExact) {
            this.isExact = isExact;
            return this;
        }

        public TimeTriggerBuilder setTriggerTime(long triggerTime) {
            this.triggerTime = triggerTime;
            return this;
        }

        public TimeTriggerBuilder setTimeRange(TimeRange timeRange) {
            this.timeRange = timeRange;
            return this;
        }

        /**
         * Replaces both the baseline and any earlier range with the range that TimeTriggerUtil
         * computes for the type from baseLine; a later setTimeRange call overrides that range
         * again.
         */
        public TimeTriggerBuilder setTimeRangeType(long baseLine, TimeRangeType timeRangeType) {
            this.timeRangeType = timeRangeType;
            this.baseLineTime = baseLine;
            //calculate time range for type
            this.setTimeRange(TimeTriggerUtil.getTimeRangeForType(baseLine, timeRangeType, false));
            return this;
        }


        public TimeRange getTimeRange() { return timeRange;}

        public TimeRangeType getTimeRangeType() { return timeRangeType;}

        public Long getBaseLineTime() { return baseLineTime;}

        /**
         * Changes only the baseline; unlike setTimeRangeType, it does not recompute the time
         * range.
         */
        public void setBaseLineTime(Long baseLineTime){ this.baseLineTime = baseLineTime;}

        public Long getTriggerTime() {
            return triggerTime;
        }

        public PlaceID getPlaceId() {
            return placeId;
        }

        public Long getBeforeLeaveTime(){return beforeLeaveTime;}

        public TimeTriggerBuilder setBeforeLeaveTime(Long beforeLeaveTime) {
            this.beforeLeaveTime = beforeLeaveTime;
            return this;
        }

        public boolean isExact() {
            return isExact;
        }

        /**
         * Each call creates a new trigger from the builder's current fields, and it throws for a
         * BEFORE_LEAVE_TO builder with no place.
         */
        public TimeTrigger build() throws TriggerBuildException {
            return new TimeTrigger(this);
        }

    }
}
