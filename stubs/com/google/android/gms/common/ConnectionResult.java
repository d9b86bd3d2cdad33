// Plain stand-in of the Google Play services host (not served here): the result of a GoogleApiClient connection.
package com.google.android.gms.common;

import android.app.PendingIntent;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /** The stand-in host never needs the user to resolve a failure. */
    public PendingIntent getResolution() {
        // Always null here; in Play services it is the PendingIntent the result was built with.
        return null;
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + errorCode + "}";
    }
}
