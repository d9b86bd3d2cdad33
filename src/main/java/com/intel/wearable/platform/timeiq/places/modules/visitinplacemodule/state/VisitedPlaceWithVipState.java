package com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.state;

import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.VisitedPlace;

/**
 * A reported visit together with the VipState that produced it. Only the visit is persisted: a
 * visit read back from the map has no VipState until the module rebuilds one. Equality is the
 * visit's (its place id).
 */
public class VisitedPlaceWithVipState extends VisitedPlace {

    private transient VipState vipState;

    public VisitedPlaceWithVipState() {
    }

    /**
     * Copies the visit, with its IPCs and object id, and keeps the given state.
     */
    public VisitedPlaceWithVipState(VisitedPlace visitedPlace, VipState vipState) {
        super(visitedPlace);
        setVisitIPC(visitedPlace.getVisitIPC());
        setWifiIPC(visitedPlace.getWifiIPC());
        setObjectId(visitedPlace.getObjectId());
        setCreationTime(visitedPlace.getCreationTime());
        this.vipState = vipState;
    }

    public VipState getVipState() {
        return vipState;
    }
}
