package com.intel.wearable.platform.timeiq.resolver.dataobjects;

/**
 * Possible types of a resolved result
 */
public enum ResolvedResultType {

    /**
     * ResolvedPlaceV1 stores these by name(); renaming breaks reading older maps.
     */
    PHONE,

    ONLINE,

    POI_LOCATION,

    LOCATION_AREA,

    LOCATION_POINT,

    MY_PLACES,

    INTEL_BUILDING,

    INDOOR,

    PAST_MEETINGS,


    UNKNOWN


}
