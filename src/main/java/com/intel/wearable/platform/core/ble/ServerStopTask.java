/*
 * Runs after the post-disconnect delay unless an ACL reconnect removed it first. It clears the
 * recorded device, closes the GATT server and tells the listener the connection is gone.
 */
package com.intel.wearable.platform.core.ble;

import com.intel.wearable.platform.log.Logger;

/**
 * Handler executed after a specified amount of time to stop the GATT Server
 */
class ServerStopTask implements Runnable {

    final AdapterStateReceiver receiver;

    ServerStopTask(AdapterStateReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        Logger.warning("BLE Server stopped");
        // Cleared first so stopServer skips cancelConnection for a link that is already down.
        receiver.manager.connectedDevice = null;
        receiver.manager.stopServer();
        receiver.manager.listener.onDisconnected();
    }
}
