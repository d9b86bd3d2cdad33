/*
 * Keeps one shared instance that posts and removes a single ongoing "Disconnected" notification.
 * The notification carries an inline "Reconnect" action that fires a broadcast. init must run
 * before show or cancel, because both use the notification manager it creates; the same fixed id
 * ties the show and cancel calls together.
 */
package com.intel.wearable.tlc.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.intel.wearable.tlc.R;

public class DisconnectNotifier {

    private static DisconnectNotifier instance = null;
    /**
     * Static, so after the first init every later call to init is ignored, whatever context it
     * passes.
     */
    private static boolean initialized;
    private NotificationManagerCompat notificationManager;

    private Context context;

    private DisconnectNotifier() {
        // Exists only to defeat instantiation.
    }

    /**
     * Creates the instance lazily on first call and returns that same object afterwards.
     */
    public static DisconnectNotifier getInstance() {
        if(instance == null) {
            instance = new DisconnectNotifier();
        }
        return instance;
    }

    /**
     * Stores the first context given and builds the manager from it; later contexts are not used.
     */
    public void init(Context context) {
        if (!initialized) {
            this.context = context;
            notificationManager = NotificationManagerCompat.from(this.context);
            initialized = true;
        }
    }

    /**
     * Marked ongoing, so the user cannot swipe it away; it stays until
     * cancelDisconnectedNotification runs or the same id is posted again.
     */
    public void showDisconnectedNotification() {

        //create intent that I want to execute
        Intent reconnectIntent = new Intent("com.intel.wearable.tlc.RECONNECT_BLE");

        //create a pending intent which waits for an event to happen
        PendingIntent reconnectPendingIntent =
                PendingIntent.getBroadcast(context, 0, reconnectIntent, 0);

        //create an action object that encapsulates the pending intent (the thing I want to execute)
        NotificationCompat.Action.WearableExtender actionExtender = new NotificationCompat.Action.WearableExtender()
                .setHintDisplayActionInline(true)
                .setHintLaunchesActivity(false);

        NotificationCompat.Action reconnectAction =
                new NotificationCompat.Action.Builder(R.drawable.ic_no_connection,
                        "Reconnect", reconnectPendingIntent)
                        .extend(actionExtender)
                        .build();

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle("Disconnected")
                        .setContentText("Ensure phone is in range and midu app is running.")
                        .setOngoing(true)
                        .addAction(reconnectAction);


        // Id 111 is the key for this notification; posting again replaces the existing one instead
        // of stacking a second.
        notificationManager.notify(111, notificationBuilder.build());

    }

    public void cancelDisconnectedNotification() {
        // Removes only the notification posted under id 111.
        notificationManager.cancel(111);
    }

}
