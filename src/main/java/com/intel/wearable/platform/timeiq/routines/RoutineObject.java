/*
 * Describes one routine at a place: its id, arrive and leave times with their range types and
 * precisions, the place, the routine type and an instance id. The full constructor derives the
 * instance id from the id and the arrive time, while initObjectFromMap takes it as stored, so a
 * map round trip keeps it unchanged. Conversion to and from a string-keyed map stores enums by
 * name and nests the place as its own map. updateRoutine fills in one side that is known only to
 * DAY precision from another routine that knows it more finely.
 */
package com.intel.wearable.platform.timeiq.routines;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.routines.IRoutineObject;
import com.intel.wearable.platform.timeiq.api.routines.RoutineTimePrecision;
import com.intel.wearable.platform.timeiq.api.routines.RoutineType;
import com.intel.wearable.platform.timeiq.common.time.TimeRangeType;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;

import java.util.HashMap;
import java.util.Map;

public class RoutineObject implements IRoutineObject {

    /**
     * Map keys match the field names. Maps already written use these strings, so renaming one
     * would stop those entries from being read back.
     */
    private static final String ID_FIELD = "mId";
    private static final String ARRIVE_TIME_FIELD = "mArriveTime";
    private static final String LEAVE_TIME_FIELD = "mLeaveTime";
    private static final String ARRIVE_TIME_RANGE_TYPE_FIELD = "mArriveTimeRangeType";
    private static final String LEAVE_TIME_RANGE_TYPE_FIELD = "mLeaveTimeRangeType";
    private static final String PLACES_FIELD = "mPlace";
    private static final String ARRIVE_ROUTINE_PRECISION_FIELD = "mArriveRoutineTimePrecision";
    private static final String LEAVE_ROUTINE_PRECISION_FIELD = "mLeaveRoutineTimePrecision";
    private static final String ROUTINE_PLACE_TYPE_FIELD = "mRoutineType";
    private static final String ROUTINE_INSTANCE_ID_FIELD = "mRoutineInstanceId";


    private String mId;
    private Long mArriveTime;
    private Long mLeaveTime;
    private TimeRangeType mArriveTimeRangeType;
    private TimeRangeType mLeaveTimeRangeType;
    private TSOPlace mPlace;
    private RoutineTimePrecision mArriveRoutineTimePrecision;
    private RoutineTimePrecision mLeaveRoutineTimePrecision;
    private RoutineType mRoutineType;
    private String mRoutineInstanceId;

    public RoutineObject(){

    }

    /**
     * No argument is checked, so any of them may be null.
     */
    public RoutineObject(String id, Long arriveTime, Long leaveTime, TimeRangeType arriveTimeRangeType,
                         TimeRangeType leaveTimeRangeType, TSOPlace place,
                         RoutineTimePrecision arriveRoutineTimePrecision,
                         RoutineTimePrecision leaveRoutineTimePrecision, RoutineType routineType) {
        this.mId = id;
        this.mArriveTime = arriveTime;
        this.mLeaveTime = leaveTime;
        this.mArriveTimeRangeType = arriveTimeRangeType;
        this.mLeaveTimeRangeType = leaveTimeRangeType;
        this.mPlace = place;
        this.mArriveRoutineTimePrecision = arriveRoutineTimePrecision;
        this.mLeaveRoutineTimePrecision = leaveRoutineTimePrecision;
        this.mRoutineType = routineType;
        // The instance id is the id, an underscore, then the arrive time: id "r1" with arrive time
        // 1500 gives "r1_1500". If either is null, the instance id stays null.
        if(id != null && arriveTime != null){
            this.mRoutineInstanceId = mId + "_" + arriveTime;
        }

    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public Long getArriveTime() {
        return mArriveTime;
    }

    @Override
    public Long getLeaveTime() {
        return mLeaveTime;
    }

    @Override
    public TimeRangeType getArriveTimeRangeType() {
        return mArriveTimeRangeType;
    }

    @Override
    public TimeRangeType getLeaveTimeRangeType() {
        return mLeaveTimeRangeType;
    }

    @Override
    public TSOPlace getPlace() {
        return mPlace;
    }

    @Override
    public PlaceID getPlaceId() {
        // Returns null when no place is set instead of dereferencing it.
        return this.mPlace == null ? null : this.mPlace.getPlaceId();
    }

    @Override
    public RoutineTimePrecision getArriveRoutineTimePrecision() {
        return mArriveRoutineTimePrecision;
    }

    @Override
    public RoutineTimePrecision getLeaveRoutineTimePrecision() {
        return mLeaveRoutineTimePrecision;
    }

    @Override
    public RoutineType getRoutineType() {return mRoutineType;}

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("RoutineObject{");
        sb.append("mId='").append(mId).append('\'');
        sb.append(", mArriveTime=").append(mArriveTime);
        sb.append(", mLeaveTime=").append(mLeaveTime);
        sb.append(", mArriveTimeRangeType=").append(mArriveTimeRangeType);
        sb.append(", mLeaveTimeRangeType=").append(mLeaveTimeRangeType);
        sb.append(", mPlaces=").append(mPlace);
        sb.append(", mArriveRoutineTimePrecision=").append(mArriveRoutineTimePrecision);
        sb.append(", mLeaveRoutineTimePrecision=").append(mLeaveRoutineTimePrecision);
        sb.append(", mRoutineType=").append(mRoutineType);
        sb.append(", mRoutineInstanceId=").append(mRoutineInstanceId);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        if(map != null){
            this.mId = (String)map.get(ID_FIELD);
            this.mArriveTime = MapConversionUtils.getLong(map, ARRIVE_TIME_FIELD);
            this.mLeaveTime = MapConversionUtils.getLong(map, LEAVE_TIME_FIELD);
            // With a null default, a range type that getEnumOrDefault does not resolve leaves the
            // field null. The same holds for the precisions and routine type below.
            this.mArriveTimeRangeType = MapConversionUtils.getEnumOrDefault(map, ARRIVE_TIME_RANGE_TYPE_FIELD, null, TimeRangeType.class);
            this.mLeaveTimeRangeType = MapConversionUtils.getEnumOrDefault(map, LEAVE_TIME_RANGE_TYPE_FIELD, null, TimeRangeType.class);

            Map<String, Object> placeMap = (Map<String, Object>) map.get(PLACES_FIELD);
            if(placeMap != null) {
                this.mPlace = new TSOPlace();
                this.mPlace.initObjectFromMap(placeMap);
            }

            this.mArriveRoutineTimePrecision = MapConversionUtils.getEnumOrDefault(map, ARRIVE_ROUTINE_PRECISION_FIELD, null, RoutineTimePrecision.class);
            this.mLeaveRoutineTimePrecision = MapConversionUtils.getEnumOrDefault(map, LEAVE_ROUTINE_PRECISION_FIELD, null, RoutineTimePrecision.class);
            this.mRoutineType = MapConversionUtils.getEnumOrDefault(map, ROUTINE_PLACE_TYPE_FIELD, null, RoutineType.class);
            // The instance id is read as stored rather than rebuilt from mId and mArriveTime, so
            // it can differ from what the constructor would derive.
            this.mRoutineInstanceId = (String)map.get(ROUTINE_INSTANCE_ID_FIELD);
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String,Object> map = new HashMap<>();
        if(this.mId != null){
            map.put(ID_FIELD, this.mId);
        }
        if(this.mArriveTime != null){
            map.put(ARRIVE_TIME_FIELD, this.mArriveTime);
        }
        if(this.mLeaveTime != null) {
            map.put(LEAVE_TIME_FIELD, this.mLeaveTime);
        }
        if(this.mArriveTimeRangeType != null){
            map.put(ARRIVE_TIME_RANGE_TYPE_FIELD, this.mArriveTimeRangeType.name());
        }
        if(this.mLeaveTimeRangeType != null){
            map.put(LEAVE_TIME_RANGE_TYPE_FIELD, this.mLeaveTimeRangeType.name());
        }
        if(this.mPlace != null){
            map.put(PLACES_FIELD, this.mPlace.objectToMap());
        }
        if(this.mArriveRoutineTimePrecision != null){
            map.put(ARRIVE_ROUTINE_PRECISION_FIELD, this.mArriveRoutineTimePrecision.name());
        }
        if(this.mLeaveRoutineTimePrecision != null){
            map.put(LEAVE_ROUTINE_PRECISION_FIELD, this.mLeaveRoutineTimePrecision.name());
        }
        if(this.mRoutineType != null){
            map.put(ROUTINE_PLACE_TYPE_FIELD, this.mRoutineType.name());
        }
        if(this.mRoutineInstanceId != null){
            map.put(ROUTINE_INSTANCE_ID_FIELD, this.mRoutineInstanceId);
        }
        return map;
    }

    /**
     * Changes at most one side per call: arrive is checked first, and leave only when the arrive
     * test fails. If both sides here are DAY and the other routine's arrive is not, only the
     * arrive fields change; a second call with the same routine then reaches the leave side. A
     * null precision on the other routine counts as not DAY and is copied. routine is dereferenced
     * whenever either side here is DAY.
     */
    public void updateRoutine(IRoutineObject routine) {
        //update arrive
        if(this.mArriveRoutineTimePrecision == RoutineTimePrecision.DAY && routine.getArriveRoutineTimePrecision() != RoutineTimePrecision.DAY){
            this.mArriveRoutineTimePrecision = routine.getArriveRoutineTimePrecision();
            this.mArriveTime = routine.getArriveTime();
            this.mArriveTimeRangeType = routine.getArriveTimeRangeType();
        }
        //update leave
        else if(this.mLeaveRoutineTimePrecision == RoutineTimePrecision.DAY && routine.getLeaveRoutineTimePrecision() != RoutineTimePrecision.DAY){
            this.mLeaveRoutineTimePrecision = routine.getLeaveRoutineTimePrecision();
            this.mLeaveTime = routine.getLeaveTime();
            this.mLeaveTimeRangeType = routine.getLeaveTimeRangeType();
            // Unlike the arrive branch, the leave branch also takes the other routine's routine
            // type and instance id.
            this.mRoutineType = routine.getRoutineType();
            this.mRoutineInstanceId = routine.getRoutineInstanceId();
        }
    }

    @Override
    public String getRoutineInstanceId() {
        return mRoutineInstanceId;
    }
}
