/*
 * Callback that receives the key and new value after each successful preference set.
 */
package com.intel.wearable.platform.timeiq.common.preferences;

public interface IPrefsChangedListener
{
    void onChange(String key, Object value);
}
