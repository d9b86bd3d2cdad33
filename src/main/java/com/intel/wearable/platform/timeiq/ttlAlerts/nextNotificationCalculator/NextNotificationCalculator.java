/*
 * Works out when an alert notification should be shown, from the alert's next reminder offset in
 * the alerts repository and either a route result or, in the fallback, the alert arrival time
 * alone. Both paths return a ResultData: an error or retry code with no time,
 * TTL_ALERT_ALREADY_NOTIFIED when the alert is DONE or has no further reminder, or SUCCESS with a
 * time that is never earlier than the current time. Route failures are sorted by
 * shouldRetryOnThisError into a retry signal or the route's own error passed back to the caller.
 */
package com.intel.wearable.platform.timeiq.ttlAlerts.nextNotificationCalculator;

import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.route.RouteDataType;
import com.intel.wearable.platform.timeiq.api.route.TtlRouteData;
import com.intel.wearable.platform.timeiq.common.factory.CommonClassPool;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.common.utils.time.TimeFormatUtil;
import com.intel.wearable.platform.timeiq.ttlAlerts.repository.AlertState;
import com.intel.wearable.platform.timeiq.ttlAlerts.repository.ITSOAlertsRepository;
import com.intel.wearable.platform.timeiq.ttlAlerts.repository.TSOAlertInner;

public class NextNotificationCalculator implements INextNotificationCalculator {

    private static final String TAG = "TSO " + NextNotificationCalculator.class.getSimpleName();

    private final ITSOLogger m_logger;
    private final ITSOAlertsRepository m_alertsRepository;
    private final ITSOTimeUtil m_timeUtil;


    /**
     * Resolves the repository and time util from ClassFactory, so both must be registered first.
     */
    public NextNotificationCalculator() {
        this(CommonClassPool.getTSOLogger(), ClassFactory.getInstance().resolve(ITSOAlertsRepository.class), ClassFactory.getInstance().resolve(ITSOTimeUtil.class));
    }

    public NextNotificationCalculator(ITSOLogger logger, ITSOAlertsRepository alertsRepository, ITSOTimeUtil timeUtil) {
        m_logger = logger;
        m_alertsRepository = alertsRepository;
        m_timeUtil = timeUtil;
    }




    @Override
    public ResultData<Long> calcNextNotificationTime(TSOAlertInner alertData, ResultData<TtlRouteData> ttlData) {
        ResultData<Long> nextTime = null;

        // Checks run in order: missing alert, missing or failed route, DONE state, missing
        // reminder, then the time calculation.
        if (alertData == null) {
            nextTime = new ResultData<>(ResultCode.GENERAL_NULL_ERROR, null);
            m_logger.d(TAG, "calcNextWakeUpTime: NO alertData");
        } else if (ttlData == null || !ttlData.isSuccess()) {
            // A null route or any error outside the three final codes becomes SHOULD_RE_TRY; those
            // three codes are passed back with the route's message.
            if (ttlData == null || shouldRetryOnThisError(ttlData.getResultCode())) {
                nextTime = new ResultData<>(ResultCode.SHOULD_RE_TRY, null);
                m_logger.d(TAG, "calcNextWakeUpTime: NO ROUTE");
            } else {
                nextTime = new ResultData<Long>(ttlData.getResultCode(), ttlData.getMessage(), null);
                m_logger.d(TAG, "calcNextWakeUpTime: SHOULD NOT RETRY");
            }
        } else {
            if(alertData.getState() != AlertState.DONE) {
                Long reminderTimeDiff = m_alertsRepository.getNextReminderTimeDiff(alertData.getAlert().getId());
                // A null offset means the repository has no further reminder for this alert,
                // treated the same as already notified.
                if (reminderTimeDiff == null) {
                    nextTime = new ResultData<>(ResultCode.TTL_ALERT_ALREADY_NOTIFIED, null);
                    m_logger.d(TAG, "calcNextNotificationTime reminderTimeDiff = null");
                } else {
                    TtlRouteData ttlRouteData = ttlData.getData();
                    RouteDataType routeDataType = ttlRouteData.getRouteDataType();
                    long departureTime = ttlRouteData.getDepartureTime();
                    long alertTime;
                    if (shouldUseRouteDepartureTime(routeDataType)) {
                        // walk / drive routes: relative to the route departure time
                        alertTime = departureTime + reminderTimeDiff;
                    } else {
                        // other route types: relative to the alert arrival time
                        alertTime = alertData.getAlert().getAlertArrivalTime() + reminderTimeDiff;
                    }
                    long currTime = m_timeUtil.getCurrentTimeMillis();
                    // A time already passed is replaced by now, so the notification fires at once.
                    // Example: departure 1,000,000 ms with offset 200,000 gives 1,200,000; if now
                    // is 1,300,000 the result is 1,300,000.
                    if (alertTime > currTime) {
                        nextTime = new ResultData<>(ResultCode.SUCCESS, alertTime);
                        m_logger.d(TAG, "calcNextNotificationTime OK: diff time to alert=" + TimeFormatUtil.delayToStr(alertTime - currTime)
                                + " diff departure time = " + TimeFormatUtil.delayToStr(departureTime - currTime)
                                + " reminderTimeDiff = " + TimeFormatUtil.delayToStr(reminderTimeDiff)
                                + " routeDataType = " + routeDataType
                        );
                    } else {
                        nextTime = new ResultData<>(ResultCode.SUCCESS, currTime);
                        m_logger.d(TAG, "calcNextNotificationTime time has passed - so return now: diff time to alert=" + TimeFormatUtil.delayToStr(alertTime - currTime)
                                + " diff departure time = " + TimeFormatUtil.delayToStr(departureTime - currTime)
                                + " reminderTimeDiff = " + TimeFormatUtil.delayToStr(reminderTimeDiff)
                                + " routeDataType = " + routeDataType
                        );
                    }
                }
            } else {
                // A DONE alert gets no notification time even when the route is valid.
                nextTime = new ResultData<>(ResultCode.TTL_ALERT_ALREADY_NOTIFIED, null);
            }
        }

        return nextTime;
    }


    /**
     * if we cant get Segmented route for long time - calculate the notification time from the alert arrival time
     */
    @Override
    public ResultData<Long> calcNotificationFallbackTime(TSOAlertInner alertData) {

        ResultData<Long> nextTime=null;

        // Returns at once here so the later lookups never see a null alert.
        if (alertData == null) {
            nextTime = new ResultData<>(ResultCode.GENERAL_NULL_ERROR, null);
            m_logger.d(TAG, "calcNotificationFallbackTime: NO alertData");
            return nextTime;
        }

        if(alertData.getState() != AlertState.DONE) {
            /**
             * for fallback: always use the alert arrival time as there is no ttl
             */
            Long reminderTimeDiff = m_alertsRepository.getNextReminderTimeDiff(alertData.getAlert().getId());
            if (reminderTimeDiff == null) {
                nextTime = new ResultData<>(ResultCode.TTL_ALERT_ALREADY_NOTIFIED, null);
                m_logger.d(TAG, "calcNotificationFallbackTime reminderTimeDiff = null");
            } else {
                // Always based on the arrival time, even for route types that would use departure
                // time, since no route is available here.
                long alertTime = alertData.getAlert().getAlertArrivalTime() + reminderTimeDiff;
                long currTime = m_timeUtil.getCurrentTimeMillis();
                if (alertTime > currTime) {
                    nextTime = new ResultData<>(ResultCode.SUCCESS, alertTime);
                    m_logger.d(TAG, "calcNotificationFallbackTime OK: diff time to alert=" + TimeFormatUtil.delayToStr(alertTime - currTime)
                            + " reminderTimeDiff = " + TimeFormatUtil.delayToStr(reminderTimeDiff)
                    );
                } else {
                    // As in the route path, a time already passed becomes the current time.
                    nextTime = new ResultData<>(ResultCode.SUCCESS, currTime);
                    m_logger.d(TAG, "calcNotificationFallbackTime time has passed - so return now: diff time to alert=" + TimeFormatUtil.delayToStr(alertTime - currTime)
                            + " reminderTimeDiff = " + TimeFormatUtil.delayToStr(reminderTimeDiff)
                    );
                }


            }
        }else{
            m_logger.d(TAG, "calcNotificationFallbackTime: Alert state = DONE");
            nextTime = new ResultData<>(ResultCode.TTL_ALERT_ALREADY_NOTIFIED, null);
        }
        return nextTime;
    }

    /**
     * True only for WALK, DRIVE and DRIVE_WHILE_DRIVING; every other type makes the offset apply
     * to the alert arrival time.
     */
    private boolean shouldUseRouteDepartureTime(RouteDataType routeDataType) {
        boolean shouldUse = false;
        switch (routeDataType) {
            case WALK:
                shouldUse = true;
                break;
            case DRIVE:
                shouldUse = true;
                break;
            case DRIVE_WHILE_DRIVING:
                shouldUse = true;
                break;
        }
        return shouldUse;
    }

    /**
     * Only these three codes stop retrying; any other failure code, including ones added later to
     * ResultCode, leads to SHOULD_RE_TRY.
     */
    private boolean shouldRetryOnThisError(ResultCode resultCode) {
        boolean shouldRetry = false;
        switch (resultCode) {
            case TTL_ALERT_ALREADY_NOTIFIED:
                shouldRetry = false;
                break;
            case TTL_IS_OVERDUE:
                shouldRetry = false;
                break;
            case TTL_CANNOT_REACH_DESTINATION_IN_TIME:
                shouldRetry = false;
                break;
            default:
                shouldRetry = true;
                break;
        }

        return shouldRetry;
    }


}
