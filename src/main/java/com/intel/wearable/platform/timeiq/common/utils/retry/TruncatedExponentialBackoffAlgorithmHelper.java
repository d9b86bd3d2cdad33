/*
 * Doubles the wait on each step, starting from the minimum and never going above the maximum.
 */
package com.intel.wearable.platform.timeiq.common.utils.retry;

import com.intel.wearable.platform.timeiq.common.logger.TSOLogger;

public class TruncatedExponentialBackoffAlgorithmHelper extends BackoffAlgorithmHelperBase {
    private final long MINIMUM_INTERVAL;
    private final long MAXIMUM_INTERVAL;
    private static final String TAG = "TSO " + TruncatedExponentialBackoffAlgorithmHelper.class.getSimpleName();

    public TruncatedExponentialBackoffAlgorithmHelper(long minimumInterval, long maximumInterval) {
        super(BackoffAlgorithmType.TruncatedExponentialBackoff, minimumInterval);

        // Equal or reversed bounds are rejected. The base constructor has already run by this
        // point, but the instance is never returned to the caller.
        if(maximumInterval <= minimumInterval){
            throw new IllegalArgumentException("TruncatedExponentialBackoffAlgorithmHelper: maximumInterval must be greater than minimumInterval");
        }


        this.MINIMUM_INTERVAL = minimumInterval;
        this.MAXIMUM_INTERVAL = maximumInterval;
        TSOLogger.get().d(TAG, "constructor MINIMUM_INTERVAL=" + MINIMUM_INTERVAL+" MAXIMUM_INTERVAL=" + MAXIMUM_INTERVAL);
    }


    @Override
    protected long getNextInterval() {
        // For example, with minimum 1000 and maximum 5000 the intervals run 1000, 2000, 4000, then
        // 8000 is clamped to 5000 and stays there.
        long nextInterval = getCurrentInterval()*2;
        return (nextInterval > MAXIMUM_INTERVAL) ? MAXIMUM_INTERVAL : nextInterval;
    }
}
