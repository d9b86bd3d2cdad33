/*
 * Runnable posted by retryAdvertising as the pause between rounds; when it runs, it starts the
 * next advertising round.
 */
package com.intel.wearable.platform.core.ble;

/**
 * Handler executed after a specified amount of time to trigger the start of the advertising.
 */
class AdvertiseStartTask implements Runnable {

    final AdvertiseManager manager;

    AdvertiseStartTask(AdvertiseManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.startAdvertising();
    }
}
