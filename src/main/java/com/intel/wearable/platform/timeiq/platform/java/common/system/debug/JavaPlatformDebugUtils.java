/*
 * Implements IPlatformDebugUtils without doing any checks: enforceNonMainThreadExecution accepts
 * calls from any thread, and getSystemStackTrace returns a fixed string.
 */
package com.intel.wearable.platform.timeiq.platform.java.common.system.debug;

import com.intel.wearable.platform.timeiq.common.system.debug.IPlatformDebugUtils;

public class JavaPlatformDebugUtils implements IPlatformDebugUtils {
    @Override
    public void enforceNonMainThreadExecution(String methodName) {
        //noop
    }

    @Override
    public String getSystemStackTrace() {
        //TODO: get system stack trace
        return "not implemented";
    }


}
