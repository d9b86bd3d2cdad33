package com.intel.wearable.platform.timeiq.momentos.moments;

import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;

import java.util.Map;

/**
 * represent wake-up moment - a moment that occurs a specific amount of time after the device has woken up
 */
public class WakeUpMoment extends Moment {

    private static final String DURATION = "duration";
    private long duration;  // represent time after wake-up

    // for reflection
    public WakeUpMoment() {
        super(MomentType.WAKE_UP);
    }

    /**
     * create a wake-up moment that is active during the first period after the device wakes up
     * @param duration amount of time after wake-up
     * @return a wake-up moment
     */
    public static WakeUpMoment afterWakingUp(long duration) {
        // duration is set without a range check, so zero or negative values are accepted.
        WakeUpMoment wakeUpMoment = new WakeUpMoment();
        wakeUpMoment.duration = duration;
        return wakeUpMoment;
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        WakeUpMoment that = (WakeUpMoment) o;

        // A WakeUpMoment and a NowMoment with the same duration are never equal, because their
        // classes differ.
        return duration == that.duration;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // The same 64-to-32-bit fold as NowMoment. For example, duration 5 gives 31 *
        // super.hashCode() + 5.
        result = 31 * result + (int) (duration ^ (duration >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "WakeUpMoment{" +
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
            // A missing key gives 0, the same as the reflective constructor.
            duration = MapConversionUtils.getLong(map, DURATION, 0L);
        }
    }
}
