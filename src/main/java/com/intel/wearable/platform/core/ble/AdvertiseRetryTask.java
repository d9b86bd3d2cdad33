/*
 * Runnable that AdvertiseCallbackImpl posts after advertising starts; when it runs, it calls the
 * owning manager's retryAdvertising.
 */
package com.intel.wearable.platform.core.ble;

/**
 * Handler executed after the advertising has run for the configured time to check
 * that a device has connected.
 *
 */
class AdvertiseRetryTask implements Runnable {

    final AdvertiseCallbackImpl callback;

    AdvertiseRetryTask(AdvertiseCallbackImpl callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.manager.retryAdvertising();
    }
}
