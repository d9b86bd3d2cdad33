/*
 * A resolver answer that splits resolved locations into two ordered lists, definite and plausible,
 * each serialized under its own key as a list of ResolvedLocation maps. Equality and hashing cover
 * both lists, and deserialization always leaves both lists non-null.
 */
package com.intel.wearable.platform.timeiq.api.resolver;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.resolver.dataobjects.AResolverResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResolvedLocationsResponse extends AResolverResponse implements IMappable {

    /**
     * Both lists are null until set or deserialized; no constructor initializes them.
     */
    List<ResolvedLocation> definiteResults;
    List<ResolvedLocation> plausibleResults;

    public List<ResolvedLocation> getDefiniteResults() {
        return definiteResults;
    }

    /**
     * The setters store the caller's list itself and the getters return it, so changes on either
     * side show through.
     */
    public void setDefiniteResults(List<ResolvedLocation> definiteResults) {
        this.definiteResults = definiteResults;
    }

    public List<ResolvedLocation> getPlausibleResults() {
        return plausibleResults;
    }

    public void setPlausibleResults(List<ResolvedLocation> plausibleResults) {
        this.plausibleResults = plausibleResults;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ResolvedLocationsResponse{");
        // Each list prints through ResolvedLocation.toString.
        sb.append("definiteResults=").append(definiteResults);
        sb.append(", plausibleResults=").append(plausibleResults);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses instanceof, unlike the exact class check in ResolvedLocation, so a subclass
        // instance can compare equal to this one.
        if (!(o instanceof ResolvedLocationsResponse)) return false;

        ResolvedLocationsResponse that = (ResolvedLocationsResponse) o;

        if (definiteResults != null ? !definiteResults.equals(that.definiteResults) : that.definiteResults != null)
            return false;
        return plausibleResults != null ? plausibleResults.equals(that.plausibleResults) : that.plausibleResults == null;

    }

    @Override
    public int hashCode() {
        // With both lists null the hash is 0; List.hashCode depends on each element's hashCode and
        // on their order.
        int result = definiteResults != null ? definiteResults.hashCode() : 0;
        result = 31 * result + (plausibleResults != null ? plausibleResults.hashCode() : 0);
        return result;
    }

    ///IMappable:

    @Override
    public void initObjectFromMap(Map<String, Object> map) {

        List<Map<String, Object>> definiteResultsList = (List<Map<String, Object>>) map.get("definiteResults");
        // An absent key gives an empty list; entries are rebuilt in input order through
        // ResolvedLocation.initObjectFromMap.
        definiteResults = new ArrayList<>();
        if (definiteResultsList != null) {
            for (Map<String, Object> obj : definiteResultsList) {
                ResolvedLocation resolvedLocation = new ResolvedLocation();
                resolvedLocation.initObjectFromMap(obj);
                definiteResults.add(resolvedLocation);
            }
        }

        List<Map<String, Object>> plausibleResultsList = (List<Map<String, Object>>) map.get("plausibleResults");
        plausibleResults = new ArrayList<>();
        if (plausibleResultsList != null) {
            for (Map<String, Object> obj : plausibleResultsList) {
                ResolvedLocation resolvedLocation = new ResolvedLocation();
                resolvedLocation.initObjectFromMap(obj);
                plausibleResults.add(resolvedLocation);
            }
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<>();

        List<Map<String, Object>> definiteResultsList = new ArrayList<>();
        // Iterates both lists directly, so both must be set; a deserialized instance always meets
        // this, and empty lists write empty arrays.
        for (ResolvedLocation obj : definiteResults) {
            definiteResultsList.add(obj.objectToMap());
        }
        // Both keys are always written, so the map reads back with two lists even when they were
        // empty.
        map.put("definiteResults", definiteResultsList);

        List<Map<String, Object>> plausibleResultsList = new ArrayList<>();
        for (ResolvedLocation obj : plausibleResults) {
            plausibleResultsList.add(obj.objectToMap());
        }
        map.put("plausibleResults", plausibleResultsList);

        return map;
    }

}
