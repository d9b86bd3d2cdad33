// Plain stand-in of the wearable library's remote intent (the watch system's "open on phone", not
// served here): the intent is started on the peer device that WearableHost has paired in this
// process, as that device's system would start it; the receiver gets RESULT_OK, or RESULT_FAILED
// when there is no peer.
package com.google.android.wearable.intent;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

import com.google.android.gms.wearable.WearableHost;

public final class RemoteIntent {

    public static final int RESULT_OK = 0;
    public static final int RESULT_FAILED = 1;

    private RemoteIntent() {
    }

    public static void startRemoteActivity(Context context, Intent intent, ResultReceiver resultReceiver) {
        // Any intent is sent on, while the wearable library throws unless it is a browsable
        // ACTION_VIEW intent with a URI.
        boolean started = WearableHost.startOnPeer(intent);
        if (resultReceiver != null) {
            resultReceiver.send(started ? RESULT_OK : RESULT_FAILED, null);
        }
    }
}
