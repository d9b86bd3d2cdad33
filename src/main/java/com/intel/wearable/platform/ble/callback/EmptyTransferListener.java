/*
 * ConnectionCallback whose connected, disconnected and error callbacks all do nothing, for callers
 * that must pass a callback but ignore connection events.
 */
package com.intel.wearable.platform.ble.callback;

import com.intel.wearable.platform.link.callbacks.ConnectionCallback;
import com.intel.wearable.platform.link.callbacks.SignalPair;

public class EmptyTransferListener implements ConnectionCallback {


    @Override
    public void onConnected() {

    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onError(ConnectionError error, SignalPair signal) {

    }
}
