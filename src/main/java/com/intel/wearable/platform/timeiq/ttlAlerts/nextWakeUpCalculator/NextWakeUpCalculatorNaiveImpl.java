/*
 * Computes epoch-millisecond wake-up times for a travel-time alert from the current clock, three
 * preference values and the reminder offsets kept in the alerts repository. calcFirstWakeUpTime
 * adds the alert's current reminder offset to its arrival time and schedules the first wake-up a
 * fixed margin before that reminder, or reports that no postponement is needed. calcNextWakeUpTime
 * scales the time left until the next alert by a factor, then keeps at least a minimal gap before
 * that alert, falling back to a wake-up just before it or to no further wake-up. Outcomes,
 * including missing inputs, come back as ResultData codes with null data on failure.
 */
package com.intel.wearable.platform.timeiq.ttlAlerts.nextWakeUpCalculator;

import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.route.TtlRouteData;
import com.intel.wearable.platform.timeiq.common.factory.CommonClassPool;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.preferences.ISdkDefaultPrefs;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.common.utils.time.TimeFormatUtil;
import com.intel.wearable.platform.timeiq.ttlAlerts.repository.ITSOAlertsRepository;
import com.intel.wearable.platform.timeiq.ttlAlerts.repository.TSOAlertInner;

public class NextWakeUpCalculatorNaiveImpl implements INextWakeUpCalculator {

	private static final String TAG = "TSO " + NextWakeUpCalculatorNaiveImpl.class.getSimpleName();

	private final ITSOLogger m_logger;
	private final ITSOTimeUtil m_timeUtil;
	private final ITSOAlertsRepository m_alertsRepository;
	private final ISdkDefaultPrefs m_sdkDefaultPrefs;

	/**
	 * Resolves the four collaborators from the shared class factory and common pool; the
	 * four-argument constructor takes them directly.
	 */
	public NextWakeUpCalculatorNaiveImpl() {
		this(CommonClassPool.getTSOLogger(), ClassFactory.getInstance().resolve(ITSOTimeUtil.class),
				ClassFactory.getInstance().resolve(ITSOAlertsRepository.class),
				ClassFactory.getInstance().resolve(ISdkDefaultPrefs.class));
	}

	public NextWakeUpCalculatorNaiveImpl(ITSOLogger logger, ITSOTimeUtil timeUtil,
			ITSOAlertsRepository alertsRepository, ISdkDefaultPrefs sdkDefaultPrefs) {
		m_logger = logger;
		m_timeUtil = timeUtil;
		m_alertsRepository = alertsRepository;
		m_sdkDefaultPrefs = sdkDefaultPrefs;
	}

	@Override
	public ResultData<Long> calcFirstWakeUpTime(TSOAlertInner alertData) {
		ResultData<Long> resultData;
		if (alertData != null) {
			// Null when the alert is not stored or its reminder index has passed the end of its
			// reminders list; that case becomes GENERAL_NULL_ERROR below.
			Long reminderTimeDiff = m_alertsRepository.getNextReminderTimeDiff(alertData.getAlert().getId());
			if (reminderTimeDiff != null) {
				// the reminder time is the alert arrival time shifted by the reminderTimeDiff
				long reminderTime = alertData.getAlert().getAlertArrivalTime() + reminderTimeDiff;
				long now = m_timeUtil.getCurrentTimeMillis();
				long minTimeBeforeStart = m_sdkDefaultPrefs.getLong(NextWakeUpPrefs.LONG_MIN_TIME_BEFORE_START_IN_MILLIS);
				// Strict comparison, so a reminder exactly at now + margin is not postponed.
				// Example with a 60-minute margin: now 08:00 and reminder 09:30 gives a first
				// wake-up at 08:30; a reminder at 08:45 gives NO_NEED_TO_POSTPONE_FIRST_WAKE_UP.
				if (reminderTime > now + minTimeBeforeStart) {
					resultData = new ResultData<Long>(ResultCode.SUCCESS, reminderTime - minTimeBeforeStart);
					m_logger.d(
							TAG,
							"calcFirstWakeUpTime: timeTillNextWakeUp > 5H: reminderTime ="
									+ TimeFormatUtil.delayToStr(reminderTime) + " now = "
									+ TimeFormatUtil.delayToStr(now) + " now + timeBeforeStart = "
									+ TimeFormatUtil.timeToStr(now + minTimeBeforeStart) + " next wake up time = "
									+ TimeFormatUtil.timeToStr(resultData.getData()));
				} else {
					// no need to wake up in advance
					resultData = new ResultData<Long>(ResultCode.NO_NEED_TO_POSTPONE_FIRST_WAKE_UP, null);
					m_logger.d(TAG, "calcFirstWakeUpTime: no need to postpone first wake up");
				}
			} else {
				resultData = new ResultData<Long>(ResultCode.GENERAL_NULL_ERROR, null);
				m_logger.d(TAG, "calcFirstWakeUpTime: reminderTimeDiff is null");
			}
		} else {
			resultData = new ResultData<Long>(ResultCode.GENERAL_NULL_ERROR, null);
			m_logger.d(TAG, "calcFirstWakeUpTime: tsoAlertInner is null");
		}
		return resultData;
	}

	@Override
	public ResultData<Long> calcNextWakeUpTime(TSOAlertInner alertData, ResultData<TtlRouteData> result,
			ResultData<Long> nextAlertResult) {
		ResultData<Long> resultData;
		// make sure nextAlertResult and data are ok
		if (nextAlertResult != null && nextAlertResult.isSuccess() && nextAlertResult.getData() != null) {
			// Preferences are read on every call, so a changed value applies from the next
			// computation.
			long minTimeBeforeNotify = m_sdkDefaultPrefs.getLong(NextWakeUpPrefs.LONG_MIN_TIME_BEFORE_NOTIFY_IN_MILLIS);
			double alertTimeFactor = m_sdkDefaultPrefs.getDouble(NextWakeUpPrefs.DOUBLE_ALERT_TIME_FACTOR);

			long now = m_timeUtil.getCurrentTimeMillis();
			long nextAlertTime = nextAlertResult.getData(); // the time (EPOCH) of the next alert

			long timeFromNowTillNextAlert = nextAlertTime - now;
			// The cast truncates toward zero. Example with a 5-minute notify margin: alert in 60
			// min and factor 0.5 gives a wake-up in 30 min, leaving 30 min > 5, so SUCCESS at now
			// + 30 min; factor 0.95 gives 57 min, leaving only 3, so the next branch wakes at
			// alert - 5 min.
			long timeTillNextWakeUp = (long) (timeFromNowTillNextAlert * alertTimeFactor);

			if (timeFromNowTillNextAlert - timeTillNextWakeUp > minTimeBeforeNotify) { // if time between next wake-up
																						// and the alert is longer than
																						// minTimeBeforeNotify
				// only then we move to the next wake up time
				resultData = new ResultData<Long>(ResultCode.SUCCESS, timeTillNextWakeUp + now);
				m_logger.d(
						TAG,
						"calcNextWakeUpTime: all OK: timeTillNextWakeUp ="
								+ TimeFormatUtil.delayToStr(timeTillNextWakeUp) + " timeFromNowTillNextAlert = "
								+ TimeFormatUtil.delayToStr(timeFromNowTillNextAlert) + " nextAlertTime = "
								+ TimeFormatUtil.timeToStr(nextAlertTime));

			} else if (timeFromNowTillNextAlert > minTimeBeforeNotify) {
				// the calculated next wake up is too close to the next alert, so wake up minTimeBeforeNotify before
				// the next alert instead
				resultData = new ResultData<Long>(ResultCode.SUCCESS, nextAlertTime - minTimeBeforeNotify);
				m_logger.d(TAG, "calcNextWakeUpTime: time From Next WakeUp Till Next Alert is smaller than timeBeforeNotify: "
								+ " timeTillNextWakeUp ="
								+ TimeFormatUtil.delayToStr(timeTillNextWakeUp)
								+ " timeFromNowTillNextAlert = "
								+ TimeFormatUtil.delayToStr(timeFromNowTillNextAlert)
								+ " nextAlertTime = "
								+ TimeFormatUtil.timeToStr(nextAlertTime)
								+ " set the time to nextAlertTime - 5 min: "
								+ TimeFormatUtil.timeToStr(nextAlertTime - minTimeBeforeNotify));

			} else { // otherwise, no need to reset the alert again - too close to alert time
				// Reached when the alert is at most the notify margin away or already past, since
				// a negative remaining time also lands here.
				resultData = new ResultData<Long>(ResultCode.TTL_NO_NEED_TO_WAKE_UP_AGAIN, null);
				m_logger.d(
						TAG,
						"calcNextWakeUpTime: too late to set another wakeUp: timeTillNextWakeUp ="
								+ TimeFormatUtil.delayToStr(timeTillNextWakeUp) + " timeFromNowTillNextAlert = "
								+ TimeFormatUtil.delayToStr(timeFromNowTillNextAlert) + " nextAlertTime = "
								+ TimeFormatUtil.timeToStr(nextAlertTime));

			}

		} else if (nextAlertResult != null) {// pass the error on
			// Covers a failed result and a successful one whose data is null; either way its own
			// result code is returned with null data.
			resultData = new ResultData<Long>(nextAlertResult.getResultCode(), null);
			m_logger.d(TAG,
					"calcNextWakeUpTime: pass the Error in nextAlertResult: "
							+ nextAlertResult.getResultCode().name());
		} else {
			resultData = new ResultData<Long>(ResultCode.GENERAL_NULL_ERROR, null);
			m_logger.d(TAG, "calcNextWakeUpTime: nextAlertResult is null - so return null error");
		}
		return resultData;
	}

}
