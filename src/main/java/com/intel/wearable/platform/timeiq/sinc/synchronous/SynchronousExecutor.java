/*
 * Runs every task inside execute on the calling thread. submit and invokeAll from
 * AbstractExecutorService wrap tasks and call execute, so their futures are done by the time those
 * calls return. Shutdown only blocks new tasks, since nothing is ever queued.
 */
package com.intel.wearable.platform.timeiq.sinc.synchronous;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * An executor that runs each task on the calling thread before returning, so the timeline is
 * computed in step with its caller.
 */
public class SynchronousExecutor extends AbstractExecutorService {

    /**
     * Volatile so that a shutdown from another thread is seen by the next execute.
     */
    private volatile boolean m_shutdown;

    @Override
    public void execute(Runnable command) {
        if (m_shutdown) {
            throw new RejectedExecutionException("executor is shut down");
        }
        // An exception from the task reaches the caller of execute; through submit, the future
        // holds it instead.
        command.run();
    }

    @Override
    public void shutdown() {
        m_shutdown = true;
    }

    @Override
    public List<Runnable> shutdownNow() {
        m_shutdown = true;
        // Nothing waits in a queue, so there is never a task to hand back.
        return Collections.emptyList();
    }

    @Override
    public boolean isShutdown() {
        return m_shutdown;
    }

    @Override
    public boolean isTerminated() {
        return m_shutdown;
    }

    @Override
    public boolean awaitTermination(long timeout, TimeUnit unit) {
        return m_shutdown;
    }
}
