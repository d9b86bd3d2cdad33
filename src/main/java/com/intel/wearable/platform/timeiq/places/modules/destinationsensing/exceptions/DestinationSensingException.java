/*
 * Checked exception that carries a message and, optionally, the underlying exception as its cause.
 */
package com.intel.wearable.platform.timeiq.places.modules.destinationsensing.exceptions;

/**
 * Wrapper for Destination Sensing module exceptions.
 */
public class DestinationSensingException extends Exception {
    public DestinationSensingException(String message){
        super(message);
    }

    public DestinationSensingException(String message, Exception cause){
        super(message, cause);
    }
}
