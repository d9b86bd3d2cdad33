/*
 * Sends string payloads to the watch as data items, each holding a key and a send time. Requests
 * made while the client is disconnected wait in a queue and a connect is started; onConnected then
 * empties the queue and sends the items in the order they were requested.
 */
package com.intel.wearable.tlc.wearapi;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's sender to the watch: puts a payload as a data item (path, key) on the data layer,
 * which reaches the watch's listener service. Items given before the client is connected are put
 * once it connects.
 */
public class WearApiClient implements GoogleApiClient.ConnectionCallbacks {

    private static final String LOG_TAG = "WEAR_WearApiClient";

    private final GoogleApiClient googleApiClient;
    /**
     * Kept in step with pendingPaths: the same index refers to the same request, and both lists
     * change only under the pending lock.
     */
    private final List<PutDataMapRequest> pending = new ArrayList<>();
    private final List<String> pendingPaths = new ArrayList<>();

    public WearApiClient(Context context) {
        googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .build();
        googleApiClient.connect();
    }

    /**
     * Puts payload under key in the data item at path. The send time goes in too, so an item
     * with the same payload is still a change.
     */
    public void sendData(String payload, String path, String key) {
        PutDataMapRequest request = PutDataMapRequest.create(path);
        request.getDataMap().putString(key, payload);
        // The current time is added to every item, so two sends with the same payload are still
        // different data items.
        request.getDataMap().putLong("timestamp", System.currentTimeMillis());
        synchronized (pending) {
            // The connection check and the enqueue happen together under the lock, so
            // onConnected's drain cannot miss a request queued at the same moment.
            if (!googleApiClient.isConnected()) {
                pending.add(request);
                pendingPaths.add(path);
                googleApiClient.connect();
                return;
            }
        }
        put(request, path);
    }

    @Override
    public void onConnected(Bundle bundle) {
        List<PutDataMapRequest> requests;
        List<String> paths;
        synchronized (pending) {
            // Takes copies and clears the queues under the lock, then sends outside it, so new
            // sendData calls are not blocked while items are put.
            requests = new ArrayList<>(pending);
            paths = new ArrayList<>(pendingPaths);
            pending.clear();
            pendingPaths.clear();
        }
        for (int i = 0; i < requests.size(); i++) {
            put(requests.get(i), paths.get(i));
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.d(LOG_TAG, "onConnectionSuspended: " + cause);
    }

    private void put(PutDataMapRequest request, final String path) {
        // The result is only logged; a failed put is not retried.
        Wearable.DataApi.putDataItem(googleApiClient, request.asPutDataRequest()).setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
            @Override
            public void onResult(DataApi.DataItemResult result) {
                Log.d(LOG_TAG, "sendData " + path + ": " + result.getStatus());
            }
        });
    }
}
