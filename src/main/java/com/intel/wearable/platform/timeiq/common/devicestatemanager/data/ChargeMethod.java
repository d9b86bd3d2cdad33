package com.intel.wearable.platform.timeiq.common.devicestatemanager.data;

/**
 * Holds the Charging methods enum.
 *
 *
 */
public enum ChargeMethod {
    /**
     * AC Charging method
     */
    AC,
    /**
     * USB Charging method
     */
    USB,
    /**
     * Not Applicable
     */
    NA
}
