package com.intel.wearable.platform.timeiq.common.preferences;

/**
 * @file PrefsFileType.java
 * The type of the preferences file within the platform.
 */
public enum PrefsFileType {
    /**
     * Build preferences
     */
    BuildPrefs,
    /**
     * SDK default preferences
     */
    SdkDefaultPrefs,
}
