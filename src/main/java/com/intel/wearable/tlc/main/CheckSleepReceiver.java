/*
 * Handles a broadcast by reporting it to the resolved ITSOLogger monitor and storing the current
 * time under CHECK_SLEEP_TIMESTAMP in CheckSleepReceiverPrefs.
 */
package com.intel.wearable.tlc.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;

import java.util.concurrent.TimeUnit;

public class CheckSleepReceiver extends BroadcastReceiver{

    /**
     * 6 hours in milliseconds (21,600,000).
     */
    public static final long LONG_INTERVAL = TimeUnit.HOURS.toMillis(6);
    /**
     * 2 hours in milliseconds (7,200,000).
     */
    public static final long SHORT_INTERVAL = TimeUnit.HOURS.toMillis(2);
    public CheckSleepReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("CheckSleepReceiver", "CheckSleepReceiver: onReceive");
        monitorEvent("CheckSleepReceiver: onReceive");
        SharedPreferences sp = context.getSharedPreferences("CheckSleepReceiverPrefs", Context.MODE_PRIVATE);
        sp.edit().putLong("CHECK_SLEEP_TIMESTAMP", System.currentTimeMillis()).commit();
    }

    /**
     * Any exception from resolving the logger or from monitor is caught and logged, so callers
     * such as AutoStartReceiver continue. String.valueOf keeps a null message from reaching Log.e
     * as null.
     */
    public static void monitorEvent(String eventName) {
        try {
            ClassFactory.getInstance().resolve(ITSOLogger.class).monitor("CheckSleepReceiver", eventName);
        } catch (Exception e) {
            Log.e("CheckSleepReceiver", String.valueOf(e.getMessage()));
        }
    }
}
