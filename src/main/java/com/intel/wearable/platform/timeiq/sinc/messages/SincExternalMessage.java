/*
 * Wraps a multi-day timeline for delivery to the UI, with shortcuts to its first two days: index 0
 * is today and index 1 is tomorrow. Both shortcuts return null instead of failing when no timeline
 * is held. Equality and hashing depend only on the wrapped timeline, and two messages with null
 * timelines count as equal.
 */
package com.intel.wearable.platform.timeiq.sinc.messages;

import com.intel.wearable.platform.timeiq.api.timeline.ITimeLine;
import com.intel.wearable.platform.timeiq.sinc.timeline.IMultiDayTimeLine;

/**
 * This object goes to the UI layer -  single or dual day timeline.
 */
public class SincExternalMessage {

    private final IMultiDayTimeLine timeLine;

    public SincExternalMessage(IMultiDayTimeLine timeLine) {
        this.timeLine = timeLine;
    }

    public IMultiDayTimeLine getMultiDayTimeLine() {
        return timeLine;
    }
    
    public ITimeLine getTodayTimeLine() {
		return (timeLine != null ? timeLine.getTimeLine(0) : null);
    }

    public ITimeLine getTomorrowTimeLine() {
    	return (timeLine != null ? timeLine.getTimeLine(1) : null);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SincExternalMessage that = (SincExternalMessage) o;

        return !(timeLine != null ? !timeLine.equals(that.timeLine) : that.timeLine != null);
    }

    @Override
    public int hashCode() {
        return timeLine != null ? timeLine.hashCode() : 0;
    }

}
