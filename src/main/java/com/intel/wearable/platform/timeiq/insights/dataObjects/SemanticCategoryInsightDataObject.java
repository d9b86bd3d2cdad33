/*
 * Pairs a place's semantic data with the place itself; both references are set once in the
 * constructor and only read afterwards through the getters, with no setters.
 */
package com.intel.wearable.platform.timeiq.insights.dataObjects;

import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.semanticlocation.PlaceSemantics;

public class SemanticCategoryInsightDataObject {
    private PlaceSemantics placeSemantics;
    private TSOPlace tsoPlace;

    public SemanticCategoryInsightDataObject(PlaceSemantics placeSemantics, TSOPlace tsoPlace) {
        this.placeSemantics = placeSemantics;
        this.tsoPlace = tsoPlace;
    }

    public PlaceSemantics getPlaceSemantics() {
        return placeSemantics;
    }

    public TSOPlace getTsoPlace() {
        return tsoPlace;
    }
}
