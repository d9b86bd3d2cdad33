/*
 * Asks the timeline manager to recalculate and logs the result code. The result is not returned,
 * so a caller of update cannot tell whether the recalculation succeeded.
 */
package com.intel.wearable.tlc.tlc_logic.core;

import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.timeline.ITimeLineManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;

/**
 * Brings the program's day up to date: the SDK calculates the timeline again, and posts it as
 * ON_SINC_TIMELINE_CREATED to the message listeners.
 */
public class TlcCore {

    private static final String TAG = "TLC_TlcCore";

    private final ITimeLineManager timeLineManager;
    private final ITSOLogger logger;

    public TlcCore() {
        ClassFactory classFactory = ClassFactory.getInstance();
        timeLineManager = classFactory.resolve(ITimeLineManager.class);
        logger = classFactory.resolve(ITSOLogger.class);
    }

    public void update() {
        Result result = timeLineManager.calculateTimeLine();
        // A null result is logged as the text "null" instead of throwing.
        logger.d(TAG, "update: calculateTimeLine " + (result == null ? "null" : result.getResultCode()));
    }
}
