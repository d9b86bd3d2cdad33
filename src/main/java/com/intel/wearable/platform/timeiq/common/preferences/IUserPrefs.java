package com.intel.wearable.platform.timeiq.common.preferences;

/**
 * @file IUserPrefs.java
 * Central user preferences object
 */
public interface IUserPrefs extends IPrefsInner {
}
