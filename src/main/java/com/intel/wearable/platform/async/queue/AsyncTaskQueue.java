/*
 * Runs queued tasks one after another. enqueue stores a task and, if nothing is running, submits a
 * TaskRunner to a shared single thread. That runner executes the task on a worker thread with a
 * timeout and calls its callbacks. It then calls execute, which drops the finished task and starts
 * the next one. The head of tasks is the task running or about to run, so a task enqueued from
 * inside a callback waits until the current one has ended.
 */
package com.intel.wearable.platform.async.queue;

import android.support.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Asynchronous task queue implementation.
 * Tasks are run as in FIFO order.
 *
 */
public class AsyncTaskQueue<T extends AsyncTaskQueue.Task> {
    private final LinkedBlockingQueue<T> tasks = new LinkedBlockingQueue<>();
    final ExecutorService workers = Executors.newCachedThreadPool();
    /**
     * Static, so runners from every queue instance take turns on this one thread.
     */
    private static final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

    public synchronized void enqueue(@NonNull T task) {
        tasks.add(task);

        // Size 1 means the queue was empty and no runner is active; otherwise the active runner's
        // call to execute will start this task.
        if (tasks.size() == 1) {
            singleThreadExecutor.submit(createRunner(task));
        }
    }

    final synchronized void execute() {
        // Removes the task that just ended, which is still at the head while its callbacks run.
        tasks.poll();
        if (tasks.size() > 0) {
            T task = tasks.peek();
            singleThreadExecutor.submit(createRunner(task));
        }
    }

    @NonNull
    private Runnable createRunner(@NonNull T task) {
        return new TaskRunner(this, task);
    }

    public static abstract class Task {
        private final long timeout;

        public Task(long timeOut) {
            // Timeout is in milliseconds, as TaskRunner waits with TimeUnit.MILLISECONDS; zero or
            // negative values are rejected.
            if (timeOut <= 0) {
                throw new RuntimeException("AsynchronousTaskQueue.Task : $timeOut should be greater than 0 but was : " + timeOut);
            }

            this.timeout = timeOut;
        }

        final long getTimeout() {
            return timeout;
        }

        /**
         * Runs on a worker thread; true leads to onSuccess and false to onFailure.
         */
        public abstract boolean execute() throws InterruptedException;

        public abstract void onSuccess();

        public abstract void onTimeout();

        public abstract void onFailure();
    }
}
