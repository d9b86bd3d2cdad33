// Plain stand-in of the Google Play services host (not served here): sends a message to one paired
// device; it reaches onMessageReceived of that device's listener services (WearableHost).
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.concurrent.Callable;

public final class MessageApi {

    /**
     * No getRequestId here, unlike Play services' SendMessageResult.
     */
    public static final class SendMessageResult implements Result {
        private final Status status;

        SendMessageResult(Status status) {
            this.status = status;
        }

        @Override
        public Status getStatus() {
            return status;
        }
    }

    MessageApi() {
    }

    public PendingResult<SendMessageResult> sendMessage(final GoogleApiClient client, final String nodeId, final String path, final byte[] data) {
        return new PendingResult<>(new Callable<SendMessageResult>() {
            @Override
            public SendMessageResult call() {
                if (!client.isConnected()) {
                    return new SendMessageResult(new Status(Status.API_NOT_CONNECTED));
                }
                boolean sent = WearableHost.deliverMessage(nodeId, new MessageEvent(path, data));
                return new SendMessageResult(new Status(sent ? Status.SUCCESS : Status.TARGET_NODE_NOT_CONNECTED));
            }
        });
    }
}
