/*
 * Debug helpers: enforce execution off the main thread, and fetch a system stack trace.
 */
package com.intel.wearable.platform.timeiq.common.system.debug;

public interface IPlatformDebugUtils {
    void enforceNonMainThreadExecution(String threadName);

    String getSystemStackTrace();
}
