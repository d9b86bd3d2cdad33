package com.intel.wearable.platform.timeiq.api.places.datatypes;

/**
 * The category provider
 */
public enum CategoryProvider {
    /**
     * Which service supplied the place category; NONE marks that none did.
     */
    GOOGLE,
    NONE;
}
