// Plain stand-in of the Google Play services host (not served here): a data item (a path and its bytes).
package com.google.android.gms.wearable;

/**
 * No getUri or getAssets here, unlike Play services' DataItem.
 */
public final class DataItem {

    private final String path;
    private final byte[] data;

    DataItem(String path, byte[] data) {
        this.path = path;
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public String toString() {
        return "DataItem{path=" + path + ", size=" + (data == null ? 0 : data.length) + "}";
    }
}
