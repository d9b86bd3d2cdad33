/*
 * Error kinds a server response can name, such as overload or a bad request.
 */
package com.intel.wearable.platform.timeiq.protocol.response;

public enum ServerErrorCodes {
    PAYLOAD_TOO_BIG,
    SERVER_BUSY,
    QUOTA_API_LIMIT,
    INTERNAL_SERVER_ERROR,
    UPGRADE_REQUIRED, BAD_REQUEST
}
