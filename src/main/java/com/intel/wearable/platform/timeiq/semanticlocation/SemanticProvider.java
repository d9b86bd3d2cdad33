/*
 * Sources of semantic data, stored in maps by constant name.
 */
package com.intel.wearable.platform.timeiq.semanticlocation;

public enum SemanticProvider {
    OSM_NOMINATIM,
    OSM_OVERPASS,
    FSQ,
    MAPBOX,
    GOOGLE,
    FACEBOOK,
    INFERRED
}
