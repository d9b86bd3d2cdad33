package com.intel.wearable.platform.timeiq.api.places;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SemanticTag;
import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;

import java.util.Collection;

/**
 * A service for keeping user own places
 */
public interface IPlaceRepo {

    /**
     *
     * @return all favorite places
     */
    ResultData<Collection<TSOPlace>> getAllFavoritePlaces();

    /**
     * @param manualPlace To be added to places repository
     * @return ResultData with new placeID (maybe the changed placeID if already existed)
     * in case or error same place ID as in argument will be returned
     * if place with same signature exits an merge will be applied
     */
    ResultData<PlaceID> addPlace(TSOPlace manualPlace);

    ResultData<TSOPlace> getPlace(PlaceID placeID);



    /**
     * Replace user defined place of type
     */
    ResultData<PlaceID> setHome(final TSOPlace placeToSetAsHome);

    /**
     * Replace user defined place of type
     */
    ResultData<PlaceID> setWork(TSOPlace placeToSetAsWork);

    /**
     * @return may be holding result error in case anything failed
     */
    Result removePlace(PlaceID placeId);

    /**
     * Argument order matters: the place being replaced comes first and its replacement second.
     */
    Result replacePlace(PlaceID fromPlaceID,PlaceID toPlaceID);

    /**
     * @return all places (may be empty)
     */
    ResultData<Collection<TSOPlace>> getAllPlaces();

    /**
     * Returns a collection, so several stored places may share one name.
     */
    ResultData<Collection<TSOPlace>> getPlacesByName(String name);

    /**
     * Category and category type are passed as two separate strings.
     */
    Result setPlaceCategory(PlaceID placeID,String category,String categoryType);

    Result setPlaceName(PlaceID placeID,String placeName,boolean manualOverride);

    /**
     * Return place by specified semantic tag. Might be null if non was found
     */
    ResultData<TSOPlace> getPlaceBySemanticTag(SemanticTag semanticTag);

    /**
     * Return place auto detected place specified semantic tag. Might be null if non was found
     */
    ResultData<TSOPlace> getAutoDetectedPlaceBySemanticTag(SemanticTag semanticTag);

    /**
     * One call covers both directions: true marks the place as favorite and false clears the mark.
     */
    Result setAsFavorite(PlaceID placeID,boolean favoriteStatus);

}
