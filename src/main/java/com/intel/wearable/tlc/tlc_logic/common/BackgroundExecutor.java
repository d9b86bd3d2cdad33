/*
 * Queues jobs on a single worker thread, so they run in submission order and never two at once.
 */
package com.intel.wearable.tlc.tlc_logic.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the screens' slow work (network calls) off the UI thread, one job after the other.
 */
public class BackgroundExecutor {

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
