// Plain stand-in of the Google Play services host (not served here): the result of a call.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
