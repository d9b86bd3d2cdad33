package com.intel.wearable.tlc.engine.timeline;

import com.intel.wearable.platform.timeiq.sinc.timeline.IMultiDayTimeLine;

/**
 * Keeps the latest timeline that the SDK created while the watch is connected.
 */
public class TimelineHandler {

    private volatile IMultiDayTimeLine lastTimeline;

    public void handleTimeline(IMultiDayTimeLine multiDayTimeLine) {
        lastTimeline = multiDayTimeLine;
    }
}
