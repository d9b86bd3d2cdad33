package com.intel.wearable.platform.timeiq.internalApi.ttlAlerts;

/**
 * Read via TSOAlertUpdatedResult.getResultCode. The AlertTerminated values give the reason an
 * alert stopped.
 */
public enum UpdateAlertResultType {
    TtlUpdated,  // ttl updated
    AlertTerminated_CannotReachDestinationInTime, // alert is terminated because destination cannot be reached in time
    AlertTerminated_EventIsOverdue, // alert is terminated because the event is overdue
}
