// Plain stand-in of the Zendesk support SDK (not served here): its logger writes to android.util.Log.
package com.zendesk.logger;

import android.util.Log;

public final class Logger {

    private Logger() {
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
