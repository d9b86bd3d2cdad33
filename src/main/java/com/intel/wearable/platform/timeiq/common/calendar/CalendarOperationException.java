/*
 * Checked exception for failed calendar operations, either wrapping another exception's message
 * and cause or carrying only a message.
 */
package com.intel.wearable.platform.timeiq.common.calendar;

/**
 * <i>CalendarOperation Exception</i> exception
 *
 */
public class CalendarOperationException extends Exception {

    public CalendarOperationException(Exception e){
        super(e.getMessage(), e);
    }

    public CalendarOperationException(String message){
        super(message);
    }
}
