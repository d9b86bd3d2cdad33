/*
 * IBuildPrefs implementation that keeps only booleans, in a plain in-memory map that has no
 * storage and no init. setBoolean stores a value and getBoolean reads it back. Every other getter
 * returns zero or null for any key, and every other setter ignores its arguments and returns null.
 */
package com.intel.wearable.platform.timeiq.common.preferences;

import com.intel.wearable.platform.timeiq.api.common.result.Result;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BuildPrefsStub implements IBuildPrefs
{

    /**
     * Holds only the entries written by setBoolean; nothing here is ever persisted.
     */
    Map<String, Object> prefs = new HashMap<>();

    @Override
    public void init() {
        //nothing to do
    }

    @Override
    public boolean isInitOccured() {
        // Returns false even after init is called, since init does nothing.
        return false;
    }

    @Override
    public void registerForChange(IPrefsChangedListener listener) {
        // nothing to do
    }

    @Override
    public void unregisterForChange(IPrefsChangedListener listener) {
        // nothing to do
    }

    @Override
    public boolean contains(String key) {
        // Returns false even for keys stored through setBoolean.
        return false;
    }

    @Override
    public int getInt(String key) {
        // Returns 0 for every key, where APrefsInner would throw InputMismatchException.
        return 0;
    }

    @Override
    public long getLong(String key) {
        return 0;
    }

    @Override
    public float getFloat(String key) {
        return 0;
    }

    @Override
    public double getDouble(String key) {
        return 0;
    }

    @Override
    public boolean getBoolean(String key) {
        Object returningValue = prefs.get(key);
        // A missing or non-Boolean entry reads as false. For example, after setBoolean("X", true),
        // getBoolean("X") is true and getBoolean("Y") is false.
        boolean returningValueAsBoolean = returningValue != null && returningValue instanceof Boolean &&  ((Boolean)returningValue).booleanValue();
        return returningValueAsBoolean;
    }

    @Override
    public String getString(String key) {
        return null;
    }

    @Override
    public List<String> getStringArray(String key) {
        return null;
    }

    @Override
    public Map getMap(String key) {
        return null;
    }

    @Override
    public Result setInt(String key, int value) {
        return null;
    }

    @Override
    public Result setLong(String key, long value) {
        return null;
    }

    @Override
    public Result setFloat(String key, float value) {
        return null;
    }

    @Override
    public Result setDouble(String key, double value) {
        return null;
    }

    @Override
    public Result setBoolean(String key, boolean value) {
        // The value is autoboxed to Boolean, which is the type getBoolean checks for. Null is
        // returned instead of a Result.
        prefs.put(key, value);
        return null;
    }

    @Override
    public Result setString(String key, String value) {
        return null;
    }

    @Override
    public Result setStringArray(String key, List<String> value) {
        return null;
    }

    @Override
    public Result setMap(String key, Map value) {
        return null;
    }
}
