package com.intel.wearable.platform.timeiq.dbobjects.interfaces;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.dbobjects.places.PlaceSynonym;

import java.util.List;

/**
 * A place whose semantic data also carries a PlaceID, synonyms, and the name and description read
 * from a provider.
 */
public interface ITSOSemanticPlace extends ITSOPlace {

    /**
     *
     * @return a place description for the place type
     */
    String getPlaceDescription();

    /**
     *
     * @return for Semantic only
     */
    PlaceID getPlaceID();

    List<PlaceSynonym> getPlaceSynonyms();

    /**
     *
     * @return the semantic name read from the provider
     */
    String getNameFromProvider();

    /**
     *
     * @return description read from provider
     */
    String getDescFromProvider();

    /**
     *
     * @return a normalized place description for the place type
     */
    String getNormalizedPlaceDescription();
}
