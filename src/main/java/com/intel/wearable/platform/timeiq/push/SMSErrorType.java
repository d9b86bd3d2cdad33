/*
 * Three SMS outcome values with no behavior attached to them.
 */
package com.intel.wearable.platform.timeiq.push;

public enum  SMSErrorType {
    SENT_OK,
    SCHEDULED,
    FAILED
}
