/*
 * SDK default preferences bound to the SdkDefaultPrefs file type and stored through a PrefsStorage
 * of this class; writes are allowed only for keys that already exist.
 */
package com.intel.wearable.platform.timeiq.common.preferences;

import com.intel.wearable.platform.timeiq.api.common.result.Result;

/**
 * @file SdkDefaultPrefs.java
 * SDK default preferences object.
 */
public final class SdkDefaultPrefs extends APrefsInner implements ISdkDefaultPrefs {

    @Override
    public void init() {
        super.init(PrefsFileType.SdkDefaultPrefs);
    }

    @Override
    protected PrefsStorage createAndReturnStorage() {
        return new PrefsStorage<>(this, SdkDefaultPrefs.class);
    }

    @Override
    public String getObjectId() {
        // The fully qualified class name serves as the id, so every instance shares one id.
        return SdkDefaultPrefs.class.getName();
    }

    /**
     * set is limited to the known keys
     */
    @Override
    protected Result set(String key, Object value) {
        // Unknown keys throw UnsupportedOperationException instead of returning a failed Result.
        if (!contains(key)) {
            throw new UnsupportedOperationException("The set operation is not supported for unknown keys for the " +
                    "SDK default preferences");
        }
        return super.set(key, value);
    }
}
