package com.intel.wearable.platform.timeiq.sinc.api;

/**
 * This is an enum representing the different types of "travel time":
 *  1. TTL (time to leave)
 *  2. ETA (estimated time of arrival)
 */
public enum TravelTimeType {
    /**
     * Ordinals follow declaration order: ETA is 0, TTL is 1.
     */
    ETA, TTL
}
