package com.intel.wearable.tlc.wear;

/**
 * The phone's view of its watch link: connected while the watch program is active and its peer
 * is connected.
 */
public class WearConnectionManager {

    private volatile boolean active;
    private volatile boolean peerConnected;

    public boolean isConnected() {
        return active && peerConnected;
    }

    public void disconnect() {
        active = false;
        peerConnected = false;
    }
}
