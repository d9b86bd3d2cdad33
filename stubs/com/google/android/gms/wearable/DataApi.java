// Plain stand-in of the Google Play services host (not served here): puts data items; each put reaches
// onDataChanged of the listener services on every paired device (WearableHost).
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.concurrent.Callable;

public final class DataApi {

    public static final class DataItemResult implements Result {
        private final Status status;
        private final DataItem dataItem;

        DataItemResult(Status status, DataItem dataItem) {
            this.status = status;
            this.dataItem = dataItem;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public DataItem getDataItem() {
            return dataItem;
        }
    }

    DataApi() {
    }

    public PendingResult<DataItemResult> putDataItem(final GoogleApiClient client, final PutDataRequest request) {
        return new PendingResult<>(new Callable<DataItemResult>() {
            @Override
            public DataItemResult call() {
                if (!client.isConnected()) {
                    return new DataItemResult(new Status(Status.API_NOT_CONNECTED), null);
                }
                DataItem item = new DataItem(request.path, request.data);
                WearableHost.deliverDataItem(item);
                return new DataItemResult(new Status(Status.SUCCESS), item);
            }
        });
    }
}
