/*
 * Holds the place list and the add-new action, both fixed at construction. The list is kept as
 * passed, not copied, so later changes by whoever built it show here.
 */
package com.intel.wearable.tlc.tlc_logic.places.favorites;

import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.tlc.tlc_logic.model.actions.BucketAction;

import java.util.List;

/**
 * The places the favourites screen lists (the favourites first) and its add-new action.
 */
public class FavoritePlacesData {

    private final List<TSOPlace> places;
    private final BucketAction addNewAction;

    public FavoritePlacesData(List<TSOPlace> places, BucketAction addNewAction) {
        this.places = places;
        this.addNewAction = addNewAction;
    }

    public List<TSOPlace> getPlaces() {
        return places;
    }

    public BucketAction getAddNewAction() {
        return addNewAction;
    }
}
