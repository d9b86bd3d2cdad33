package com.intel.wearable.platform.timeiq.common.preferences;

/**
 * @file IPrefsLoader.java
 * This interface allows the platform to load the preferences without being aware to the platform or OS.
 */
public interface IPrefsLoader {
    /**
     * Returns the whole content of the resource file of the given type as one string.
     */
    String getPrefsResourceFileAsString(PrefsFileType prefsFileType);
}
