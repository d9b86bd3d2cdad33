/*
 * Lists the four outcome categories a call can be sorted into.
 */
package com.intel.wearable.platform.timeiq.api.calls;

public enum CallClassification {
    SUCCESSFUL_CALL,
    MISSED_CALL,
    FAILED_CALL,
    SHORT_CALL;
}
