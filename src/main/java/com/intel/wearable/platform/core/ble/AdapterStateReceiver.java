/*
 * Reacts to system Bluetooth broadcasts for AdvertiseManager by writing its package-private fields
 * directly. An ACL connect records the device and cancels any pending delayed stop. An ACL
 * disconnect schedules a ServerStopTask after the config's initial delay, so a quick reconnect
 * keeps the server open. Adapter off tears everything down and reports disconnection, and adapter
 * on reopens the server.
 */
package com.intel.wearable.platform.core.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.intel.wearable.platform.log.Logger;

/**
 * Intent receiver to manage connection state changes.
 */
class AdapterStateReceiver extends BroadcastReceiver {

    final AdvertiseManager manager;

    AdapterStateReceiver(AdvertiseManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        Logger.debug("Action " + action + " received");
        switch (action) {
            case BluetoothDevice.ACTION_ACL_CONNECTED:
                // Recorded so that stopServer can later cancel the connection to this device.
                manager.connectedDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Logger.debug("Connected to " + manager.connectedDevice.getName());
                if (manager.serverStopTask != null) {
                    manager.handler.removeCallbacks(manager.serverStopTask);
                    manager.serverStopTask = null;
                }
                // If link setup is not complete, start() calls openServer, which reports
                // ALREADY_CONNECTING while a setup is still pending.
                if (!manager.isConnected()) {
                    manager.start();
                }
                break;
            case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                // Wait before stopping the server; a reconnection in the meantime cancels the stop
                Logger.warning("BLE Connection has been lost");
                manager.serverStopTask = new ServerStopTask(this);
                manager.handler.postDelayed(manager.serverStopTask, manager.config.getInitialDelay());
                break;
            case BluetoothAdapter.ACTION_STATE_CHANGED:
                // Defaults to -1 when the extra is missing; that matches neither branch, so
                // nothing happens.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                if (state == BluetoothAdapter.STATE_OFF) {
                    Logger.debug("Bluetooth is off");
                    // Clearing the device first makes stopServer skip cancelConnection and only
                    // close the server.
                    manager.connectedDevice = null;
                    manager.stopServer();
                    manager.listener.onDisconnected();
                } else if (state == BluetoothAdapter.STATE_ON) {
                    Logger.debug("Bluetooth is on");
                    // Reopening the server re-registers the service, and its callback restarts the
                    // advertising cycle.
                    manager.openServer();
                }
                break;
        }
    }

}
