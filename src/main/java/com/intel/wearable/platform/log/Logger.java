package com.intel.wearable.platform.log;

import android.util.Log;

import com.intel.wearable.platform.core.LogLevel;

public class Logger {
    /**
     * A single level is shared by all callers. Checks compare ordinals, so the order of LogLevel
     * constants decides which calls print.
     */
    public static LogLevel level = LogLevel.NONE;

    public static void verbose(String format, Object... args) {
        // Verbose prints only when the level is exactly VERBOSE. The other methods print at their
        // own level or any lower ordinal.
        if (level == LogLevel.VERBOSE) {
            Log.v("intel-ble", String.format(format, args));
        }
    }

    public static void debug(String format, Object... args) {
        // The message is formatted only when it will be printed.
        if (level.ordinal() <= LogLevel.DEBUG.ordinal()) {
            Log.d("intel-ble", String.format(format, args));
        }
    }

    public static void info(String format, Object... args) {
        if (level.ordinal() <= LogLevel.INFO.ordinal()) {
            Log.i("intel-ble", String.format(format, args));
        }
    }

    public static void warning(String format, Object... args) {
        if (level.ordinal() <= LogLevel.WARNING.ordinal()) {
            Log.w("intel-ble", String.format(format, args));
        }
    }

    public static void error(String format, Object... args) {
        if (level.ordinal() <= LogLevel.ERROR.ordinal()) {
            Log.e("intel-ble", String.format(format, args));
        }
    }
}
