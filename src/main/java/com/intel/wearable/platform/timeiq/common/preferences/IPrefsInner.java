package com.intel.wearable.platform.timeiq.common.preferences;

import com.intel.wearable.platform.timeiq.api.common.result.Result;

import java.util.List;
import java.util.Map;

/**
 * @file IPrefsInner.java
 * Central preferences object
 */
public interface IPrefsInner {
    /**
     * Must run before the getters and setters. isInitOccured reports whether it has.
     */
    void init(); //initializing the prefs inner
    //Object related API
    void registerForChange(IPrefsChangedListener listener);
    void unregisterForChange(IPrefsChangedListener listener);
    boolean isInitOccured();
    //Inner interface used to access and change the values of the properties file
    boolean contains(String key);
    boolean getBoolean(String key);
    float getFloat(String key);
    double getDouble(String key);
    @SuppressWarnings("unused")
    Map getMap(String key);
    @SuppressWarnings("unused")
    Result setMap(String key, Map value);
    int getInt(String key);
    long getLong(String key);
    String getString(String key);
    List<String> getStringArray(String key);
    Result setBoolean(String key, boolean value);
    Result setFloat(String key, float value);
    Result setDouble(String key, double value);
    Result setInt(String key, int value);
    Result setLong(String key, long value);
    Result setString(String key, String value);
    @SuppressWarnings("unused")
    Result setStringArray(String key, List<String> value);
}
