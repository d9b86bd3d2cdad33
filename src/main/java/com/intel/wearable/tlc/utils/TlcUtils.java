/*
 * Writes the program's version name to the SDK logger once, at init. Both the context and the
 * logger are resolved from ClassFactory, so init must run after those services have been
 * registered there.
 */
package com.intel.wearable.tlc.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.system.IPlatformServices;

/**
 * init() runs when the SDK is set up for the program: it writes the program's version to the SDK
 * log, so that the log tells which version wrote it.
 */
public class TlcUtils {

    private static final String TAG = "TLC_TlcUtils";

    public void init() {
        ClassFactory classFactory = ClassFactory.getInstance();
        // The platform context comes back untyped and is cast to an Android Context to reach the
        // package manager.
        Context context = (Context) classFactory.resolve(IPlatformServices.class).getContext();
        String version;
        try {
            // Flag 0 asks for the basic package info only, which already includes versionName.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The package-not-found case falls back to a fixed text, so the log line is still
            // written.
            version = "unknown";
        }
        classFactory.resolve(ITSOLogger.class).d(TAG, "init: TLC version " + version);
    }
}
