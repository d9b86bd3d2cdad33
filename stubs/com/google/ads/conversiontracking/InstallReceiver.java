// Plain stand-in of Google's ads conversion-tracking install receiver (ad services are not rebuilt
// here): it takes the install-referrer broadcast and writes the referrer to the log instead of
// reporting the install to the ad service.
package com.google.ads.conversiontracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class InstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("InstallReceiver", "install referrer: " + (intent == null ? null : intent.getStringExtra("referrer")));
    }
}
