// Plain stand-in of the Google Play services host (not served here): receives a PendingResult on the main looper.
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
