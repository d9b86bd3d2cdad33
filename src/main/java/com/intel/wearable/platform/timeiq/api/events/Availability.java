/*
 * Fixed set of four availability values; their ordinals follow declaration order.
 */
package com.intel.wearable.platform.timeiq.api.events;

public enum Availability {
    BUSY,
    AVAILABLE,
    TENTATIVE,
    OUT_OF_OFFICE
}
