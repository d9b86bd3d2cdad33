package com.intel.wearable.platform.timeiq.ttlAlerts.nextWakeUpCalculator;

import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.route.TtlRouteData;
import com.intel.wearable.platform.timeiq.ttlAlerts.repository.TSOAlertInner;

/**
 * Decides when a TTL alert should wake up next. Times are epoch milliseconds inside ResultData. A
 * non-success code with null data means no wake-up time was produced.
 */
public interface INextWakeUpCalculator {

	/**
	 * calculate first wake up time, based on the alert arrival time and the next reminder time diff, leaving a
	 * minimal time before start
	 * 
	 * @param alertData
	 *            - is the end destination
	 * @return if TSO has enough time to wait for route change - return - newTime , if TSO has to start immediately,
	 *         return NO_NEED_TO_POSTPONE_FIRST_WAKE_UP
	 */
	ResultData<Long> calcFirstWakeUpTime(TSOAlertInner alertData);

	/**
	 * calculate the next wake up time
	 * 
	 * @param alertData
	 *            - the inner wrapper with alert data
	 * @param routeData
	 *            - the current traffic model route code
	 * @param nextAlertResult
	 *            - the time of the next alert
	 * @return - the new wake up time
	 */
	ResultData<Long> calcNextWakeUpTime(TSOAlertInner alertData, ResultData<TtlRouteData> routeData,
			ResultData<Long> nextAlertResult);

}
