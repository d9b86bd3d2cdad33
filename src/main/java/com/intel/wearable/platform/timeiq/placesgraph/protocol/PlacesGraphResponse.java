package com.intel.wearable.platform.timeiq.placesgraph.protocol;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The places graph service's answer: the likely next places, most likely first.
 */
public class PlacesGraphResponse implements IMappable {

    private static final String NEXT_PLACES = "nextPlaces";

    private NextPlaceDescription[] nextPlaces;

    public PlacesGraphResponse() {
    }

    public PlacesGraphResponse(NextPlaceDescription[] nextPlaces) {
        this.nextPlaces = nextPlaces;
    }

    public NextPlaceDescription[] getNextPlaces() {
        return nextPlaces;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        if (map != null) {
            nextPlaces = MapConversionUtils.getArray(map, NEXT_PLACES, NextPlaceDescription.class);
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<>();
        if (nextPlaces != null) {
            List<Map<String, Object>> places = new ArrayList<>(nextPlaces.length);
            for (NextPlaceDescription nextPlace : nextPlaces) {
                places.add(nextPlace.objectToMap());
            }
            map.put(NEXT_PLACES, places);
        }
        return map;
    }
}
