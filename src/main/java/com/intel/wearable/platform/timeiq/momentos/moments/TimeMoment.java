/*
 * Describes a moment tied to one part of the day, a TimeRangeType. The value is written as its
 * enum name under the partOfDay key and read back with MapConversionUtils.getEnum, next to the
 * base type entry. The checked constructor serves callers; the no-argument one leaves partOfDay
 * null until initObjectFromMap sets it.
 */
package com.intel.wearable.platform.timeiq.momentos.moments;

import com.intel.wearable.platform.timeiq.common.time.TimeRangeType;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;

import java.util.Map;

/**
 * represent a time moment - a moment that occurs a during a specified part of the day
 * 
 */
public class TimeMoment extends Moment {

    private static final String PART_OF_DAY = "partOfDay";

    private TimeRangeType partOfDay;

    public TimeMoment() {
        super(MomentType.TIME);
    }

    public TimeMoment(TimeRangeType partOfDay) {
        super(MomentType.TIME);
        // objectToMap calls name() on partOfDay, so null is refused up front.
        if (partOfDay == null) {
            throw new IllegalArgumentException("partOfDay cannot be null");
        }
        this.partOfDay = partOfDay;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        TimeMoment timeMoment = (TimeMoment) o;

        // Compares enum constants by identity; a null part of day matches only another null.
        return partOfDay == timeMoment.partOfDay;

    }

    public TimeRangeType getPartOfDay() {
        return partOfDay;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // A null part of day contributes 0 here instead of failing.
        result = 31 * result + (partOfDay != null ? partOfDay.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "TimeMoment{" +
                "partOfDay=" + partOfDay +
                "} " + super.toString();
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = super.objectToMap();
        map.put(PART_OF_DAY, partOfDay.name());
        return map;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        if (map != null) {
            super.initObjectFromMap(map);
            partOfDay = MapConversionUtils.getEnum(map, PART_OF_DAY, TimeRangeType.class);
        }
    }
}
