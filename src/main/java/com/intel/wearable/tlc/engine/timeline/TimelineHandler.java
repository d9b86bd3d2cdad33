package com.intel.wearable.tlc.engine.timeline;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.sinc.timeline.IMultiDayTimeLine;
import com.intel.wearable.tlc.messages.handler.WearMessageHandler;

/**
 * Keeps the latest timeline that the SDK created while the watch is connected, and sends its day to
 * the watch.
 */
public class TimelineHandler {

    private volatile IMultiDayTimeLine lastTimeline;

    public void handleTimeline(IMultiDayTimeLine multiDayTimeLine) {
        lastTimeline = multiDayTimeLine;
        if (multiDayTimeLine != null) {
            ClassFactory.getInstance().resolve(WearMessageHandler.class).sendWearData(multiDayTimeLine.getTimeLine(0));
        }
    }

    public IMultiDayTimeLine getLastTimeline() {
        return lastTimeline;
    }
}
