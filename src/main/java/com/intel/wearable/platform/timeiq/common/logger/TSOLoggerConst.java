/*
 * Shared tag prefix string for logger messages.
 */
package com.intel.wearable.platform.timeiq.common.logger;

public class TSOLoggerConst {
    public final static String TAG = "TSO ";
}
