/*
 * Posts one notification on upgrade. show creates a channel on Android O and later, builds a
 * pending intent that starts SplashActivity in a new task, and posts a notification that clears
 * itself when tapped. Posting under a fixed tag and id means a new upgrade replaces an earlier
 * notice instead of stacking.
 */
package com.intel.wearable.tlc.tlc_logic.upgrade;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.system.IPlatformServices;
import com.intel.wearable.tlc.R;
import com.intel.wearable.tlc.main.SplashActivity;

/**
 * Tells the user that the program was upgraded; the notification opens the program, whose
 * tutorial shows what is new and cancels it (TutorialActivity's tag and id).
 */
public class UpgradeNotifier {

    /**
     * This tag and id must stay the same as those the tutorial cancels with.
     */
    private static final String TAG = "BG_UPGRADE_NOTIFICATION_TAG";
    private static final int ID = 10;
    private static final String CHANNEL_ID = "TLC_UPGRADE";

    private final Context context;

    public UpgradeNotifier() {
        context = (Context) ClassFactory.getInstance().resolve(IPlatformServices.class).getContext();
    }

    public void show(int version) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Level 26 is Android O, the first level with notification channels; repeat creation with
        // the same id is allowed.
        if (Build.VERSION.SDK_INT >= 26) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.phone_upgrade_notification_title), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(context, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The version is the request code, so each version gets its own pending intent, and
        // FLAG_UPDATE_CURRENT refreshes one already made for the same version.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, version, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // NotificationCompat ignores the channel id on releases before O.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notif)
                .setContentTitle(context.getString(R.string.phone_upgrade_notification_title))
                .setContentText(context.getString(R.string.phone_upgrade_notification_text))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        notificationManager.notify(TAG, ID, builder.build());
    }
}
