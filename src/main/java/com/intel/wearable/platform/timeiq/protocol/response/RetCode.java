/*
 * Status values a response can report, ranging from plain success or failure to request problems
 * and synchronization states.
 */
package com.intel.wearable.platform.timeiq.protocol.response;

/**
 * Response status code
 *
 */
public enum RetCode {
    SUCCESS,
    FAILED,
    RETCODE_NA,
    ERROR,
    EMPTY_REQUEST,
    ALREADY_EXISTS,
    NO_SUCH_ELEMENT,
    OBJECTS_LIST_EMPTY,
    MALFORMED_JSON,
    NOT_MASTER,
    NOT_SLAVE,
    NONE_SYNCED,
    FULLY_SYNCED,
    PARTIALLY_SYNCED,
    PENDING_SYNC
}
