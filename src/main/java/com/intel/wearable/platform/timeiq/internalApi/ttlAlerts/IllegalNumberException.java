/*
 * Checked exception holding only a text message; the alert builder throws it for a negative
 * reminder offset.
 */
package com.intel.wearable.platform.timeiq.internalApi.ttlAlerts;

/**
 * Alert creation exception
 *
 */
public class IllegalNumberException extends Exception {

    public IllegalNumberException(String message) {
        super(message);
    }
}
