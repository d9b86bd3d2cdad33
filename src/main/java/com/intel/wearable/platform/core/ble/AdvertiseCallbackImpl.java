/*
 * Receives the result of an advertising start. On success it arms an AdvertiseRetryTask on the
 * manager's handler after the config's maximum timeout; onConnected removes the task if a device
 * completes setup first. On failure it closes the server and reports ADVERTISING to the connection
 * listener.
 */
package com.intel.wearable.platform.core.ble;

import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseSettings;

import com.intel.wearable.platform.log.Logger;
import com.intel.wearable.platform.link.callbacks.ConnectionCallback.ConnectionError;

/**
 * Callback to catch the advertise events
 */
class AdvertiseCallbackImpl extends AdvertiseCallback {

    final AdvertiseManager manager;

    AdvertiseCallbackImpl(AdvertiseManager manager) {
        this.manager = manager;
    }

    @Override
    public void onStartSuccess(AdvertiseSettings settingsInEffect) {
        super.onStartSuccess(settingsInEffect);
        Logger.info("onStartSuccess() called with: settingsInEffect = [%s]", settingsInEffect);
        // Kept in manager.resumeTask so onConnected can remove it before it fires.
        manager.resumeTask = new AdvertiseRetryTask(this);
        manager.handler.postDelayed(manager.resumeTask, manager.config.getMaxTimeout());
    }

    @Override
    public void onStartFailure(int errorCode) {
        super.onStartFailure(errorCode);
        Logger.error("onStartFailure() called with: errorCode = [%s]", errorCode);
        manager.stopServer();
        manager.listener.onError(ConnectionError.ADVERTISING, null);
    }
}
