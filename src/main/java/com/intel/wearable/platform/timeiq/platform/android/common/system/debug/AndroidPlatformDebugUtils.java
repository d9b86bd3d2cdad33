package com.intel.wearable.platform.timeiq.platform.android.common.system.debug;

import android.os.Looper;
import android.util.Log;

import com.intel.wearable.platform.timeiq.common.system.debug.IPlatformDebugUtils;

public class AndroidPlatformDebugUtils implements IPlatformDebugUtils {
    /**
     * Throws IllegalStateException when called on the main (UI) thread.
     */
    @Override
    public void enforceNonMainThreadExecution(String methodName) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException(methodName + " must not run on the main thread");
        }
    }

    /**
     * The calling thread's stack trace, as text.
     */
    @Override
    public String getSystemStackTrace() {
        return Log.getStackTraceString(new Throwable());
    }
}
