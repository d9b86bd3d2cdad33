/*
 * Handles the keep-alive notification actions. ACTION_OPEN_APP_INFO and ACTION_SWIPE both record
 * the time, cancel the notification and close system dialogs. ACTION_OPEN_APP_INFO then also opens
 * this app's details page in system settings.
 */
package com.intel.wearable.tlc.main;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

public class KeepAliveReceiver extends BroadcastReceiver {

    public KeepAliveReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("KeepAliveReceiver", "KeepAliveReceiver: onReceive +");
        if (intent != null) {
            String intentAction = intent.getAction();
            Log.d("KeepAliveReceiver", "KeepAliveReceiver: intentAction=" + intentAction);
            // Any other action is only logged.
            if ("ACTION_OPEN_APP_INFO".equals(intentAction) || "ACTION_SWIPE".equals(intentAction)) {
                SharedPreferences sp = context.getSharedPreferences("KeepAliveService_Prefs", Context.MODE_PRIVATE);
                // Stores the time of the user's action under NOTIFICATION_DISPLAYED_TIMESTAMP,
                // written synchronously with commit.
                sp.edit().putLong("NOTIFICATION_DISPLAYED_TIMESTAMP", System.currentTimeMillis()).commit();
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Cancellation matches on both tag and id, so these must equal the values used
                // when the notification was posted.
                notificationManager.cancel("KeepAliveNotificationCreator", 12);

                // close system dialogs
                Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                context.sendBroadcast(closeDialog);
            }
            if ("ACTION_OPEN_APP_INFO".equals(intentAction)) {
                final Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                i.setData(Uri.parse("package:" + context.getPackageName()));
                // NEW_TASK is required because a receiver's Context is not an Activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        } else {
            // Only a null intent reaches this branch; a non-null intent with a null action goes
            // through the checks above and matches neither.
            Log.e("KeepAliveReceiver", "missing intent action");
        }
    }
}
