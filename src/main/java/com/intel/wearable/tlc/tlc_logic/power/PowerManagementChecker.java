/*
 * Matches the device maker string against a fixed list of lower-case names by substring, so any
 * maker whose name contains a listed name counts.
 */
package com.intel.wearable.tlc.tlc_logic.power;

import android.os.Build;

import java.util.Locale;

/**
 * Tells whether the phone's maker is known to stop background apps (aggressive power management),
 * so the settings screen shows its help link.
 */
public class PowerManagementChecker {

    private static final String[] AGGRESSIVE_MANUFACTURERS = {"huawei", "xiaomi", "oneplus", "oppo", "vivo", "samsung", "meizu", "asus"};

    public boolean isAggressivePowerManagement() {
        // Locale.US keeps the lower-casing independent of the device language; a null maker
        // becomes empty and so matches nothing.
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.US);
        for (String aggressive : AGGRESSIVE_MANUFACTURERS) {
            if (manufacturer.contains(aggressive)) {
                return true;
            }
        }
        return false;
    }
}
