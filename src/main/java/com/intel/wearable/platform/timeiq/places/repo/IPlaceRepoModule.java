/*
 * Declares the place store that PlaceRepo delegates to: adding places, optionally with a manual
 * source and a synonym, and looking them up by id, name, semantic tag, favorite flag or source and
 * hierarchy filters. It also edits name, category, favorite flag and usage, and replaces one place
 * id with another. Every operation reports through Result or ResultData, which PlaceRepo passes on
 * for auditing.
 */
package com.intel.wearable.platform.timeiq.places.repo;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SemanticTag;
import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.dbobjects.places.ManualPlaceSource;
import com.intel.wearable.platform.timeiq.dbobjects.places.PlaceHierarchyType;
import com.intel.wearable.platform.timeiq.dbobjects.places.PlaceSynonym;

import java.util.Collection;
import java.util.List;

public interface IPlaceRepoModule
{
    public ResultData<PlaceID> addPlace(TSOPlace place);
    /**
     * The source records who supplied the place; PlaceRepo's user-facing edits always pass
     * ManualPlaceSource.USER.
     */
    ResultData<PlaceID> addPlace(TSOPlace place, ManualPlaceSource source);
    ResultData<PlaceID> addPlace(TSOPlace place, ManualPlaceSource source, PlaceSynonym synonym);
    Result addPlaceSynonym(PlaceID placeId, ManualPlaceSource source, PlaceSynonym synonym);
    ResultData<TSOPlace> getAutoDetectedPlaceBySemanticTag(SemanticTag tag);
    ResultData<TSOPlace> getPlaceBySemanticTag(SemanticTag tag);
    ResultData<Collection<PlaceSynonym>> getPlaceSynonyms(PlaceID placeId);
    Result updatePlaceUsage(ManualPlaceSource source, PlaceID placeId);
    ResultData<Collection<TSOPlace>> getAllAutoDetectedPlaces();
    /**
     * PlaceRepo's setHome and setWork both land here, differing only in the tag they pass.
     */
    ResultData<PlaceID> setSemanticPlace(TSOPlace place, SemanticTag semanticTag);
    /**
     * The flag is a boxed Boolean, while PlaceRepo passes a primitive boolean that is autoboxed.
     */
    Result updatePlaceFavorite(PlaceID placeId, Boolean favorite, ManualPlaceSource source);
    ResultData<Collection<TSOPlace>> getPlacesByFavorite(boolean favorite);
    Result removePlace(PlaceID placeId);
    ResultData<Collection<TSOPlace>> getAllPlaces();
    /**
     * Filtered variant; PlaceRepo's public getAllPlaces calls the no-argument form instead.
     */
    ResultData<Collection<TSOPlace>> getAllPlaces(List<ManualPlaceSource> sources, List<PlaceHierarchyType> hierarchyTypes);
    ResultData<Collection<TSOPlace>> getPlacesByName(String placeName);
    ResultData<TSOPlace> getPlace(PlaceID placeId);
    /**
     * PlaceRepo forwards its updateSemanticTag argument as updateTag.
     */
    Result setPlaceName(PlaceID placeId, String name, ManualPlaceSource source, boolean updateTag);
    Result setPlaceCategory(PlaceID placeId, String category, String subCategory, ManualPlaceSource source);
    /**
     * Reached from PlaceRepo.replacePlace with both ids passed through unchanged.
     */
    Result replacePlace(PlaceID oldPlaceId, PlaceID newPlaceId);
}
