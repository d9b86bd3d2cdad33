/*
 * In-memory IPlaceRepoModule for tests, keeping places in a HashMap keyed by a string id. Tests
 * seed the map with mockPlaceIdBySemantic or the two-argument addPlace forms, and lookups by tag,
 * name or PlaceID scan the map's values. Lookups by tag or PlaceID return the first match in
 * HashMap iteration order, so which place wins among several matches is unspecified. Most other
 * operations return null instead of a result object.
 */
package com.intel.wearable.platform.timeiq.places.repo;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SemanticTag;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SourceDataType;
import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.dbobjects.places.ManualPlaceSource;
import com.intel.wearable.platform.timeiq.dbobjects.places.PlaceHierarchyType;
import com.intel.wearable.platform.timeiq.dbobjects.places.PlaceSynonym;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PlaceRepoModuleMock implements IPlaceRepoModule
{
    /**
     * Keys are random UUID strings for added places, or caller-chosen ids for seeded ones. Values
     * may be null, and every scan skips them.
     */
    protected Map<String,TSOPlace> m_mockedPlaces = new HashMap<>();


    public PlaceRepoModuleMock()
    {
        super();
    }

    /**
     * Putting under an existing id replaces that entry. Tag lookups find the place through its own
     * semantic tag, not through the key.
     */
    public void mockPlaceIdBySemantic(String itemId, TSOPlace place)
    {
        m_mockedPlaces.put(itemId,place);
    }

    /**
     * Removes every entry, including those added through addPlace.
     */
    public void clearAllMockPlacedBySemanticTag()
    {
        m_mockedPlaces.clear();
    }

    @Override
    public ResultData<PlaceID> addPlace(TSOPlace newPoint)
    {
        // Each call draws a new random id. The place is stored as given, without the returned
        // PlaceID, so getPlace(String) with this id finds it while getPlace(PlaceID) matches only
        // the place's own id.
        String id = UUID.randomUUID().toString();
        m_mockedPlaces.put(id,newPoint);

        return new ResultData<>(ResultCode.SUCCESS,new PlaceID(id,SourceDataType.USER_DEFINED));
    }

    @Override
    public ResultData<PlaceID> addPlace(TSOPlace newPoint, ManualPlaceSource source)
    {
        String id = UUID.randomUUID().toString();
        PlaceID placeID = new PlaceID(id,SourceDataType.USER_DEFINED);
        // Builds a copy that carries the new PlaceID and source, so getPlace(PlaceID) with the
        // returned id can find it.
        TSOPlace tsoPlace = new TSOPlace(newPoint.getName(),
                newPoint.getCoordinate(),
                newPoint.getAddressData(), placeID, source);

        m_mockedPlaces.put(id,tsoPlace);

        return new ResultData<>(ResultCode.SUCCESS, placeID);
    }

    @Override
    public ResultData<PlaceID> addPlace(TSOPlace place, ManualPlaceSource source, PlaceSynonym synonym)
    {
        return null;
    }

    @Override
    public Result addPlaceSynonym(PlaceID placeId, ManualPlaceSource source, PlaceSynonym synonym)
    {
        return null;
    }

    @Override
    public ResultData<TSOPlace> getAutoDetectedPlaceBySemanticTag(SemanticTag semanticTag)
    {
        return null;
    }

    @Override
    public ResultData<TSOPlace> getPlaceBySemanticTag(SemanticTag semanticTag)
    {
        // A null tag yields GENERAL_ILLEGAL_PARAMETER_VALUE. Otherwise the first place whose tag
        // equals the argument yields SUCCESS, and no match yields ERROR_NO_PLACE_FOUND with null
        // data.
        if (semanticTag != null)
        {
            TSOPlace tsoPlace = null;
            Set<Map.Entry<String,TSOPlace>> placesSet = m_mockedPlaces.entrySet();
            for (Map.Entry<String,TSOPlace> place : placesSet ) {
                if (place.getValue()!=null)
                {
                    if (place.getValue().getSemanticTag()!=null&&place.getValue().getSemanticTag().equals(semanticTag))
                    {
                        tsoPlace = place.getValue();
                        break;
                    }
                }
            }
            return (tsoPlace != null ?
                    new ResultData<>(ResultCode.SUCCESS, tsoPlace) : (new ResultData<>(ResultCode.ERROR_NO_PLACE_FOUND, null)));
        }
        return new ResultData<>(ResultCode.GENERAL_ILLEGAL_PARAMETER_VALUE, "tag cannot be null!", null);
    }

    @Override
    public ResultData<Collection<TSOPlace>> getPlacesByName(String placeName)
    {
        Collection<TSOPlace> places=new ArrayList<>();
        Set<Map.Entry<String,TSOPlace>> placesSet = m_mockedPlaces.entrySet();
        for (Map.Entry<String,TSOPlace> place : placesSet ) {
            // The break keeps at most one match, and a null placeName never matches.
            if (place.getValue()!=null&&place.getValue().getName()!=null&&place.getValue().getName().equals(placeName))
            {
                places.add(place.getValue());
                break;
            }
        }

        // The result is SUCCESS even when nothing matched, and the collection is then empty.
        return new ResultData<>(ResultCode.SUCCESS,places);
    }

    @Override
    public ResultData<Collection<PlaceSynonym>> getPlaceSynonyms(PlaceID placeId)
    {
        return null;
    }

    @Override
    public Result updatePlaceUsage(ManualPlaceSource source, PlaceID placeId)
    {
        return null;
    }

    @Override
    public ResultData<Collection<TSOPlace>> getAllAutoDetectedPlaces()
    {
        return null;
    }

    @Override
    public ResultData<PlaceID> setSemanticPlace(TSOPlace place, SemanticTag semanticTag)
    {
        return null;
    }

    @Override
    public Result updatePlaceFavorite(PlaceID placeId, Boolean favorite, ManualPlaceSource source)
    {
        return null;
    }

    @Override
    public ResultData<Collection<TSOPlace>>  getPlacesByFavorite(boolean favorite)
    {
        return null;
    }

    @Override
    public Result removePlace(PlaceID placeId)
    {
        return null;
    }

    @Override
    public ResultData<Collection<TSOPlace>> getAllPlaces()
    {
        return null;
    }

    @Override
    public ResultData<Collection<TSOPlace>> getAllPlaces(List<ManualPlaceSource> sources, List<PlaceHierarchyType> hierarchyTypes)
    {
        return  null;
    }

    @Override
    public ResultData<TSOPlace> getPlace(PlaceID placeID)
    {
        TSOPlace tsoPlace = null;
        Set<Map.Entry<String,TSOPlace>> placesSet = m_mockedPlaces.entrySet();
        for (Map.Entry<String,TSOPlace> place : placesSet ) {
            if (place.getValue()!=null&&place.getValue().getPlaceId()!=null)
            {
                // Matching uses PlaceID.equals against each stored place's own id.
                if (place.getValue().getPlaceId().equals(placeID))
                {
                    tsoPlace = place.getValue();
                    break;
                }
            }
        }

        // The result is SUCCESS whether or not a place was found; a miss returns null data.
        return new ResultData<>(ResultCode.SUCCESS,tsoPlace);
    }

    public ResultData<TSOPlace> getPlace(String itemId)
    {
        // Direct key lookup. A null or unknown id still returns SUCCESS, with null data.
        return new ResultData<>(ResultCode.SUCCESS,itemId!=null?m_mockedPlaces.get(itemId):null);
    }

    @Override
    public Result setPlaceName(PlaceID placeId, String name, ManualPlaceSource source, boolean updateTag)
    {
        return null;
    }

    @Override
    public Result setPlaceCategory(PlaceID placeId, String category, String subCategory, ManualPlaceSource source)
    {
        return null;
    }

    @Override
    public Result replacePlace(PlaceID oldPlaceId, PlaceID newPlaceId)
    {
        return null;
    }
}
