// Plain stand-in of the Google Play services host (not served here): the paired devices (WearableHost).
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class NodeApi {

    public static final class GetConnectedNodesResult implements Result {
        private final Status status;
        private final List<Node> nodes;

        GetConnectedNodesResult(Status status, List<Node> nodes) {
            this.status = status;
            this.nodes = nodes;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public List<Node> getNodes() {
            return nodes;
        }
    }

    NodeApi() {
    }

    public PendingResult<GetConnectedNodesResult> getConnectedNodes(final GoogleApiClient client) {
        return new PendingResult<>(new Callable<GetConnectedNodesResult>() {
            @Override
            public GetConnectedNodesResult call() {
                if (!client.isConnected()) {
                    return new GetConnectedNodesResult(new Status(Status.API_NOT_CONNECTED), Collections.<Node>emptyList());
                }
                // Every paired device is listed, the calling program's own too if paired, while
                // Play services lists only nodes other than the local one.
                return new GetConnectedNodesResult(new Status(Status.SUCCESS), WearableHost.nodes());
            }
        });
    }
}
