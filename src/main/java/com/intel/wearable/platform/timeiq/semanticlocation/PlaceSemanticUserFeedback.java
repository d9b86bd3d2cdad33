/*
 * Records a user's verdict on whether a semantic string given for a place is right. It converts to
 * and from a string-keyed map through initObjectFromMap and objectToMap, nesting the PlaceID as
 * its own map under "placeID". Equality and hashing use all three fields, so two records for the
 * same place and semantic with opposite verdicts are not equal.
 */
package com.intel.wearable.platform.timeiq.semanticlocation;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.HashMap;
import java.util.Map;

public class PlaceSemanticUserFeedback implements IMappable {

    private PlaceID placeID; //The place
    private String placeSemantic;
    private boolean correct; //The user feedback on the place semantics

    public PlaceSemanticUserFeedback(PlaceID placeID, String placeSemantic, boolean correct) {
        this.placeID = placeID;
        this.placeSemantic = placeSemantic;
        this.correct = correct;
    }

    public PlaceSemanticUserFeedback() {
        //Default
    }
    /**
     * The "correct" entry must be present and a Boolean, because unboxing into the primitive field
     * throws on a missing value. A missing "placeID" leaves the current placeID as it was rather
     * than clearing it.
     */
    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        this.placeSemantic = (String) map.get("placeSemantic");
        this.correct = (Boolean) map.get("correct");

        Map<String, Object> placeIDMap = (Map<String, Object>) map.get("placeID");

        if (placeIDMap != null) {
            this.placeID = new PlaceID();
            this.placeID.initObjectFromMap(placeIDMap);
        }
    }

    /**
     * placeID is written only when set, so a record with no place reads back with placeID null.
     * placeSemantic is written even when it is null, and it reads back as null.
     */
    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("placeSemantic", this.placeSemantic);
        map.put("correct", this.correct);
        if (this.placeID != null){
            map.put("placeID", this.placeID.objectToMap());
        }

        return map;
    }


    public PlaceID getPlaceID() {
        return placeID;
    }

    public void setPlaceID(PlaceID placeID) {
        this.placeID = placeID;
    }

    public String getPlaceSemantic() {
        return placeSemantic;
    }

    public void setPlaceSemantic(String placeSemantic) {
        this.placeSemantic = placeSemantic;
    }

    public boolean isCorrect() {
        return correct;
    }

    public void setCorrect(boolean correct) {
        this.correct = correct;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PlaceSemanticUserFeedback{");
        sb.append("placeID=").append(placeID);
        sb.append(", placeSemantic='").append(placeSemantic).append('\'');
        sb.append(", correct=").append(correct);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PlaceSemanticUserFeedback that = (PlaceSemanticUserFeedback) o;

        if (correct != that.correct) return false;
        if (placeID != null ? !placeID.equals(that.placeID) : that.placeID != null) return false;
        return placeSemantic != null ? placeSemantic.equals(that.placeSemantic) : that.placeSemantic == null;

    }

    /**
     * Combines the fields with the usual multiply-by-31 scheme, with null counting as 0 and
     * correct as 1 or 0. These are the same fields that equals checks.
     */
    @Override
    public int hashCode() {
        int result = placeID != null ? placeID.hashCode() : 0;
        result = 31 * result + (placeSemantic != null ? placeSemantic.hashCode() : 0);
        result = 31 * result + (correct ? 1 : 0);
        return result;
    }
}
