/*
 * Fixed-behaviour INextWakeUpCalculator that ignores its arguments: the first wake-up is never
 * postponed, and each next wake-up is the current clock plus a configurable delay.
 */
package com.intel.wearable.platform.timeiq.ttlAlerts.nextWakeUpCalculator;

import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.route.TtlRouteData;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.ttlAlerts.repository.TSOAlertInner;

public class NextWakeUpCalculatorStub implements INextWakeUpCalculator {

	private final ITSOTimeUtil m_timeUtil;
	/**
	 * Stays 0 until setNextWakeUpDelay is called, making the next wake-up equal to the current
	 * time.
	 */
	private long m_nextWakeUpDelay;

	public NextWakeUpCalculatorStub() {
		this(ClassFactory.getInstance().resolve(ITSOTimeUtil.class));
	}

	public NextWakeUpCalculatorStub(ITSOTimeUtil timeUtil) {
		m_timeUtil = timeUtil;
	}

	@Override
	public ResultData<Long> calcNextWakeUpTime(TSOAlertInner alertData, ResultData<TtlRouteData> result,
			ResultData<Long> nextAlertResult) {
		return new ResultData<Long>(ResultCode.SUCCESS, m_timeUtil.getCurrentTimeMillis() + m_nextWakeUpDelay);
	}

	@Override
	public ResultData<Long> calcFirstWakeUpTime(TSOAlertInner alertData) {
		return new ResultData<Long>(ResultCode.NO_NEED_TO_POSTPONE_FIRST_WAKE_UP, null);
	}

	/**
	 * Read on each later calcNextWakeUpTime call; earlier results are not affected.
	 */
	public void setNextWakeUpDelay(long delay) {
		m_nextWakeUpDelay = delay;
	}

}
