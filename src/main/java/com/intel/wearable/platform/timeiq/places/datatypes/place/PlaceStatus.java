/*
 * Marks whether a place is active or inactive, with exactly two values.
 */
package com.intel.wearable.platform.timeiq.places.datatypes.place;

public enum PlaceStatus {
    PLACE_STATUS_ACTIVE,
    PLACE_STATUS_INACTIVE
}
