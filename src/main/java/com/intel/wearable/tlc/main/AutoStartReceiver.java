/*
 * On boot completion, optionally stamps and monitors the event, then starts TlcBgService. On API
 * levels above N_MR1, it falls back to ServiceStarter when startService returns null.
 */
package com.intel.wearable.tlc.main;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.intel.wearable.tlc.tlc_logic.config.LogFlags;

public class AutoStartReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("TLC_AutoStartReceiver", "AutoStartReceiver");
        Log.d("TLC_AutoStartReceiver", "BroadcastReceiver: onCreate +");
        // A null intent or any other action is only logged.
        if (intent != null && Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            if (LogFlags.CHECK_SLEEP_MONITOR) {
                SharedPreferences sp = context.getSharedPreferences("CheckSleepReceiverPrefs", Context.MODE_PRIVATE);
                // Writes the same preferences file and key that CheckSleepReceiver uses, so boot
                // also counts as a recorded check. commit writes synchronously.
                sp.edit().putLong("CHECK_SLEEP_TIMESTAMP", System.currentTimeMillis()).commit();
                CheckSleepReceiver.monitorEvent("TLC_AutoStartReceiver");
            }
            Log.d("TLC_AutoStartReceiver", "onReceive with action : " + intent.getAction());
            Intent startIntent = new Intent(context, TlcBgService.class);
            ComponentName componentName = context.startService(startIntent);
            // The fallback applies only above N_MR1. On older levels, a null result from
            // startService is ignored.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                if (componentName == null) {
                    ServiceStarter.start(context);
                }
            }
        }
        Log.d("TLC_AutoStartReceiver", "BroadcastReceiver: onCreate -");
    }

}
