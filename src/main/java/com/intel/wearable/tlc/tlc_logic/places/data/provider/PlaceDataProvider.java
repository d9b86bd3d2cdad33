/*
 * Reads the repository's places on each call and copies them into a new list, so callers may
 * change that list without touching the repository's result. The repository comes from the
 * ClassFactory unless a caller passes it in.
 */
package com.intel.wearable.tlc.tlc_logic.places.data.provider;

import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.places.IPlaceRepo;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The user's places from the place repository, for the screens that let him choose one.
 */
public class PlaceDataProvider {

    private final IPlaceRepo placeRepo;

    public PlaceDataProvider() {
        this(ClassFactory.getInstance().resolve(IPlaceRepo.class));
    }

    public PlaceDataProvider(IPlaceRepo placeRepo) {
        this.placeRepo = placeRepo;
    }

    /**
     * All known places; empty when the repository fails.
     */
    public List<TSOPlace> getAllPlaces() {
        ResultData<Collection<TSOPlace>> result = placeRepo.getAllPlaces();
        List<TSOPlace> places = new ArrayList<>();
        // A null result, an unsuccessful one and one without data all give the same empty list.
        if (result != null && result.isSuccess() && result.getData() != null) {
            places.addAll(result.getData());
        }
        return places;
    }
}
