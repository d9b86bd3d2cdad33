/*
 * Registers one broadcast receiver, once, for device idle mode changes on the platform context. On
 * each change it passes a line with the current idle state to CheckSleepReceiver.monitorEvent.
 */
package com.intel.wearable.tlc.tlc_logic.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.system.IPlatformServices;
import com.intel.wearable.tlc.main.CheckSleepReceiver;

/**
 * Watches the device going into and out of idle (doze) while the program runs, and reports it to
 * the SDK logger's monitor as CheckSleepReceiver does.
 */
public class TlcStateController {

    private final Context context;
    private BroadcastReceiver receiver;

    public TlcStateController() {
        context = (Context) ClassFactory.getInstance().resolve(IPlatformServices.class).getContext();
    }

    public synchronized void start() {
        // start is synchronized and the receiver is kept in a field, so repeated calls register
        // only one receiver.
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The intent itself is not read; the current mode is asked of the power manager
                // instead, giving for example "TlcStateController: device idle true" on entering
                // doze.
                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                CheckSleepReceiver.monitorEvent("TlcStateController: device idle " + powerManager.isDeviceIdleMode());
            }
        };
        context.registerReceiver(receiver, new IntentFilter(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED));
    }
}
