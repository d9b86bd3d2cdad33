/*
 * Traffic level a route reports, ranging from unknown through heavy.
 */
package com.intel.wearable.platform.timeiq.routeprovider.routing;

public enum TrafficIndication {
    UNKNOWN,
    NO_TRAFFIC,
    LIGHT_TRAFFIC,
    MEDIUM_TRAFFIC,
    HEAVY_TRAFFIC
}
