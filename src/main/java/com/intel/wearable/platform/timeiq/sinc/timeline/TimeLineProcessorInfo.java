/*
 * Holds a set of named numeric readings taken while a timeline is processed. It converts them to
 * and from a string-keyed map so they can be stored or passed on. Each map key equals its field
 * name, so objectToMap output fed back into initObjectFromMap restores the same values. equals,
 * hashCode and toString cover every field, so two instances are equal only when each reading
 * matches.
 */
package com.intel.wearable.platform.timeiq.sinc.timeline;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * this class store debuging info regarding the time line processing.
 */
public class TimeLineProcessorInfo implements IMappable {
    /**
     * Nullable readings, where null means not set. equals, hashCode, toString and the map
     * conversion all keep null distinct from any number.
     */
    public Long orderTasksWithPlace;
    public Long orderTasksWithTime;
    public Long orderTasksWithTimeRange;
    public Long orderTasksWithPlaceTimeRange;
    public Long createStays;
    public Long orderTravelTasks;
    public Long addPlaceRelatedTasks;
    public Long addMotRelatedTasks; 
    public Long checkOverlappingTasksForConflicts;
    public Long findNearestEndingTask;
    public Long addRoutinesInfo;
    /**
     * Unlike the other readings this one is primitive, so it starts at 0 and can never be null.
     */
    public long addLeaveWorkRoutine;

    @Override
    public boolean equals(Object o) {
        // A same-reference check short-cuts the field-by-field comparison.
        if (this == o) {
            return true;
        }
        // Exact class match rather than instanceof, so a subclass instance never equals a base
        // instance.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        TimeLineProcessorInfo that = (TimeLineProcessorInfo) o;

        // Each nullable pair matches when both are null or both hold equal values; the first
        // mismatch returns false.
        if (orderTasksWithPlace != null ? !orderTasksWithPlace.equals(that.orderTasksWithPlace) : that.orderTasksWithPlace != null) {
            return false;
        }
        if (orderTasksWithTime != null ? !orderTasksWithTime.equals(that.orderTasksWithTime) : that.orderTasksWithTime != null) {
            return false;
        }
        if (orderTasksWithTimeRange != null ? !orderTasksWithTimeRange.equals(that.orderTasksWithTimeRange) : that.orderTasksWithTimeRange != null) {
            return false;
        }
        if (orderTasksWithPlaceTimeRange != null ? !orderTasksWithPlaceTimeRange.equals(that.orderTasksWithPlaceTimeRange) : that.orderTasksWithPlaceTimeRange != null) {
            return false;
        }
        if (createStays != null ? !createStays.equals(that.createStays) : that.createStays != null) {
            return false;
        }
        if (orderTravelTasks != null ? !orderTravelTasks.equals(that.orderTravelTasks) : that.orderTravelTasks != null) {
            return false;
        }
        if (addPlaceRelatedTasks != null ? !addPlaceRelatedTasks.equals(that.addPlaceRelatedTasks) : that.addPlaceRelatedTasks != null) {
            return false;
        }
        if (addMotRelatedTasks != null ? !addMotRelatedTasks.equals(that.addMotRelatedTasks) : that.addMotRelatedTasks != null) {
            return false;
        }
        if (checkOverlappingTasksForConflicts != null ? !checkOverlappingTasksForConflicts.equals(that.checkOverlappingTasksForConflicts) : that.checkOverlappingTasksForConflicts != null) {
            return false;
        }
        if (findNearestEndingTask != null ? !findNearestEndingTask.equals(that.findNearestEndingTask) : that.findNearestEndingTask != null) {
            return false;
        }
        if (addRoutinesInfo != null ? !addRoutinesInfo.equals(that.addRoutinesInfo) : that.addRoutinesInfo != null) {
            return false;
        }
        // The primitive field is compared by value as the final check.
        return addLeaveWorkRoutine == that.addLeaveWorkRoutine;
    }

    @Override
    public int hashCode() {
        // Uses the usual multiplier-31 combination over the same fields that equals compares, with
        // null contributing 0, so equal objects get equal hashes.
        int result = (orderTasksWithPlace != null ? orderTasksWithPlace.hashCode() : 0);
        result = 31 * result + (orderTasksWithTime != null ? orderTasksWithTime.hashCode() : 0);
        result = 31 * result + (orderTasksWithTimeRange != null ? orderTasksWithTimeRange.hashCode() : 0);
        result = 31 * result + (orderTasksWithPlaceTimeRange != null ? orderTasksWithPlaceTimeRange.hashCode() : 0);
        result = 31 * result + (createStays != null ? createStays.hashCode() : 0);
        result = 31 * result + (orderTravelTasks != null ? orderTravelTasks.hashCode() : 0);
        result = 31 * result + (addPlaceRelatedTasks != null ? addPlaceRelatedTasks.hashCode() : 0);
        result = 31 * result + (addMotRelatedTasks != null ? addMotRelatedTasks.hashCode() : 0);
        result = 31 * result + (checkOverlappingTasksForConflicts != null ? checkOverlappingTasksForConflicts.hashCode() : 0);
        result = 31 * result + (findNearestEndingTask != null ? findNearestEndingTask.hashCode() : 0);
        result = 31 * result + (addRoutinesInfo != null ? addRoutinesInfo.hashCode() : 0);
        // Folds the 64-bit value into 32 bits by XOR-ing its upper half into the lower half before
        // narrowing.
        result = 31 * result + (int) (addLeaveWorkRoutine ^ (addLeaveWorkRoutine >>> 32));
        return result;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> mapData) {
        // Every field is overwritten from the map, so no value from before the call survives, even
        // for keys the map lacks.
        this.orderTasksWithPlace = MapConversionUtils.getLong(mapData, "orderTasksWithPlace");
        this.orderTasksWithTime = MapConversionUtils.getLong(mapData, "orderTasksWithTime");
        this.orderTasksWithTimeRange = MapConversionUtils.getLong(mapData, "orderTasksWithTimeRange");
        this.orderTasksWithPlaceTimeRange = MapConversionUtils.getLong(mapData, "orderTasksWithPlaceTimeRange");
        this.createStays = MapConversionUtils.getLong(mapData, "createStays");
        this.orderTravelTasks = MapConversionUtils.getLong(mapData, "orderTravelTasks");
        this.addPlaceRelatedTasks = MapConversionUtils.getLong(mapData, "addPlaceRelatedTasks");
        this.addMotRelatedTasks = MapConversionUtils.getLong(mapData, "addMotRelatedTasks");
        this.checkOverlappingTasksForConflicts = MapConversionUtils.getLong(mapData, "checkOverlappingTasksForConflicts");
        this.findNearestEndingTask = MapConversionUtils.getLong(mapData, "findNearestEndingTask");
        this.addRoutinesInfo = MapConversionUtils.getLong(mapData, "addRoutinesInfo");
        this.addLeaveWorkRoutine = MapConversionUtils.getLong(mapData, "addLeaveWorkRoutine");
    }

    @Override
    public Map<String, Object> objectToMap() {
        // A HashMap is used because it accepts the null values that unset readings put in.
        Map<String, Object> map = new HashMap<>();
        map.put("orderTasksWithPlace", orderTasksWithPlace);
        map.put("orderTasksWithTime", orderTasksWithTime);
        map.put("orderTasksWithTimeRange", orderTasksWithTimeRange);
        map.put("orderTasksWithPlaceTimeRange", orderTasksWithPlaceTimeRange);
        map.put("createStays", createStays);
        map.put("orderTravelTasks", orderTravelTasks);
        map.put("addPlaceRelatedTasks", addPlaceRelatedTasks);
        map.put("addMotRelatedTasks", addMotRelatedTasks);
        map.put("checkOverlappingTasksForConflicts", checkOverlappingTasksForConflicts);
        map.put("findNearestEndingTask", findNearestEndingTask);
        map.put("addRoutinesInfo", addRoutinesInfo);
        // Autoboxed to Long, so every value in the map is a Long or null.
        map.put("addLeaveWorkRoutine", addLeaveWorkRoutine);
        return map;
    }

    @Override
    public String toString() {
        // Prints every field in declaration order, with unset readings shown as null.
        final StringBuilder sb = new StringBuilder("TimeLineProcessorInfo{");
        sb.append("orderTasksWithPlace=").append(orderTasksWithPlace);
        sb.append(", orderTasksWithTime=").append(orderTasksWithTime);
        sb.append(", orderTasksWithTimeRange=").append(orderTasksWithTimeRange);
        sb.append(", orderTasksWithPlaceTimeRange=").append(orderTasksWithPlaceTimeRange);
        sb.append(", createStays=").append(createStays);
        sb.append(", orderTravelTasks=").append(orderTravelTasks);
        sb.append(", addPlaceRelatedTasks=").append(addPlaceRelatedTasks);
        sb.append(", addMotRelatedTasks=").append(addMotRelatedTasks);
        sb.append(", checkOverlappingTasksForConflicts=").append(checkOverlappingTasksForConflicts);
        sb.append(", findNearestEndingTask=").append(findNearestEndingTask);
        sb.append(", addRoutinesInfo=").append(addRoutinesInfo);
        sb.append(", addLeaveWorkRoutine=").append(addLeaveWorkRoutine);
        sb.append('}');
        return sb.toString();
    }
}
