/*
 * Defines one constant preference key string, prefixed with its class name.
 */
package com.intel.wearable.platform.timeiq.indoor;

/**
 * Indoor services prefs
 */
public class IndoorPrefs {
    public final static String ENABLE_INDOOR_SERVICES = "IndoorPrefs.ENABLE_INDOOR_SERVICES";

}
