/*
 * Lists the cache categories: walking, plus car and public transport, each split into ETA and TTL.
 */
package com.intel.wearable.platform.timeiq.route.cache;

public enum RouteCacheType {
    WALK,
    CAR_ETA,
    CAR_TTL,
    PT_ETA,
    PT_TTL
}
