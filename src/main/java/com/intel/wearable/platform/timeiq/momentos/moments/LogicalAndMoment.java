/*
 * Holds a set of sub-moments joined by logical AND and converts the whole tree to and from nested
 * maps. Moment.and reaches the package-private varargs constructor. The public no-argument
 * constructor starts with an empty set, which initObjectFromMap fills by rebuilding each child
 * through DaoHelper.createMomentFromMap. Equality and hashing combine the base type with set
 * equality, so child order never matters.
 */
package com.intel.wearable.platform.timeiq.momentos.moments;

import com.intel.wearable.platform.timeiq.momentos.DaoHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * represents a set of moments connected by logical-AND function
 * 
 */
public class LogicalAndMoment extends Moment {

    private static final String MOMENTS = "moments";

    private Set<Moment> moments;

    LogicalAndMoment(Moment... moments) {
        super(MomentType.LOGICAL_AND);
        // The HashSet drops duplicates by the children's equals, so and(a, a, b) holds two
        // moments; a null array gives an empty set.
        this.moments = (moments != null) ? new HashSet<>(Arrays.asList(moments)) : new HashSet<Moment>();
    }

    // for reflection
    public LogicalAndMoment() {
        this((Moment[]) null);
    }

    public Set<Moment> getMoments() {
        // Returns the live set, so changes made by callers alter this moment.
        return moments;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        LogicalAndMoment that = (LogicalAndMoment) o;

        return moments != null ? moments.equals(that.moments) : that.moments == null;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (moments != null ? moments.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "LogicalAndMoment{" +
                "moments=" + moments +
                "} " + super.toString();
    }

    @Override
    public Map<String, Object> objectToMap() {

        Map<String, Object> map = super.objectToMap();

        List<Map<String, Object>> momentsAsMap = new ArrayList<>();

        // The list follows HashSet iteration order, not the order in which the children were
        // given.
        for (Moment moment : moments) {
            momentsAsMap.add(moment.objectToMap());
        }

        map.put(MOMENTS, momentsAsMap);
        return map;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        if (map != null) {
            super.initObjectFromMap(map);
            List<Map<String, Object>> momentsAsMap = (List<Map<String, Object>>) map.get(MOMENTS);
            // Children are added to whatever the set already holds, and any child the helper
            // returns as null is skipped.
            for(Map<String, Object> item : momentsAsMap) {
                Moment domainMoment = DaoHelper.createMomentFromMap(item);
                if (domainMoment != null) {
                    moments.add(domainMoment);
                }
            }
        }
    }
}
