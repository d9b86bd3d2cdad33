/*
 * Notification calculator whose results are set from outside: each time is the alert arrival time
 * plus either a fixed delay from setNextAlertDelay or, while that delay is negative, the
 * repository's next reminder offset. Both methods share that delay, but each returns its own
 * settable result code, both SUCCESS until changed. Route data, alert state and the current time
 * are not consulted, and times in the past are returned as they are.
 */
package com.intel.wearable.platform.timeiq.ttlAlerts.nextNotificationCalculator;

import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.route.TtlRouteData;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.ttlAlerts.repository.ITSOAlertsRepository;
import com.intel.wearable.platform.timeiq.ttlAlerts.repository.TSOAlertInner;

public class NextNotificationCalculatorDebug implements INextNotificationCalculator {

    /**
     * Negative, the default, means the repository offset is used.
     */
    private long m_nextNotificationDelay = -1;
    private ResultCode m_nextNotificationResultCode = ResultCode.SUCCESS;
    private ResultCode m_notificationFallbackResultCode = ResultCode.SUCCESS;

    private final ITSOTimeUtil m_timeUtil;
    private final ITSOAlertsRepository m_alertsRepository;

    //-------------------------------------------------------------------------------------------------------
    //                              Constructors
    //-------------------------------------------------------------------------------------------------------
    public NextNotificationCalculatorDebug(ITSOTimeUtil timeUtil, ITSOAlertsRepository alertsRepository) {
        this.m_timeUtil = timeUtil;
        this.m_alertsRepository = alertsRepository;
    }

    /**
     * Resolves the time util and repository from ClassFactory, so both must be registered first.
     */
    public NextNotificationCalculatorDebug() {
        this(ClassFactory.getInstance().resolve(ITSOTimeUtil.class), ClassFactory.getInstance().resolve(ITSOAlertsRepository.class));
    }

    //-------------------------------------------------------------------------------------------------------
    //                              Implementation methods
    //-------------------------------------------------------------------------------------------------------

    @Override
    public ResultData<Long> calcNextNotificationTime(TSOAlertInner ttlData, ResultData<TtlRouteData> totalTtlData) {
        // A negative configured delay means the repository's next reminder diff is used
        long alertDelay = m_nextNotificationDelay < 0 ?
                m_alertsRepository.getNextReminderTimeDiff(ttlData.getAlert().getId()) :
                m_nextNotificationDelay;

        // Example: arrival 5,000,000 ms with setNextAlertDelay(60000) gives 5,060,000 ms, whatever
        // the current time.
        return new ResultData<>(m_nextNotificationResultCode, ttlData.getAlert().getAlertArrivalTime() + alertDelay);
    }


    @Override
    public ResultData<Long> calcNotificationFallbackTime(TSOAlertInner ttlData) {
        long alertDelay = m_nextNotificationDelay < 0 ?
                m_alertsRepository.getNextReminderTimeDiff(ttlData.getAlert().getId()) :
                m_nextNotificationDelay;

        // Same time as calcNextNotificationTime for the same alert and settings; only the result
        // code can differ.
        return new ResultData<>(m_notificationFallbackResultCode, ttlData.getAlert().getAlertArrivalTime() + alertDelay);
    }


    //-------------------------------------------------------------------------------------------------------
    //                              Public methods
    //-------------------------------------------------------------------------------------------------------

    public void setNextAlertDelay(long timeFromNow) {
        // The value is added to the alert arrival time, not to the current time; a negative value
        // switches back to the repository offset.
        m_nextNotificationDelay = timeFromNow;
    }

    public void setNextNotificationResultCode(ResultCode desiredCode) {
        m_nextNotificationResultCode = desiredCode;
    }

    public void setNotificationFallbackResultCode(ResultCode desiredCode) {
        m_notificationFallbackResultCode = desiredCode;
    }
}
