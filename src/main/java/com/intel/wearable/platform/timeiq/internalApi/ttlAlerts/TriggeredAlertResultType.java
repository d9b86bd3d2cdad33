package com.intel.wearable.platform.timeiq.internalApi.ttlAlerts;

/**
 * Triggered alert type
 *
 */
public enum TriggeredAlertResultType {


    /**
     * Time to leave alert
     */
    TimeToLeaveAlert,

    /**
     * Late alert
     */
    LateAlert,


    /**
     * The semicolon ends the constant list and leaves room for members.
     */
    ;
}
