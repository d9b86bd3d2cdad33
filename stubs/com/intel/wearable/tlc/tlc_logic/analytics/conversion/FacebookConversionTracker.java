// Stand-in for the Facebook ads conversion reporting (an ad service, not to be had here): each
// conversion event is recorded on the device, with its time and value, as reported.
package com.intel.wearable.tlc.tlc_logic.analytics.conversion;

import android.content.Context;
import android.util.Log;

public class FacebookConversionTracker {

    private static final String PREFS = "FacebookConversionTracker";

    public boolean sendUserInstallEvent(Context context) {
        return report(context, "userInstall", null);
    }

    public boolean sendTutorialFinishedEvent(Context context, String value) {
        return report(context, "tutorialFinished", value);
    }

    private boolean report(Context context, String event, String value) {
        Log.d("TLC_FacebookConversionTracker", "report: " + event + " " + value);
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putLong(event, System.currentTimeMillis())
                .putString(event + ".value", value)
                .commit();
    }
}
