// Plain stand-in of the Google Play services host (not served here): a data item to put.
package com.google.android.gms.wearable;

/**
 * No public getters or setUrgent, unlike Play services.
 */
public final class PutDataRequest {

    final String path;
    final byte[] data;

    PutDataRequest(String path, byte[] data) {
        this.path = path;
        this.data = data;
    }
}
