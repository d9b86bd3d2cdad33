/*
 * Holds the ITSOLogger resolved once from ClassFactory at class load and returns that same
 * instance from every get call.
 */
package com.intel.wearable.platform.timeiq.common.logger;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;

public class TSOLogger {
    private static ITSOLogger s_logger;

    static {
        s_logger = ClassFactory.getInstance().resolve(ITSOLogger.class);
    }

    public static ITSOLogger get() {
        return s_logger;
    }
}
