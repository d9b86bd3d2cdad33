/*
 * Static typed getters and setters over the default SharedPreferences. Each call fetches the
 * preferences again. The setters use apply, so later reads see the new value at once while the
 * disk write happens in the background.
 */
package com.intel.wearable.tlc.common;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The watch program's settings, kept in its default shared preferences.
 */
public final class PreferenceUtils {

    private PreferenceUtils() {
    }

    public static int getIntPref(Context context, String key, int defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
    }

    public static void putIntPref(Context context, String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }

    public static boolean getBooleanPref(Context context, String key, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
    }

    public static void putBooleanPref(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }
}
