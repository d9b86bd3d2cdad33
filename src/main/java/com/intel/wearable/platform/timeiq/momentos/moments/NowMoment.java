/*
 * Describes a moment set by a duration, stored as a raw long under the duration key next to the
 * base type entry. Equality and hashing cover the base type and the duration. No range is checked,
 * so zero and negative values pass through unchanged.
 */
package com.intel.wearable.platform.timeiq.momentos.moments;

import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;

import java.util.Map;

/**
 * represent now moment - a specific amount of time after the alert was created
 * 
 */
public class NowMoment extends Moment {


    private static final String DURATION = "duration";
    private long duration;

    public NowMoment() {
        super(MomentType.NOW);
    }

    public NowMoment(long duration) {
        super(MomentType.NOW);
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        NowMoment nowMoment = (NowMoment) o;

        return duration == nowMoment.duration;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Folds the 64-bit value into an int the way Long.hashCode does; for duration 5 the upper
        // half is zero, so the term is 5.
        result = 31 * result + (int) (duration ^ (duration >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "NowMoment{" +
                "duration=" + duration +
                "} " + super.toString();
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = super.objectToMap();
        map.put(DURATION, duration);
        return map;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        if (map != null) {
            super.initObjectFromMap(map);
            // A missing duration entry reads back as 0L, the same value the no-argument
            // constructor leaves.
            duration = MapConversionUtils.getLong(map, DURATION, 0L);
        }
    }
}
