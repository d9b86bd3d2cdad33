package com.intel.wearable.platform.timeiq.ttlAlerts;

/**
 * Holds preference key names; each value is a key string, not a time.
 */
public class TTLPrefs {
    /**
     * how much time before TTL the alert should pop
     */
    public static final String DEFAULT_REMINDER_TIME_BEFORE_TTL = "TTLPrefs.DEFAULT_REMINDER_TIME_BEFORE_TTL";

}
