/*
 * Puts off the watch setup invitation by an hour. setAlarm registers a one-shot wake-up alarm that
 * fires AlarmReceiver, which posts a notification opening WatchSetupActivity and records in shared
 * preferences that it was shown. setAlarm reads that same flag first, so once the receiver has
 * run, further calls set no alarm. Calling setAlarm again before the alarm fires moves it to an
 * hour after the latest call, because every call builds the same pending intent.
 */
package com.intel.wearable.tlc.tlc_logic.scheduling;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.system.IPlatformServices;
import com.intel.wearable.tlc.R;
import com.intel.wearable.tlc.main.WatchSetupActivity;

/**
 * Once the watch companion app is on the phone, sets an alarm that later shows a notification
 * inviting the user to set up the watch (WatchSetupActivity). The notification is shown once.
 */
public class WearNotificationScheduler {

    private static final String LOG_TAG = "TLC_WearNotificationScheduler";
    /**
     * The preferences file and key are shared between the instance and the static receiver, which
     * both reach them through prefs.
     */
    private static final String PREFS = "WEAR_NOTIFICATION_PREFS";
    private static final String SHOWN_KEY = "WEAR_NOTIFICATION_SHOWN";
    private static final String CHANNEL_ID = "wear_setup";
    /**
     * A fixed id for the notify call, so posting again replaces the earlier notification rather
     * than adding one.
     */
    private static final int NOTIFICATION_ID = 7301;
    /**
     * 60 * 60 * 1000 = 3,600,000 ms, which is one hour after setAlarm.
     */
    static final long ALARM_DELAY_MS = 60 * 60 * 1000L;

    private final Context context;

    public WearNotificationScheduler() {
        this((Context) ClassFactory.getInstance().resolve(IPlatformServices.class).getContext());
    }

    public WearNotificationScheduler(Context context) {
        // Keeps the application context, which outlives any Activity that might be passed in.
        this.context = context.getApplicationContext();
    }

    /** Sets (or moves) the alarm, unless the notification was already shown; from names the caller. */
    public void setAlarm(String from) {
        if (prefs(context).getBoolean(SHOWN_KEY, false)) {
            Log.d(LOG_TAG, "setAlarm from " + from + ": notification already shown");
            return;
        }
        // Request code 0 with the same receiver intent yields one PendingIntent, and AlarmManager
        // replaces an alarm already set with a matching intent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(context, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP counts wall-clock time and wakes the device when the alarm fires.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + ALARM_DELAY_MS, pendingIntent);
        Log.d(LOG_TAG, "setAlarm from " + from);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The alarm: shows the watch setup notification. */
    public static class AlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder;
            // On Android O and later a notification needs a channel, and creating it again with
            // the same id on each alarm is allowed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.wear_setup_notification_title), NotificationManager.IMPORTANCE_DEFAULT));
                builder = new Notification.Builder(context, CHANNEL_ID);
            } else {
                // Below O the builder takes no channel.
                builder = new Notification.Builder(context);
            }
            Intent setupIntent = new Intent(context, WatchSetupActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The small icon is the app's own icon, taken from its application info.
            builder.setSmallIcon(context.getApplicationInfo().icon)
                    .setContentTitle(context.getString(R.string.wear_setup_notification_title))
                    .setContentText(context.getString(R.string.wear_setup_notification_text))
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getActivity(context, 0, setupIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            manager.notify(NOTIFICATION_ID, builder.build());
            // Written only after the notification is posted, so setAlarm stops scheduling once the
            // user has actually been shown it.
            prefs(context).edit().putBoolean(SHOWN_KEY, true).apply();
        }
    }
}
