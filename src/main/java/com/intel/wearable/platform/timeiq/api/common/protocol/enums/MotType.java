/*
 * Lists five movement states, including stationary and unknown, with no attached data.
 */
package com.intel.wearable.platform.timeiq.api.common.protocol.enums;

public enum MotType {
    CAR,
    WALK,
    PUBLIC_TRANSPORT,
    STATIONARY,
    UNKNOWN
}
