/*
 * Schedules TlcBgService to be started by AlarmManager five seconds from now, instead of starting
 * it directly.
 */
package com.intel.wearable.tlc.main;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Starts TlcBgService when a direct startService did not: an alarm starts it shortly after.
 */
public class ServiceStarter {

    private static final long START_DELAY = 5000;

    public static void start(Context context) {
        Log.d("TLC_ServiceStarter", "start: TlcBgService in " + START_DELAY + " ms");
        Intent intent = new Intent(context, TlcBgService.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent, so calling start
        // again replaces the pending alarm rather than adding a second one.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Elapsed-realtime timing ignores wall-clock changes, and the WAKEUP type fires even while
        // the device sleeps.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, android.os.SystemClock.elapsedRealtime() + START_DELAY, pendingIntent);
    }
}
