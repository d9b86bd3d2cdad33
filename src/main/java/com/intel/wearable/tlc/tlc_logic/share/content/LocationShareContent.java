/*
 * Holds the place that SharedContentParser built from a map link, tagged LOCATION; its name is
 * never null, but its address and coordinate may be.
 */
package com.intel.wearable.tlc.tlc_logic.share.content;

import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;

/**
 * A shared map link: the place to be at.
 */
public class LocationShareContent extends SharedContent {

    private final TSOPlace location;

    public LocationShareContent(TSOPlace location) {
        super(ShareType.LOCATION);
        this.location = location;
    }

    public TSOPlace getLocation() {
        return location;
    }
}
