/*
 * Measures intervals using the clock of the supplied ITSOTimeUtil, so a fake or offset clock also
 * drives the measurements. start must be called before the first reading; otherwise the first
 * elapsed value is measured from 0.
 */
package com.intel.wearable.platform.timeiq.common.utils.time;

public class TSOStopWatch {

	private final ITSOTimeUtil timeUtil;
	private long time;


	public TSOStopWatch(final ITSOTimeUtil timeUtil) {
		this.timeUtil = timeUtil;
	}

	public void start(){
		time = timeUtil.getCurrentTimeMillis();
	}

	/**
	 * Returns the time since the previous start or read, then restarts from now, so consecutive
	 * calls measure back-to-back laps.
	 */
	public long elapsedTimeAndReset(){
		final long prevTime = time;
		time = timeUtil.getCurrentTimeMillis();
		return time - prevTime;
	}

}
