package com.intel.wearable.platform.timeiq.common.preferences;

/**
 * @file ISdkDefaultPrefs.java
 * Central SDK default preferences object
 */
public interface ISdkDefaultPrefs extends IPrefsInner {
}
