/*
 * An immutable pair of strings, set once in the constructor; neither value is checked, so a null
 * is kept as given.
 */
package com.intel.wearable.tlc.tlc_logic.model.places;

/**
 * A place that a list offers to pick: its id in the SDK's place repository and its name.
 */
public class PlaceData {

    private final String placeId;
    private final String name;

    public PlaceData(String placeId, String name) {
        this.placeId = placeId;
        this.name = name;
    }

    public String getPlaceId() {
        return placeId;
    }

    public String getName() {
        return name;
    }
}
