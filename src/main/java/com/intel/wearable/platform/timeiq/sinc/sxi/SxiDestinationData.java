/*
 * Immutable holder for the destination chosen by SxiDataProducer: its type, name, place and
 * absolute arrival time. isDefinite and isHeadingOut are derived from the type. A user-defined
 * destination counts as both, a definite one only as definite, and a high-validity one as neither.
 */
package com.intel.wearable.platform.timeiq.sinc.sxi;

import com.intel.wearable.platform.timeiq.api.destinationhandler.DestinationType;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;

public class SxiDestinationData {

    private final DestinationType type;
    private final String name;
    private final TSOPlace place;
    private final long eta;

    public SxiDestinationData(DestinationType type, String name, TSOPlace place, long eta) {
        this.type = type;
        this.name = name;
        this.place = place;
        this.eta = eta;
    }

    public long getEta() {
        return eta;
    }

    public boolean isDefinite() {
        return  type == DestinationType.DEST_USER_DEFINED || type == DestinationType.DEST_DEFINITE;
    }

    public boolean isHeadingOut() {
        return type == DestinationType.DEST_USER_DEFINED;
    }

    public String getName() {
        return name;
    }

    public TSOPlace getPlace() {
        return place;
    }
}
