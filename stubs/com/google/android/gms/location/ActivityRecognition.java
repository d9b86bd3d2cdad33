// Plain stand-in of the Google Play services host (not served here): activity recognition. The host
// has no sensors of its own: report() is given the recognised activities (by a test, as the device
// would) and hands them to every PendingIntent that requested updates, as ActivityRecognitionResult.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ActivityRecognition {

    public static final Api API = new Api("ActivityRecognition.API");
    public static final ActivityRecognitionApi ActivityRecognitionApi = new ActivityRecognitionApi();

    private ActivityRecognition() {
    }

    /** Reports recognised activities to every requester; false when none has requested updates. */
    public static boolean report(ActivityRecognitionResult result) {
        Map<PendingIntent, Context> requests;
        synchronized (ActivityRecognitionApi.requests) {
            requests = new LinkedHashMap<>(ActivityRecognitionApi.requests);
        }
        for (Map.Entry<PendingIntent, Context> r : requests.entrySet()) {
            Intent fillIn = new Intent().putExtra(ActivityRecognitionResult.EXTRA, result);
            try {
                r.getKey().send(r.getValue(), 0, fillIn);
            } catch (PendingIntent.CanceledException e) {
                synchronized (ActivityRecognitionApi.requests) {
                    ActivityRecognitionApi.requests.remove(r.getKey());
                }
            }
        }
        return !requests.isEmpty();
    }

    public static final class ActivityRecognitionApi {

        final Map<PendingIntent, Context> requests = new LinkedHashMap<>();

        ActivityRecognitionApi() {
        }

        /** The host reports whenever it is given activities, whatever the interval. */
        public void requestActivityUpdates(GoogleApiClient client, long detectionIntervalMillis, PendingIntent callbackIntent) {
            synchronized (requests) {
                requests.put(callbackIntent, client.getContext());
            }
        }

        /**
         * Returns nothing rather than the PendingResult<Status> of Play services.
         */
        public void removeActivityUpdates(GoogleApiClient client, PendingIntent callbackIntent) {
            synchronized (requests) {
                requests.remove(callbackIntent);
            }
        }
    }
}
