/*
 * The first six constants match WearConnectionState name for name. Renaming one on either side
 * makes valueOf throw for that state.
 */
package com.intel.wearable.tlc.common;

/**
 * The phone link's state as the watch shows it: the names the phone's WearConnectionState sends
 * (read back with valueOf), and the two the watch finds itself (no phone app, no watch app).
 */
public enum StatusCode {
    STATUS_OK,
    PHONE_DISCONNECTED,
    PHONE_NOT_SIGNED_IN,
    PHONE_NO_PERMISSION,
    PROTOCOL_DEPRECATED_ON_PHONE,
    PROTOCOL_DEPRECATED_ON_WEAR,
    NO_PHONE_CAPABILITY,
    NO_MIDU_CAPABILITY
}
