// Plain stand-in of the Google Play services host (not served here): a DataMap to put under a path.
package com.google.android.gms.wearable;

/**
 * No getUri, setUrgent or createWithAutoAppendedId, unlike Play services.
 */
public final class PutDataMapRequest {

    private final String path;
    private final DataMap dataMap = new DataMap();

    private PutDataMapRequest(String path) {
        this.path = path;
    }

    public static PutDataMapRequest create(String path) {
        return new PutDataMapRequest(path);
    }

    public DataMap getDataMap() {
        return dataMap;
    }

    public PutDataRequest asPutDataRequest() {
        return new PutDataRequest(path, dataMap.toByteArray());
    }
}
