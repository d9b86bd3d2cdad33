/*
 * Has no capability constants. NO_PHONE_CAPABILITY and NO_MIDU_CAPABILITY exist only in
 * StatusCode, so the phone never sends them.
 */
package com.intel.wearable.tlc.common;

/**
 * The phone link's state that the phone sends to the watch by name (the watch reads it back with
 * StatusCode.valueOf, so the names are the same).
 */
public enum WearConnectionState {
    STATUS_OK,
    PHONE_DISCONNECTED,
    PHONE_NOT_SIGNED_IN,
    PHONE_NO_PERMISSION,
    PROTOCOL_DEPRECATED_ON_PHONE,
    PROTOCOL_DEPRECATED_ON_WEAR
}
