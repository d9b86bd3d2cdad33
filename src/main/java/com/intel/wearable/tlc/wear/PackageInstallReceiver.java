/*
 * Reacts to package-install broadcasts by scheduling the wear notification alarm when the
 * installed package name contains the Wear companion app's package name.
 */
package com.intel.wearable.tlc.wear;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.tlc.tlc_logic.scheduling.WearNotificationScheduler;

/**
 * Broadcast receiver that gets notified of package install events
 */
public class PackageInstallReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = "TLC_PackageInstallReceiver";

    /**
     * Check if com.google.android.wearable.app was installed, and if so set the alarm
     * for the wear notification
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        Uri uri = intent.getData();
        // Package broadcasts carry a package: URI whose scheme-specific part is the package name.
        // A missing URI yields null, and then nothing is scheduled.
        String packageName = uri != null ? uri.getSchemeSpecificPart() : null;
        Log.d(LOG_TAG, "onReceive: package name: " + packageName);
        // Uses contains rather than equals, so any name holding this text as a substring also
        // matches.
        boolean isGoogleWear = packageName != null && packageName.contains("com.google.android.wearable.app");

        if (isGoogleWear) {
            // Resolution or scheduling failures are logged and swallowed, so the receiver itself
            // never throws.
            try {
                WearNotificationScheduler scheduler = ClassFactory.getInstance().resolve(WearNotificationScheduler.class);
                scheduler.setAlarm("onReceive");
            } catch (Exception e) {
                Log.e(LOG_TAG, "onReceive: Error - Failed to setAlarmForWearNotification", e);
            }
        }
    }
}
