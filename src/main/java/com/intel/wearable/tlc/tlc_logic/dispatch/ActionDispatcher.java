/*
 * Queues tasks on one worker thread, so each task starts only after the one before it ends. If a
 * task throws, the executor starts a new thread for the tasks that follow.
 */
package com.intel.wearable.tlc.tlc_logic.dispatch;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the work of the program's receivers (notification actions, clock ticks, widget actions) off
 * the main thread, one task after another in the order they came.
 */
public class ActionDispatcher {

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public void dispatch(Runnable task) {
        executor.execute(task);
    }

    public void execute(Runnable task) {
        // Another name for dispatch: tasks passed here share the same queue and order.
        dispatch(task);
    }
}
