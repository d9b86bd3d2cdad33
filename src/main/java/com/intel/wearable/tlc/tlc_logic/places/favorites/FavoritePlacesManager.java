/*
 * Reads all places from the repository and splits them into favourites and others. It returns one
 * list with the favourites first, together with an add-new action that opens the add flow. Setting
 * a favourite goes to the repository and notifies the listener only when it succeeds, with an
 * empty map. Running the action goes through the ActionExecutor, marked with the favourite-places
 * source and asking for no bucket refresh. Services are resolved from the ClassFactory on each
 * call.
 */
package com.intel.wearable.tlc.tlc_logic.places.favorites;

import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.places.IPlaceRepo;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.tlc.tlc_logic.data.FavoritePlacesListener;
import com.intel.wearable.tlc.tlc_logic.model.actions.ActionExecutor;
import com.intel.wearable.tlc.tlc_logic.model.actions.BucketAction;
import com.intel.wearable.tlc.tlc_logic.model.actions.ExecutableBucketAction;
import com.intel.wearable.tlc.tlc_logic.notify.ActionSourceType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * The user's places from the SDK's place repository, the favourites first; marks a place as a
 * favourite (or not) and tells its listener.
 */
public class FavoritePlacesManager {

    private static final String TAG = "TLC_FavoritePlacesManager";
    private FavoritePlacesListener listener;

    public void setListener(FavoritePlacesListener listener) {
        this.listener = listener;
    }

    public FavoritePlacesData getData() {
        List<TSOPlace> favorites = new ArrayList<>();
        List<TSOPlace> others = new ArrayList<>();
        ResultData<Collection<TSOPlace>> all = ClassFactory.getInstance().resolve(IPlaceRepo.class).getAllPlaces();
        // A failed read gives an empty place list but still the add-new action.
        if (all.isSuccess() && all.getData() != null) {
            for (TSOPlace place : all.getData()) {
                // Boolean.TRUE.equals treats a null favourite flag as not a favourite, without
                // unboxing null.
                if (Boolean.TRUE.equals(place.isFavoritePlace())) {
                    favorites.add(place);
                } else {
                    others.add(place);
                }
            }
        }
        // The others follow the favourites, and each part keeps the repository's order; example: A
        // (favourite), B, C (favourite) give A, C, B.
        favorites.addAll(others);
        return new FavoritePlacesData(favorites, new ExecutableBucketAction(ExecutableBucketAction.Kind.OPEN_ADD_FLOW, null, null));
    }

    public boolean setFavorite(TSOPlace place, boolean favorite) {
        Result result = ClassFactory.getInstance().resolve(IPlaceRepo.class).setAsFavorite(place.getPlaceId(), favorite);
        ClassFactory.getInstance().resolve(ITSOLogger.class).d(TAG, "setFavorite " + place.getName() + " " + favorite + ": " + result);
        // The listener is told only on success, and with an empty map: it learns that something
        // changed, not what.
        if (result.isSuccess() && listener != null) {
            listener.onDataChanged(new HashMap<String, Object>());
        }
        return result.isSuccess();
    }

    public void executeAction(BucketAction action) {
        // false means no bucket refresh after the action.
        ClassFactory.getInstance().resolve(ActionExecutor.class).execute(action, ActionSourceType.FAVORITE_PLACES, false);
    }
}
