/*
 * Contract for a stateful retry-wait schedule that can be advanced, reset and read.
 */
package com.intel.wearable.platform.timeiq.common.utils.retry;

public interface IBackoffAlgorithm {
    void nextInterval();
    void resetInterval();
    BackoffAlgorithmType getBackoffAlgorithmType();
    long getCurrentInterval();
}
