package com.intel.wearable.platform.timeiq.ttlAlerts.nextNotificationCalculator;

import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.route.TtlRouteData;
import com.intel.wearable.platform.timeiq.ttlAlerts.repository.TSOAlertInner;

/**
 * Turns an alert and its route lookup into an absolute notification time, comparable with
 * ITSOTimeUtil.getCurrentTimeMillis.
 */
public interface INextNotificationCalculator {


    /**
     * returned data = time at which the alert notification should be shown
     */
    ResultData<Long> calcNextNotificationTime(TSOAlertInner alertData, ResultData<TtlRouteData> ttlData);


    /**
     * if we cant get Segmented route for long time - calculate the notification time without a route
     */
    ResultData<Long> calcNotificationFallbackTime(TSOAlertInner alertData);

}
