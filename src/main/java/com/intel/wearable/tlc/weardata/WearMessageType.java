/*
 * Enumerates the message kinds as constants; UNKNOWN comes first, with ordinal zero.
 */
package com.intel.wearable.tlc.weardata;

public enum WearMessageType {
    UNKNOWN,
    REQUEST_DATA,
    AGENDA_DATA,
    TRIGGER_OPTIONS,
    AUDIT,
    ACTION,
    ADD,
    REQUEST_BUCKET_DATA,
    REQUEST_BUCKET_DATA_SUMMARY,
    REQUEST_PHONE_CONNECTION_STATUS;
}
