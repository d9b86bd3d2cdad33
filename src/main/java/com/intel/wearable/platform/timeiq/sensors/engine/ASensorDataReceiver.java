/*
 * Wraps each data delivery to a receiver subclass with timing: onDataReceived measures elapsed
 * wall-clock time around the subclass's onDataReceivedInternal and logs the per-call figure and
 * the running totals.
 */
package com.intel.wearable.platform.timeiq.sensors.engine;

import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorData;

/**
 * abstract base implementation of ISensorDataReceiver interface
 */
public abstract class ASensorDataReceiver implements ISensorDataReceiver{

    protected final ITSOLogger logger;
    /**
     * Static, so the totals add up calls to every subclass instance since the class was loaded,
     * not per receiver.
     */
    private static long TOTAL_CPU_TIME = 0;
    private static int TOTAL_CALLS = 0;

    /**
     * @param logger instance
     */
    public ASensorDataReceiver(ITSOLogger logger) {
        this.logger = logger;
    }

    /**
     * Final so a subclass cannot skip the timing, and synchronized so one instance handles one
     * sample at a time.
     */
    @Override
    public final synchronized void onDataReceived(final BaseSensorData data) {

        final  long start = System.currentTimeMillis();
        ++TOTAL_CALLS;

        onDataReceivedInternal(data);

        final long elapsed = System.currentTimeMillis()-start;
        TOTAL_CPU_TIME += elapsed;
        final String name = this.getClass().getSimpleName();
        // The total is divided as a long, so whole seconds are logged: 2,500 ms in total shows as
        // 2 s.
        logger.i(name, "<><><> " + name + " call took: " + elapsed + " ms, total (from last restart): " + TOTAL_CPU_TIME/1000 + " s. Total calls: " + TOTAL_CALLS);
    }

    /**
     * add perf logger to onDataReceived, see ISensorDataReceiver#onDataReceived
     * @param data the received data sample
     */
    protected  abstract <T extends BaseSensorData>  void onDataReceivedInternal(T data);
}
