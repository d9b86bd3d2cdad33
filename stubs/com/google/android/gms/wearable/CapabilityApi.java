// Plain stand-in of the Google Play services host (not served here): which paired devices declare a
// capability (WearableHost.pair), and listeners told when a device with it is paired or unpaired.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.Collections;
import java.util.concurrent.Callable;

public final class CapabilityApi {

    public static final int FILTER_ALL = 0;

    public interface CapabilityListener {
        void onCapabilityChanged(CapabilityInfo capabilityInfo);
    }

    public static final class GetCapabilityResult implements Result {
        private final Status status;
        private final CapabilityInfo capability;

        GetCapabilityResult(Status status, CapabilityInfo capability) {
            this.status = status;
            this.capability = capability;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public CapabilityInfo getCapability() {
            return capability;
        }
    }

    CapabilityApi() {
    }

    /** All paired devices are in reach, so every filter gives the same nodes. */
    public PendingResult<GetCapabilityResult> getCapability(final GoogleApiClient client, final String capability, int nodeFilter) {
        return new PendingResult<>(new Callable<GetCapabilityResult>() {
            @Override
            public GetCapabilityResult call() {
                if (!client.isConnected()) {
                    return new GetCapabilityResult(new Status(Status.API_NOT_CONNECTED),
                            new CapabilityInfo(capability, Collections.<Node>emptySet()));
                }
                return new GetCapabilityResult(new Status(Status.SUCCESS), WearableHost.capability(capability));
            }
        });
    }

    /**
     * Returns nothing and registers even when the client is not connected; the Play services call
     * returns a PendingResult<Status>.
     */
    public void addCapabilityListener(GoogleApiClient client, CapabilityListener listener, String capability) {
        WearableHost.addCapabilityListener(capability, listener);
    }

    public void removeCapabilityListener(GoogleApiClient client, CapabilityListener listener, String capability) {
        WearableHost.removeCapabilityListener(capability, listener);
    }
}
