package com.intel.wearable.platform.timeiq.resolver.dataobjects;

/**
 * Attribute that specifies whether the location is "location dependent" or "location
 * independent", relative to the currently selected location
 */
public enum ResolvedLocationAttribute {

    /**
     * ResolvedPlaceV1 stores these by name(), so renaming a constant breaks older maps.
     */
    LOCATION_INDEPENDENT,

    LOCATION_DEPENDENT,
}
