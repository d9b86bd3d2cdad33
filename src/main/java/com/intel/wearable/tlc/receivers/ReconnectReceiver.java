/*
 * Tells the connection utilities to reconnect the platform when it receives a broadcast with the
 * reconnect action, and ignores all other actions.
 */
package com.intel.wearable.tlc.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.intel.wearable.tlc.TLCWearApplication;

public class ReconnectReceiver  extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals("com.intel.wearable.tlc.RECONNECT_BLE")) {
            TLCWearApplication.getConnectionUtils().reconnectPlatform();
        }

    }
}
