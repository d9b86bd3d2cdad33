package com.intel.wearable.platform.timeiq.dbobjects.places.semantic;

/**
 * types of user interactions on my-places
 */
public enum UserPlaceInteractionType {
    /**
     * Stored by name() and read back with valueOf, so renaming breaks saved interactions.
     */
    Accepted,
    Rejected
}
