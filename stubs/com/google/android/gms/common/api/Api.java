// Plain stand-in of the Google Play services host (not served here): the name of an API a GoogleApiClient adds.
package com.google.android.gms.common.api;

public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
