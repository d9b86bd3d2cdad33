/*
 * Identifies a place by a provider-set string together with a SourceDataType, and converts it to
 * and from a string-keyed map. Either field may be null. equals and hashCode treat two nulls as
 * matching, and objectToMap leaves out any null field. Reading a map resets the identifier to null
 * when its key is absent, but keeps the current sourceDataType in that case.
 */
package com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Models unique identifier of place, set by the provider, and the source data type (user defined/detected)
 */
public class PlaceID implements IMappable,Serializable {

    private String identifier;
    private SourceDataType sourceDataType;

    private static final String SOURCE_DATA_TYPE = "sourceDataType";
    private static final String IDENTIFIER = "identifier";

    public PlaceID() {
    }

    public PlaceID(String identifier, SourceDataType sourceDataType) {
        this.identifier = identifier;
        this.sourceDataType = sourceDataType;
    }

    /**
     * returns the type of data source (user defined / detected)
     *
     * @return
     */
    public SourceDataType getSourceDataType() {
        return sourceDataType;
    }


    /**
     * returns unique identifier of place, set by the provider
     *
     * @return
     */
    public String getIdentifier() {
        return identifier;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing classes instead of using instanceof means a subclass instance never equals a
        // plain PlaceID.
        if (o == null || getClass() != o.getClass()) return false;

        PlaceID placeID = (PlaceID) o;

        // Null-safe identifier check: two null identifiers count as equal.
        if (identifier != null ? !identifier.equals(placeID.identifier) : placeID.identifier != null)
            return false;
        // The enum identity check also treats two null types as equal.
        return sourceDataType == placeID.sourceDataType;

    }

    @Override
    public int hashCode() {
        // Null fields contribute 0, which keeps hashing consistent with equals.
        int result = identifier != null ? identifier.hashCode() : 0;
        result = 31 * result + (sourceDataType != null ? sourceDataType.hashCode() : 0);
        return result;
    }


    @Override
    public void initObjectFromMap(Map<String, Object> objectAsMap) {
        if(objectAsMap != null){
            // Assigned even when the key is absent, so a map without it clears any earlier
            // identifier.
            identifier = (String)objectAsMap.get(IDENTIFIER);
            String sourceDataTypeString = (String)objectAsMap.get(SOURCE_DATA_TYPE);
            // valueOf throws IllegalArgumentException for a name that is not a SourceDataType
            // constant.
            if(sourceDataTypeString != null){
                sourceDataType = SourceDataType.valueOf(sourceDataTypeString);
            }
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        // At most two entries are ever put.
        Map<String, Object> map = new HashMap<>(3);

        if (sourceDataType != null) {
            // Stored as the constant's name, so SourceDataType.valueOf in initObjectFromMap turns
            // it back into the enum.
            map.put(SOURCE_DATA_TYPE, sourceDataType.name());
        }

        if (identifier != null) {
            map.put(IDENTIFIER, identifier);
        }

        return map;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PlaceID{");
        sb.append(" identifier=").append(identifier);
        sb.append(", sourceDataType=").append(sourceDataType);
        sb.append('}');
        return sb.toString();
    }

    private void setIdentifier(String identifier){
        this.identifier = identifier;
    }

    private void setSourceDataType(SourceDataType sourceDataType){
        this.sourceDataType = sourceDataType;
    }
}
