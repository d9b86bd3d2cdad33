// Plain stand-in of the Google Play services host (not served here): the base of a program's listener
// service. The host (WearableHost) creates it for a paired device and calls it on the main looper.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class WearableListenerService extends Service {

    /** The action a program's manifest declares on its listener service. */
    public static final String BIND_LISTENER_INTENT_ACTION = "com.google.android.gms.wearable.BIND_LISTENER";

    /**
     * Always null here, while Play services' onBind returns the data layer's binder.
     */
    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    public void onDataChanged(DataEventBuffer dataEvents) {
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }

    public void onPeerConnected(Node peer) {
    }

    public void onPeerDisconnected(Node peer) {
    }
}
