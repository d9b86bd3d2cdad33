/*
 * Server reply holding one PlaceSemantics entry per place. Its map form keeps the entries under
 * the placeSemantics key as a list of nested maps, each written and read by PlaceSemantics itself.
 * List order is kept in both directions.
 */
package com.intel.wearable.platform.timeiq.semanticlocation;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * http response to getting places semantic categories
 */
public class GetPlacesSemanticCategoriesResponse implements IMappable {

    /**
     * Starts empty, so a response built without data serializes an empty list.
     */
    private List<PlaceSemantics> placeSemantics = new ArrayList<>();

    public List<PlaceSemantics> getPlaceSemantics() {
        return placeSemantics;
    }

    public void setPlaceSemantics(List<PlaceSemantics> placeSemantics) {
        this.placeSemantics = placeSemantics;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> objAsMap) {
        // Parsing replaces the whole list. The map must contain the placeSemantics key, since the
        // loop iterates its value directly.
        placeSemantics = new ArrayList<>();
        List<Map<String, Object>> placeSemanticsList = (List<Map<String, Object>>) objAsMap.get("placeSemantics");
        for (Map<String, Object> placeSemanticsMap : placeSemanticsList) {
            // Each nested map becomes a fresh PlaceSemantics that parses its own fields.
            PlaceSemantics semantics = new PlaceSemantics();
            semantics.initObjectFromMap(placeSemanticsMap);
            placeSemantics.add(semantics);
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> objAsMap = new HashMap<>();
        List<Map<String, Object>> placeSemanticsList = new ArrayList<>();
        for (PlaceSemantics semantics : placeSemantics) {
            placeSemanticsList.add(semantics.objectToMap());
        }
        objAsMap.put("placeSemantics", placeSemanticsList);

        return objAsMap;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GetPlacesSemanticCategoriesResponse that = (GetPlacesSemanticCategoriesResponse) o;

        // Lists compare element by element in order, so the same places in a different order make
        // two responses unequal.
        return placeSemantics != null ? placeSemantics.equals(that.placeSemantics) : that.placeSemantics == null;

    }

    @Override
    public int hashCode() {
        return placeSemantics != null ? placeSemantics.hashCode() : 0;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("GetPlacesSemanticCategoriesResponse{");
        sb.append("placeSemantics=").append(placeSemantics);
        sb.append('}');
        return sb.toString();
    }
}
