/*
 * Implements the wake lock interface for plain Java with empty methods, so acquire and release can
 * be called in any order or number.
 */
package com.intel.wearable.platform.timeiq.platform.java.common;

import com.intel.wearable.platform.timeiq.common.system.IWakeLock;

/**
 * No-op wake lock for the plain Java platform.
 */
public class JavaWakeLock implements IWakeLock {

    @Override
    public void setName(String name) {
    }

    @Override
    public void acquire() {
    }

    @Override
    public void acquire(long timeout) {
    }

    @Override
    public void release() {
    }
}
