/*
 * Repository variant whose stored records retry with 2 to 10 second backoff intervals, set through
 * the getAlertData hook that addAlert calls.
 */
package com.intel.wearable.platform.timeiq.ttlAlerts.repository;

import com.intel.wearable.platform.timeiq.internalApi.ttlAlerts.TSOAlert;

public class AlertsRepositoryDebug extends AlertsRepository {

    public static final int RETRY_INTERVAL_MINIMUM = 2000; // 2 sec
    public static final int RETRY_INTERVAL_MAXIMUM = 10000; // 10 sec

    @Override
    protected TSOAlertInner getAlertData(TSOAlert alert) {
        return new TSOAlertInner(alert, RETRY_INTERVAL_MINIMUM, RETRY_INTERVAL_MAXIMUM);
    }

}
