package com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places;

/**
 * Source data type, for provided places
 */
public enum SourceDataType {
    /**
     * Stored by name in PlaceID maps, so renaming stops stored maps from being read.
     */
    USER_DEFINED,
    DETECTED
}
