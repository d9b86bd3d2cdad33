/*
 * Holds one flag, written through setSyncEnabled; volatile, so a write on one thread is seen by
 * readers on other threads.
 */
package com.intel.wearable.tlc.engine.messaging;

/**
 * Whether the places sync from the cloud is still due (TlcBgService runs it at start until it
 * succeeds).
 */
public class PlacesSyncer {

    private volatile boolean syncEnabled;

    public void setSyncEnabled(boolean syncEnabled) {
        this.syncEnabled = syncEnabled;
    }
}
