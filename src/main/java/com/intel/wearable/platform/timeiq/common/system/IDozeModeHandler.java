package com.intel.wearable.platform.timeiq.common.system;

/**
 * interface for Doze mode handler
 */
public interface IDozeModeHandler {
    /**
     * The interface offers no way to stop receiving changes.
     */
    void registerForDozeChanges();
}
