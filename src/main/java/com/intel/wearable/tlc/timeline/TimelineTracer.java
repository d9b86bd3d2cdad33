/*
 * Keeps one label and start time per instance. All methods are synchronized, so start and stop may
 * come from different threads.
 */
package com.intel.wearable.tlc.timeline;

import android.os.SystemClock;
import android.util.Log;

/**
 * Measures how long a screen waits for its data: start when it asks, stop when the data comes; the
 * time between is logged under the tracer's tag. A stop without a start logs nothing.
 */
public class TimelineTracer {

    private final String tag;
    private String label;
    /**
     * -1 marks idle. elapsedRealtime is never negative, so any value set by start counts as
     * running. A second start before stop overwrites both the label and the time.
     */
    private long startTime = -1;

    public TimelineTracer(String tag) {
        this.tag = tag;
    }

    public synchronized void start(String label) {
        this.label = label;
        startTime = SystemClock.elapsedRealtime();
    }

    public synchronized void stop() {
        if (startTime >= 0) {
            Log.d(tag, label + ": " + (SystemClock.elapsedRealtime() - startTime) + " ms");
            startTime = -1;
        }
    }

    public synchronized boolean isRunning() {
        return startTime >= 0;
    }
}
