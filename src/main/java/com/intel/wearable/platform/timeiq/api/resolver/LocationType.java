/*
 * Category of a ResolvedLocation; maps store it by enum name.
 */
package com.intel.wearable.platform.timeiq.api.resolver;

public enum LocationType {
    ADDRESS,
    ONLINE,
    PHONE,
    POI,
    USER_PLACES,
    AREA,
    INTEL_BUILDINGS,
    INDOOR,
    UNKNOWN
}
