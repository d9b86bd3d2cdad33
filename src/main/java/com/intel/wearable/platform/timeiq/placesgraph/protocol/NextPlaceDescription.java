package com.intel.wearable.platform.timeiq.placesgraph.protocol;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * One place the places graph expects the user to go to next, with how likely that is (0..1).
 */
public class NextPlaceDescription implements IMappable {

    private static final String PLACE_ID = "placeId";
    private static final String PROBABILITY = "probability";

    private PlaceID placeId;
    private double probability;

    public NextPlaceDescription() {
    }

    public NextPlaceDescription(PlaceID placeId, double probability) {
        this.placeId = placeId;
        this.probability = probability;
    }

    public PlaceID getPlaceId() {
        return placeId;
    }

    public double getProbability() {
        return probability;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NextPlaceDescription that = (NextPlaceDescription) o;
        if (Double.compare(that.probability, probability) != 0) return false;
        return placeId != null ? placeId.equals(that.placeId) : that.placeId == null;
    }

    @Override
    public int hashCode() {
        long bits = Double.doubleToLongBits(probability);
        return 31 * (placeId != null ? placeId.hashCode() : 0) + (int) (bits ^ (bits >>> 32));
    }

    @Override
    public String toString() {
        return "NextPlaceDescription [placeId=" + placeId + ", probability=" + probability + "]";
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        if (map != null) {
            placeId = MapConversionUtils.getIMappable(map, PLACE_ID, PlaceID.class);
            probability = MapConversionUtils.getDouble(map, PROBABILITY, 0);
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<>();
        if (placeId != null) {
            map.put(PLACE_ID, placeId.objectToMap());
        }
        map.put(PROBABILITY, probability);
        return map;
    }
}
