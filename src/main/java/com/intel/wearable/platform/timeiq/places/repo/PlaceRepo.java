/*
 * Public IPlaceRepo facade. Every method forwards its call to an IPlaceRepoModule, hands the
 * returned result to IApiUsageUtil.sendAudit, and returns that same object unchanged. User-facing
 * edits are stamped with ManualPlaceSource.USER, and setHome and setWork become setSemanticPlace
 * calls with fixed tags. Construction goes from the no-argument constructor to the global
 * ClassFactory, which resolves both collaborators, and then to a null check.
 */
package com.intel.wearable.platform.timeiq.places.repo;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SemanticTag;
import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.places.IPlaceRepo;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.utils.apiUsageAudit.IApiUsageUtil;
import com.intel.wearable.platform.timeiq.dbobjects.places.ManualPlaceSource;

import java.util.Collection;

public class PlaceRepo implements IPlaceRepo
{
    /**
     * Both fields are assigned once in the constructor and are non-null from then on.
     */
    IPlaceRepoModule placeRepoModule;
    IApiUsageUtil apiUsageUtil;

    //------------------------------------------------------------------------------------
    public PlaceRepo()
    {
        // Uses the process-wide ClassFactory, so the module and audit utility are whatever is
        // registered there.
        this(ClassFactory.getInstance());
    }

    //------------------------------------------------------------------------------------
    public PlaceRepo(ClassFactory factory)
    {
        // Both dependencies come from the same factory instance.
        this(factory.resolve(IPlaceRepoModule.class), factory.resolve(IApiUsageUtil.class));
    }

    //------------------------------------------------------------------------------------
    public PlaceRepo(IPlaceRepoModule placeRepoModule, IApiUsageUtil apiUsageUtil)
    {
        // Fails at construction when either dependency cannot be resolved, so none of the methods
        // below checks them for null.
        if (placeRepoModule == null || apiUsageUtil == null)
            throw new IllegalStateException();

        this.placeRepoModule = placeRepoModule;
        this.apiUsageUtil = apiUsageUtil;
    }

    //------------------------------------------------------------------------------------
    @SuppressWarnings("UnnecessaryLocalVariable")
    @Override
    public ResultData<PlaceID> addPlace(TSOPlace newPoint)
    {
        // The audit is sent after the call and for every outcome, failures included, and it
        // receives the very object returned to the caller.
        ResultData<PlaceID> addPlaceResult = placeRepoModule.addPlace(newPoint);
        apiUsageUtil.sendAudit(addPlaceResult);
        return addPlaceResult;
    }

    //------------------------------------------------------------------------------------
    @SuppressWarnings("UnnecessaryLocalVariable")
    @Override
    public ResultData<Collection<TSOPlace>> getAllPlaces()
    {
        // Uses the unfiltered module overload, so places from all sources and hierarchy types are
        // returned.
        ResultData<Collection<TSOPlace>> res = placeRepoModule.getAllPlaces();
        apiUsageUtil.sendAudit(res);
        return res;
    }

    //------------------------------------------------------------------------------------
    @SuppressWarnings("UnnecessaryLocalVariable")
    @Override
    public Result removePlace(PlaceID placeId)
    {
        Result res = placeRepoModule.removePlace(placeId);
        apiUsageUtil.sendAudit(res);
        return res;
    }

    //------------------------------------------------------------------------------------
    @SuppressWarnings("UnnecessaryLocalVariable")
    @Override
    public ResultData<TSOPlace> getPlace(PlaceID placeID)
    {
        ResultData<TSOPlace> res = placeRepoModule.getPlace(placeID);
        apiUsageUtil.sendAudit(res);
        return res;
    }

    //------------------------------------------------------------------------------------
    @SuppressWarnings("UnnecessaryLocalVariable")
    @Override
    public ResultData<TSOPlace> getPlaceBySemanticTag(SemanticTag semanticTag)
    {
        ResultData<TSOPlace> res = placeRepoModule.getPlaceBySemanticTag(semanticTag);
        apiUsageUtil.sendAudit(res);
        return res;
    }

    //------------------------------------------------------------------------------------
    @SuppressWarnings("UnnecessaryLocalVariable")
    @Override
    public ResultData<TSOPlace> getAutoDetectedPlaceBySemanticTag(SemanticTag semanticTag)
    {
        ResultData<TSOPlace> res = placeRepoModule.getAutoDetectedPlaceBySemanticTag(semanticTag);
        apiUsageUtil.sendAudit(res);
        return res;
    }

    //------------------------------------------------------------------------------------
    @SuppressWarnings("UnnecessaryLocalVariable")
    @Override
    public ResultData<PlaceID> setHome(TSOPlace place)
    {
        // For example setHome(p) becomes setSemanticPlace(p, PLACE_SEMATIC_HOME); the assigned
        // PlaceID comes back inside the result.
        ResultData<PlaceID> res = placeRepoModule.setSemanticPlace(place, SemanticTag.PLACE_SEMATIC_HOME);
        apiUsageUtil.sendAudit(res);
        return res;
    }

    //------------------------------------------------------------------------------------
    @SuppressWarnings("UnnecessaryLocalVariable")
    @Override
    public ResultData<PlaceID> setWork(TSOPlace place)
    {
        // Same as setHome but with the PLACE_SEMATIC_WORK tag.
        ResultData<PlaceID> res = placeRepoModule.setSemanticPlace(place, SemanticTag.PLACE_SEMATIC_WORK);
        apiUsageUtil.sendAudit(res);
        return res;
    }

    //------------------------------------------------------------------------------------
    @SuppressWarnings("UnnecessaryLocalVariable")
    @Override
    public Result setAsFavorite(PlaceID placeId, boolean favorite)
    {
        // The primitive favorite flag is autoboxed, and the change is attributed to the USER
        // source.
        Result res = placeRepoModule.updatePlaceFavorite(placeId, favorite, ManualPlaceSource.USER);
        apiUsageUtil.sendAudit(res);
        return res;
    }

    @SuppressWarnings("UnnecessaryLocalVariable")
    @Override
    public Result setPlaceName(PlaceID placeId, String name, boolean updateSemanticTag)
    {
        // The caller's updateSemanticTag choice passes through as the module's updateTag argument,
        // with USER as the source.
        Result res = placeRepoModule.setPlaceName(placeId, name, ManualPlaceSource.USER, updateSemanticTag);
        apiUsageUtil.sendAudit(res);
        return res;
    }

    //------------------------------------------------------------------------------------
    @Override
    public ResultData<Collection<TSOPlace>> getAllFavoritePlaces()
    {
        // Asks only for places flagged as favorite; this class offers no call for non-favorites.
        ResultData<Collection<TSOPlace>> res = placeRepoModule.getPlacesByFavorite(true);
        apiUsageUtil.sendAudit(res);
        return res;
    }

    //------------------------------------------------------------------------------------
    @Override
    public Result replacePlace(PlaceID oldPlaceId, PlaceID newPlaceId)
    {
        // Ids pass through unchanged, and only the Result is audited.
        Result res = placeRepoModule.replacePlace(oldPlaceId, newPlaceId);
        apiUsageUtil.sendAudit(res);
        return res;
    }

    @Override
    public Result setPlaceCategory(PlaceID placeId, String category, String subCategory)
    {
        // Category and subCategory are forwarded as given, attributed to USER.
        Result res = placeRepoModule.setPlaceCategory(placeId, category, subCategory, ManualPlaceSource.USER);
        apiUsageUtil.sendAudit(res);
        return res;
    }

    //------------------------------------------------------------------------------------
    @Override
    public ResultData<Collection<TSOPlace>> getPlacesByName(String placeName)
    {
        // The name passes through unchanged to the module's name lookup.
        ResultData<Collection<TSOPlace>> res = placeRepoModule.getPlacesByName(placeName);
        apiUsageUtil.sendAudit(res);
        return res;
    }

}
