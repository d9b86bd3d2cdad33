/*
 * Selects the places graph that getNextPlaces works on: at a place or after leaving it.
 */
package com.intel.wearable.platform.timeiq.routines;

public enum PlacesGraphType {
    AT_PLACE,
    LEFT_PLACE
}
