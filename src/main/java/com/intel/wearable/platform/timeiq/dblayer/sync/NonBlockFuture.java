package com.intel.wearable.platform.timeiq.dblayer.sync;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * A Future that is done from the start: it holds the value it was made with, so get never blocks.
 */
public class NonBlockFuture<T> implements Future<T> {

    private final T m_value;

    public NonBlockFuture(T value) {
        m_value = value;
    }

    /**
     * Already done: nothing to cancel.
     */
    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        return true;
    }

    @Override
    public T get() {
        return m_value;
    }

    @Override
    public T get(long timeout, TimeUnit unit) {
        return m_value;
    }
}
