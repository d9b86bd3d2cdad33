/*
 * Links service registration to advertising. Once the addService call from openServer completes,
 * onServiceAdded starts the advertising cycle through retryAdvertising, unless a device has
 * already completed link setup. Everything else is inherited from GattServerHandler.
 */
package com.intel.wearable.platform.core.ble;

import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.intel.wearable.platform.log.Logger;
import com.intel.wearable.platform.link.callbacks.SessionListener;
import com.intel.wearable.platform.link.config.ConnectionConfig;

/**
 * BLE Gatt server
 *
 */
class ServiceGattServer extends GattServerHandler {

    final AdvertiseManager advertiseManager;

    ServiceGattServer(AdvertiseManager advertiseManager, Context context, ConnectionConfig config, SessionListener sessionListener, com.intel.wearable.platform.link.callbacks.ConnectionCallback listener, GattServerHandler.ConnectionCallback callback) {
        super(context, config, sessionListener, listener, callback);
        this.advertiseManager = advertiseManager;
    }

    @Override
    public void onServiceAdded(int status, BluetoothGattService service) {
        Logger.info("Service added with status %d", status);
        // At this point openServer has left the state at CONNECTING, so the first advertising
        // round starts here.
        if (!isConnected()) {
            advertiseManager.retryAdvertising();
        }
    }


}
