/*
 * Handles the install-referrer broadcast: it first hands the same intent to two library receivers,
 * then, for the store's INSTALL_REFERRER action, saves the referrer text in private preferences.
 */
package com.intel.wearable.tlc.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.ads.conversiontracking.InstallReceiver;
import com.mixpanel.android.mpmetrics.InstallReferrerReceiver;

public class TlcInstallReferrerReceiver extends BroadcastReceiver {

    public TlcInstallReferrerReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d("TLC_TlcInstallReferrerReceiver", "onReceive");

        InstallReferrerReceiver installReferrerReceiver = new InstallReferrerReceiver();
        installReferrerReceiver.onReceive(context, intent);

        InstallReceiver installReceiver = new InstallReceiver();
        installReceiver.onReceive(context, intent);

        String action = intent.getAction();
        String referrer = intent.getStringExtra("referrer");

        // Only this action stores anything; any other action is logged as an error, after the
        // library receivers have already handled the intent.
        if ("com.android.vending.INSTALL_REFERRER".equals(action)) {

            SharedPreferences sharedPreferences = context.getSharedPreferences("INSTALL_REFERRER_PREFS", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            // A missing referrer extra is saved as UnknownReferrer, so both keys are always
            // written.
            String sentReferrer = referrer != null ? referrer : "UnknownReferrer";
            editor.putString("REFERRER_KEY",sentReferrer);
            editor.putString("REFERRER_CONSISTENT_KEY",sentReferrer);

            // commit writes synchronously and reports whether the save succeeded, which picks the
            // log line.
            if(editor.commit()) {
                Log.d("TLC_TlcInstallReferrerReceiver", "got referrer: " + sentReferrer);
            } else {
                Log.e("TLC_TlcInstallReferrerReceiver", "got referrer: " + sentReferrer + " but could not save it");
            }
        } else {
            Log.e("TLC_TlcInstallReferrerReceiver", "got referrer: with wrong action: " + action + " referrer: " + referrer);
        }


    }
}
