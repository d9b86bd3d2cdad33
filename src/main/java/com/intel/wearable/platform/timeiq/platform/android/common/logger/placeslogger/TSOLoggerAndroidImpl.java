package com.intel.wearable.platform.timeiq.platform.android.common.logger.placeslogger;

import android.util.Log;

import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;

/**
 * Implementation of logger over the Android log (logcat). MONITOR entries go out at info level.
 */
public class TSOLoggerAndroidImpl implements ITSOLogger {

    @Override
    public void resetLog() {
        // no implementation in this logger
    }

    @Override
    public void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    @Override
    public void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    @Override
    public void w(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    @Override
    public void w(String tag, String message, Throwable tr) {
        Log.w(tag, String.valueOf(message), tr);
    }

    @Override
    public void monitor(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    @Override
    public void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    @Override
    public void e(String tag, String message, Throwable tr) {
        Log.e(tag, String.valueOf(message), tr);
    }
}
