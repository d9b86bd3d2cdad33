/*
 * Wraps the place repository's home and work setters, and first removes a stored place whose tag
 * is about to change. The repository is resolved from the ClassFactory unless a caller passes it
 * in. The result tells whether the repository accepted the new tag.
 */
package com.intel.wearable.tlc.tlc_logic.places;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SemanticTag;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.places.IPlaceRepo;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;

/**
 * Gives a place the home or work tag in the place repository.
 */
public class SemanticTagsHelper {

    private final IPlaceRepo placeRepo;

    public SemanticTagsHelper() {
        this(ClassFactory.getInstance().resolve(IPlaceRepo.class));
    }

    public SemanticTagsHelper(IPlaceRepo placeRepo) {
        this.placeRepo = placeRepo;
    }

    /**
     * Tags the place as home for PLACE_SEMATIC_HOME, else as work.
     */
    public boolean setPlaceTag(SemanticTag semanticTag, TSOPlace place) {
        // The repository keeps home and work as places of their own: it adds the tagged place
        // anew (and drops the old holder of the tag), refusing it while the place is still stored
        // untagged, so a stored place is taken out first.
        if (place.getSemanticTag() != semanticTag && place.getPlaceId() != null) {
            placeRepo.removePlace(place.getPlaceId());
        }
        // Any tag other than home, null included, sets work.
        ResultData<?> result = semanticTag == SemanticTag.PLACE_SEMATIC_HOME ? placeRepo.setHome(place) : placeRepo.setWork(place);
        // A null result counts as a failure, the same as an unsuccessful one, and gives false.
        return result != null && result.isSuccess();
    }
}
