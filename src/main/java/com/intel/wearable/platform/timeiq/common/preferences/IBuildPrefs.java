package com.intel.wearable.platform.timeiq.common.preferences;

/**
 * Build Prefs - built within the build
 */
public interface IBuildPrefs extends IPrefsInner {
}
