// Plain stand-in of the Google Play services host (not served here): a message that reached a listener service.
package com.google.android.gms.wearable;

/**
 * No getSourceNodeId or getRequestId, unlike Play services' MessageEvent.
 */
public final class MessageEvent {

    private final String path;
    private final byte[] data;

    MessageEvent(String path, byte[] data) {
        this.path = path;
        this.data = data;
    }

    public String getPath() {
        return path;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public String toString() {
        return "MessageEvent{path=" + path + ", size=" + (data == null ? 0 : data.length) + "}";
    }
}
