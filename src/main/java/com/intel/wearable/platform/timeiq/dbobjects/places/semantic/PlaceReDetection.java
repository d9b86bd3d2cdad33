/*
 * Pairs a place id with a semantic tag for that place and stores the pair under the keys "placeid"
 * and "semantictag" on top of the base class's map conversion. equals and hashCode cover the
 * base-class state plus both fields.
 */
package com.intel.wearable.platform.timeiq.dbobjects.places.semantic;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SemanticTag;
import com.intel.wearable.platform.timeiq.dbobjects.abstracts.ATSOSyncDbObject;

import java.util.Map;

public class PlaceReDetection extends ATSOSyncDbObject {

    private String           placeid;
    private SemanticTag      semantictag;

    public PlaceReDetection() {
    }

    public PlaceReDetection(String placeid, SemanticTag semantictag) {
        this.placeid = placeid;
        this.semantictag = semantictag;
    }

    /**
     * @return the placeid
     */
    public String getPlaceid() {
        return placeid;
    }

    /**
     * @return the semantictag
     */
    public SemanticTag getSemantictag() {
        return semantictag;
    }

    /**
     * @param placeid
     *            the placeid to set
     */
    public void setPlaceid(String placeid) {
        this.placeid = placeid;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        // This method has no null check: the map must be non-null, and the "semantictag" entry
        // must name a SemanticTag constant, or valueOf throws.
        super.initObjectFromMap(map);

        placeid = (String) map.get("placeid");
        semantictag = SemanticTag.valueOf((String) map.get("semantictag"));
    }

    /**
     * @param semanticTag
     *            set the semantictag
     */
    public void setSemantictag(SemanticTag semanticTag) {
        this.semantictag = semanticTag;
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = super.objectToMap();

        map.put("placeid", placeid);
        // semantictag must be set before conversion because name() is called on it, while a null
        // placeid is simply stored as null.
        map.put("semantictag", semantictag.name());

        return map;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((placeid == null) ? 0 : placeid.hashCode());
        result = prime * result + ((semantictag != null) ? semantictag.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;

        if (!super.equals(obj)) return false;

        if (getClass() != obj.getClass()) return false;

        PlaceReDetection other = (PlaceReDetection) obj;
        // The comparison handles null: two null ids count as equal, and a null id never equals a
        // non-null one.
        if (placeid == null) {
            if (other.placeid != null) return false;
        }
        else if (!placeid.equals(other.placeid)) return false;

        // Enum constants are single instances, so comparing by identity is enough and also covers
        // null tags.
        if (semantictag != other.semantictag) return false;

        return true;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("PlaceReDetection{");
        builder.append(super.toString());
        builder.append(", placeid='").append(placeid).append('\'');
        builder.append(", semantictag=").append(semantictag);
        builder.append('}');
        return builder.toString();
    }
}
