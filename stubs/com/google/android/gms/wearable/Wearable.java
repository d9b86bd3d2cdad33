// Plain stand-in of the Google Play services host (not served here): the data layer's entry points.
// In one process the host joins the paired devices of WearableHost.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

public final class Wearable {

    /**
     * An untyped Api here, while Play services types Wearable.API with its WearableOptions.
     */
    public static final Api API = new Api("Wearable.API");
    public static final DataApi DataApi = new DataApi();
    public static final MessageApi MessageApi = new MessageApi();
    public static final NodeApi NodeApi = new NodeApi();
    public static final CapabilityApi CapabilityApi = new CapabilityApi();

    private Wearable() {
    }
}
