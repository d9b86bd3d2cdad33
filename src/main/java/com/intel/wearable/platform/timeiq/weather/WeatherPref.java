/*
 * Reads and writes one boolean user pref that selects Celsius over Fahrenheit. isCelsius returns
 * false when the pref is absent and also stores false then, so the default is written on first
 * read.
 */
package com.intel.wearable.platform.timeiq.weather;

import com.intel.wearable.platform.timeiq.common.preferences.IUserPrefs;

/**
 * Weather user preferences
 */
public class WeatherPref {

    private static final String SL_USER_PREFS_IS_CELSIUS = "SL_USER_PREFS_IS_CELSIUS";

    public static boolean isCelsius(IUserPrefs userPrefs) {
        boolean isCelsius = false;
        // contains is checked first so that an unset pref is written once rather than read.
        if (userPrefs.contains(SL_USER_PREFS_IS_CELSIUS)) {
            isCelsius = userPrefs.getBoolean(SL_USER_PREFS_IS_CELSIUS);
        } else {
            userPrefs.setBoolean(SL_USER_PREFS_IS_CELSIUS, false);
        }

        return isCelsius;
    }

    public static void setIsCelsius(IUserPrefs userPrefs, boolean isCelsius) {
        userPrefs.setBoolean(SL_USER_PREFS_IS_CELSIUS, isCelsius);
    }
}
