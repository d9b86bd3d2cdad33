/*
 * Builds a timeline window whose start and end DayBoundsUtils estimates from a reference time and
 * day offsets, then reports its start no earlier than the current minute. The stored range is
 * fixed at construction, but getStart, toTimeRange and isToday read the clock on every call, so
 * their results move with time.
 */
package com.intel.wearable.platform.timeiq.sinc.utils;

import com.intel.wearable.platform.timeiq.common.time.TimeRange;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class TimeLineRange {
    private final ITSOTimeUtil timeUtil;
    private final TimeRange timeRange;

    /**
     * Uses the calendar's instant as the reference and the same offset for both the start and the
     * end.
     */
    public TimeLineRange( ITSOTimeUtil timeUtil, Calendar defaultTime, int timelineRangeOverride) {
        this(timeUtil, defaultTime.getTimeInMillis(), timelineRangeOverride, timelineRangeOverride);
    }

    /**
     * Uses the current time as the reference and the same offset for both ends.
     */
    public TimeLineRange(ITSOTimeUtil timeUtil, int timelineRangeOverride) {
        this(timeUtil, timeUtil.getCurrentTimeMillis(), timelineRangeOverride, timelineRangeOverride);
    }

    public TimeLineRange(ITSOTimeUtil timeUtil, long currentTime, int startRangeDaysOffset, int endRangeDaysOffset) {
        Calendar startTimelineTime = DayBoundsUtils.getEstimatedStartTime(currentTime, startRangeDaysOffset);
        Calendar endTimelineTime = DayBoundsUtils.getEstimatedEndTime(currentTime, endRangeDaysOffset);
        this.timeUtil = timeUtil;
        this.timeRange = new TimeRange(startTimelineTime.getTimeInMillis(), endTimelineTime.getTimeInMillis());
    }

    public long getEnd() {
        return this.timeRange.getEnd();
    }

    public long getStart() {
        // the start time is at least the current time, clipped to minutes
        long start = this.timeRange.getStart();
        long currentMinute = TimeUnit.MINUTES.toMillis(1);
        // Integer division floors to the whole minute, so 10:07:42 becomes 10:07:00; this replaces
        // the stored start only when it is later.
        long now = currentMinute * (this.timeUtil.getCurrentTimeMillis() / currentMinute);
        if (now > start)
            start = now;
        return start;
    }

    /**
     * Uses the clipped start, so a later call may return a later start.
     */
    public TimeRange toTimeRange() {
        return new TimeRange(getStart(), getEnd());
    }


    /**
     * Checks the current time against the stored window as built, not against the clipped start.
     */
    public boolean isToday() {
        long now = this.timeUtil.getCurrentTimeMillis();
        return this.timeRange.contains(now);
    }
}
