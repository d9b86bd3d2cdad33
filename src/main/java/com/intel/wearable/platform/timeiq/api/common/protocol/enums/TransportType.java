/*
 * Lists three transport kinds, car, public and walk, with no attached data.
 */
package com.intel.wearable.platform.timeiq.api.common.protocol.enums;

public enum TransportType {
    CAR,
    PUBLIC,
    WALK
}
