/*
 * Pairs a calendar date with the timeline computed for that date, as an immutable value. Equality
 * compares both fields, and the hash is 31 times the date's hash plus the timeline's hash.
 */
package com.intel.wearable.platform.timeiq.sinc.messages;

import com.intel.wearable.platform.timeiq.api.timeline.ITimeLine;

import java.util.Calendar;

public class SincFutureTimelineMessage {
    private final Calendar date;
    private final ITimeLine timeline;

    public SincFutureTimelineMessage(Calendar date, ITimeLine timeline) {
        this.date = date;
        this.timeline = timeline;
    }

    public Calendar getDate() {
        return date;
    }

    public ITimeLine getTimeline() {
        return timeline;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SincFutureTimelineMessage that = (SincFutureTimelineMessage) o;

        // Both fields are dereferenced without a null check, so equals and hashCode need a
        // non-null date and timeline.
        if (!date.equals(that.date)) return false;
        return timeline.equals(that.timeline);
    }

    @Override
    public int hashCode() {
        int result = date.hashCode();
        result = 31 * result + timeline.hashCode();
        return result;
    }
}
