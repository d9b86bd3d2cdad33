/*
 * Forwards the first day (index 0) of a multi-day timeline to WearMessageHandler.sendWearData; a
 * null timeline is ignored.
 */
package com.intel.wearable.tlc.engine.timeline;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.sinc.timeline.IMultiDayTimeLine;
import com.intel.wearable.tlc.messages.handler.WearMessageHandler;

/**
 * Sends the day of each timeline that the SDK creates while the watch is connected to the watch.
 */
public class TimelineHandler {

    public void handleTimeline(IMultiDayTimeLine multiDayTimeLine) {
        if (multiDayTimeLine != null) {
            ClassFactory.getInstance().resolve(WearMessageHandler.class).sendWearData(multiDayTimeLine.getTimeLine(0));
        }
    }
}
