/*
 * Holds the shared state of a backoff retry schedule: a fixed starting interval, and a current
 * interval that subclasses advance through getNextInterval. Callers read getCurrentInterval, call
 * nextInterval after a failed attempt, and call resetInterval to return to the start.
 */
package com.intel.wearable.platform.timeiq.common.utils.retry;

import com.intel.wearable.platform.timeiq.common.logger.TSOLogger;

public abstract class BackoffAlgorithmHelperBase implements IBackoffAlgorithm {
    protected final BackoffAlgorithmType BACKOFF_ALGORITHM_TYPE;
    private final long STARTING_INTERVAL;
    private long m_currentInterval;
    private static final String TAG = "TSO " + BackoffAlgorithmHelperBase.class.getSimpleName();


    protected BackoffAlgorithmHelperBase(BackoffAlgorithmType backoffAlgorithmType, long startingInterval) {
        BACKOFF_ALGORITHM_TYPE = backoffAlgorithmType;
        STARTING_INTERVAL = startingInterval;
        // The schedule begins at the starting interval, so the wait read before any nextInterval
        // call equals it.
        m_currentInterval = STARTING_INTERVAL;
        TSOLogger.get().d(TAG, "constructor STARTING_INTERVAL(m_currentInterval)=" + STARTING_INTERVAL + " BACKOFF_ALGORITHM_TYPE=" + BACKOFF_ALGORITHM_TYPE.name());
    }


    @Override
    public void nextInterval()
    {
        // The subclass computes the next step from the current value, so each call compounds on
        // the previous one.
        m_currentInterval = getNextInterval();
    }


    @Override
    public void resetInterval()
    {
        m_currentInterval =  STARTING_INTERVAL;
        TSOLogger.get().d(TAG, "resetInterval m_currentInterval(STARTING_INTERVAL)=" + m_currentInterval);
    }


    @Override
    public BackoffAlgorithmType getBackoffAlgorithmType()
    {
        return BACKOFF_ALGORITHM_TYPE;
    }


    @Override
    public long getCurrentInterval()
    {
        return m_currentInterval;
    }


    protected abstract long getNextInterval();
}
