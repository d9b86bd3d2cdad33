/*
 * Runs one queued task: it hands the task to the queue's worker pool, waits up to the task's
 * timeout, maps the outcome to a callback, then lets the queue start its next task.
 */
package com.intel.wearable.platform.async.queue;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

class TaskRunner implements Runnable {

    final AsyncTaskQueue queue;
    final AsyncTaskQueue.Task task;

    TaskRunner(AsyncTaskQueue asyncQueue, AsyncTaskQueue.Task asyncTask) {
        queue = asyncQueue;
        task = asyncTask;
    }

    @Override
    public void run() {
        Future<?> future = queue.workers.submit(new TaskExecutor(this));
        try {
            // Waits in milliseconds; ExecutionException covers unchecked exceptions thrown by
            // execute or by the callbacks run with it.
            future.get(task.getTimeout(), TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            task.onFailure();
        } catch (ExecutionException e) {
            task.onFailure();
        } catch (TimeoutException e) {
            // Interrupts the worker before onTimeout is reported.
            future.cancel(true);
            task.onTimeout();
        } finally {
            // In finally, so the queue advances after every outcome, including a timeout.
            queue.execute();
        }
    }
}
