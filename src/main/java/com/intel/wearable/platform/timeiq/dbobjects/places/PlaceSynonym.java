/*
 * Pairs a synonym name with a SynonymSource and converts it to and from a string-keyed map. equals
 * and hashCode count names that differ only in surrounding whitespace or letter case as the same,
 * while still requiring an equal source.
 */
package com.intel.wearable.platform.timeiq.dbobjects.places;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class PlaceSynonym implements IMappable, Serializable {
    private static String NAME_FIELD = "name";
    private static String SOURCE_FIELD = "source";

    private String name;
    private SynonymSource source;

    /**
     * default constructor for dynamicDB
     */
    public PlaceSynonym() {
    }

    /**
     * Copies name and source from another synonym; a null argument throws NullPointerException.
     */
    public PlaceSynonym(PlaceSynonym placeSynonym){
        this(placeSynonym.getName(), placeSynonym.getSource());
    }
    public PlaceSynonym(String name, SynonymSource source) {
        this.name = name;
        this.source = source;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSource(SynonymSource source) {
        this.source = source;
    }

    public String getName() {
        return name;
    }

    public SynonymSource getSource() {
        return source;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PlaceSynonym that = (PlaceSynonym) o;

        // Two null names match; a null name never matches a non-null one.
        if (name != null ? (that.name == null || !name.trim().equalsIgnoreCase(that.name.trim())) : that.name != null) return false;
        return source == that.source;

    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PlaceSynonym{");
        sb.append("name='").append(name).append('\'');
        sb.append(", source=").append(source);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public int hashCode() {
        // Folds each trimmed character the way equalsIgnoreCase compares them, so equal synonyms
        // hash alike: "ab" with no source gives 31*97+98=3105, then 31*3105=96255, the same as "
        // AB ".
        int result = 0;
        if (name != null) {
            String trimmed = name.trim();
            for (int i = 0; i < trimmed.length(); i++) {
                result = 31 * result + Character.toLowerCase(Character.toUpperCase(trimmed.charAt(i)));
            }
        }
        result = 31 * result + (source != null ? source.hashCode() : 0);
        return result;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        name = (String) map.get(NAME_FIELD);
        String sourceStr =  (String) map.get(SOURCE_FIELD);
        if(sourceStr != null) {
            // valueOf throws IllegalArgumentException for an unknown name; an absent source leaves
            // the current field untouched.
            source = SynonymSource.valueOf(sourceStr);
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<>();
        // Null fields are left out, so initObjectFromMap on a fresh object restores them as null.
        if(name!=null) {
            map.put(NAME_FIELD, name);
        }
        if(source!=null) {
            map.put(SOURCE_FIELD, source.name());
        }
        return map;
    }
}
