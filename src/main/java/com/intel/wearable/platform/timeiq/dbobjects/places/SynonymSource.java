package com.intel.wearable.platform.timeiq.dbobjects.places;

/**
 * PlaceSynonym stores these by name(), so renaming a constant breaks reading maps already stored.
 */
public enum SynonymSource {
    CALENDAR, // The synonym was taken from the calendar entry when placeManager created the new place.
    RENAME    // The synonym was created when the user changed the description of the place
}
