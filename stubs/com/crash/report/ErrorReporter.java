// Plain stand-in of the crash-reporting service (its library is not served here): put() keeps
// custom data for the next report; report() writes the throwable with that data to the log (tag
// "ErrorReporter") instead of sending it to the service, then starts the next report afresh.
package com.crash.report;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ErrorReporter {

    private static final String TAG = "ErrorReporter";
    private static final Map<String, Object> customData = new LinkedHashMap<>();

    private ErrorReporter() {
    }

    public static synchronized void put(String key, Object value) {
        customData.put(key, value);
    }

    public static synchronized void report(Throwable throwable) {
        Log.e(TAG, "report: " + customData, throwable);
        customData.clear();
    }
}
