/*
 * Describes when a task may happen: an optional start, held as a TimeRange, plus a duration. A
 * null start means no time is known, and the start and end getters then return UNDEFINED_TIME.
 */
package com.intel.wearable.platform.timeiq.sinc.constraints;

import com.intel.wearable.platform.timeiq.common.time.TimeRange;

public class TimeConstraint {

    static public final long UNDEFINED_TIME = -1;
    private final TimeRange start;
    private final long duration;

    public TimeConstraint(long start, long duration) {
        // A start of exactly UNDEFINED_TIME is treated as no start, so -1 can't be used as a real
        // start time.
        this.start = (start == UNDEFINED_TIME) ? null : new TimeRange(start);
        this.duration = duration;
    }
    public TimeConstraint(TimeRange start, long duration) {
        this.start = start;
        this.duration = duration;
    }

    public boolean isWithIn(long time){
        // The window is inclusive, from range start to range end plus duration; range 100..200
        // with duration 50 accepts 100 through 250.
        return (this.start != null && time >= start.getStart() && time <= start.getEnd() + duration);
    }

    public boolean isStartTimeAvailable() {
        return this.start != null;
    }

    public boolean isExpired(long date) {
        return this.start != null && getStartEnd() + duration < date;
    }

    public boolean isStartWithRange() {
        return this.start != null && this.start.getRange() != 0;
    }

    public long getStartStart() {
        return start != null ? start.getStart() : UNDEFINED_TIME;
    }

    public long getStartEnd() {
        return start != null ? start.getEnd() : UNDEFINED_TIME;
    }

    /**
     * Same as getStartStart().
     */
    public long getStart() {
        return start != null ? start.getStart() : UNDEFINED_TIME;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Adds the duration to the range start, not its end: for range 100..200 and duration 50 this
     * gives 150, while isExpired waits until after 250.
     */
    public long getEnd(){
        long startTime = getStart();
        return startTime != UNDEFINED_TIME ? startTime + duration : UNDEFINED_TIME;
    }

    public TimeRange fullRange() {
        return start != null ? new TimeRange(getStartStart(), getStartEnd()) : null;
    }

    @Override
    public String toString() {
        return "TimeConstraint [start=" + start + ", duration=" + duration + "]";
    }
}
