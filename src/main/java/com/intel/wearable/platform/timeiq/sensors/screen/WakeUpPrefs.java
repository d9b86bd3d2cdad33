/*
 * Gathers the string keys under which wake-up settings are stored: one user-preference key for the
 * wake-up time, and four default-preference keys for the start and end hours and minutes.
 */
package com.intel.wearable.platform.timeiq.sensors.screen;

public class WakeUpPrefs {
        /* User preferences keys */
         public static final String USER_PREFS_WAKE_UP_TIME = "WakeUpManager.USER_PREFS_WAKE_UP_TIME";

        /* Default preferences keys */
        public static final String SDK_DEFAULT_PREFS_WAKE_UP_START_HOUR = "WakeUpManager.LONG_WAKE_UP_START_HOUR";
        public static final String SDK_DEFAULT_PREFS_WAKE_UP_START_MINUTE = "WakeUpManager.LONG_WAKE_UP_START_MINUTE";
        public static final String SDK_DEFAULT_PREFS_WAKE_UP_END_HOUR = "WakeUpManager.LONG_WAKE_UP_END_HOUR";
        public static final String SDK_DEFAULT_PREFS_WAKE_UP_END_MINUTE = "WakeUpManager.LONG_WAKE_UP_END_MINUTE";
}
