/*
 * Extends a place with a free-text description, a cached normalized form of it, and home and work
 * checks on the semantic tag. Constructors pass location and semantic fields up to ATSOPlace, then
 * store the description and compute the normalized text with clearString. Only placeDescription is
 * written to the map and compared; the normalized text and its flag are transient and are rebuilt
 * from the description. Several interface accessors return null or a newly built PlaceID.
 */
package com.intel.wearable.platform.timeiq.dbobjects.abstracts;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SemanticTag;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SourceDataType;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOSemanticPlace;
import com.intel.wearable.platform.timeiq.dbobjects.places.PlaceSynonym;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;

import java.util.List;
import java.util.Map;

public class ATSOSemanticPlace extends ATSOPlace implements ITSOSemanticPlace {

    private static final String PLACE_DESCRIPTION_FIELD = "placeDescription";

    protected String  placeDescription;

    /**
     * Lower-cased, separator-free form of placeDescription, recomputed whenever
     * isNormalizedDescriptionSet is false.
     */
    private transient String  normalizedPlaceDescription;
    /**
     * Set only through setNormalizedPlaceDescription, so constructors and initObjectFromMap leave
     * it false.
     */
    private transient boolean isNormalizedDescriptionSet;

    @SuppressWarnings("unused")
    public ATSOSemanticPlace() {

    }

    protected ATSOSemanticPlace(String placeDescription, Coord center, String address, SemanticTag semanticTag, String objectId,
                                long creationTime, String syncId, long syncTime, long lastUserInteractionTime,
                                String semanticCategory, SourceDataType semanticCategorySource,
                                String semanticName) {
        super(center,address,semanticTag,objectId, creationTime, syncId, syncTime, lastUserInteractionTime, semanticCategory, semanticCategorySource, semanticName);
        this.placeDescription = placeDescription;
    }

    public ATSOSemanticPlace(ATSOSemanticPlace toCopy) {
        super(toCopy);
        this.placeDescription = toCopy.placeDescription;
        // The flag is not copied, so the first getNormalizedPlaceDescription call recomputes the
        // text from the description.
        this.normalizedPlaceDescription = toCopy.normalizedPlaceDescription;
        this.validate();
    }




    public ATSOSemanticPlace(String objectId, Coord center, String address, String placeDescription, String semanticCategory,
                             SourceDataType semanticCategorySource,String semanticName) {
        super(objectId,center,address, semanticCategory, semanticCategorySource,semanticName);
        this.setMembersAndValidate(placeDescription);
    }
    public ATSOSemanticPlace(String objectId, String syncId,  Coord center, String address, String placeDescription,
                             String semanticCategory, SourceDataType semanticCategorySource, String semanticName) {
        // The creation time is taken from the clock at construction.
        super(objectId, syncId, System.currentTimeMillis(),center,address, semanticCategory, semanticCategorySource,semanticName);
        this.setMembersAndValidate(placeDescription);
    }

    public ATSOSemanticPlace(String objectId, String syncId, long creationTime,  Coord center, String address,
                             String placeDescription, String semanticCategory, SourceDataType semanticCategorySource,
                             String semanticName) {
        super(objectId, syncId, creationTime,center,address, semanticCategory, semanticCategorySource,semanticName);
        this.setMembersAndValidate(placeDescription);
    }





    private void validate(){

    }

    private void setMembersAndValidate(String placeDescription){
        this.placeDescription = placeDescription;
        // Computed here, but the getter still recomputes it once because the flag stays false.
        this.normalizedPlaceDescription = clearString(placeDescription);
        this.validate();
    }

    @Override
    public String getNameFromProvider() {
        // Returns null for every instance of this class, as do the description and synonym
        // accessors below.
        return null;
    }

    @Override
    public String getDescFromProvider() {
        return null;
    }

    @Override
    public List<PlaceSynonym> getPlaceSynonyms() {
        return null;
    }

    public boolean isHome() {
        // An exact tag match; a null tag counts as neither home nor work.
        return this.semanticTag == SemanticTag.PLACE_SEMATIC_HOME;
    }

    public boolean isWork() {
        return this.semanticTag == SemanticTag.PLACE_SEMATIC_WORK;
    }


    @Override
    public String getPlaceDescription() {
        return this.placeDescription;
    }


    @Override
    public String getNormalizedPlaceDescription() {
        // The first call computes and caches the value; later calls return the cached value,
        // including a null that comes from a null description.
        if(!this.isNormalizedDescriptionSet){
            this.setNormalizedPlaceDescription(clearString(this.placeDescription));
        }
        return this.normalizedPlaceDescription;
    }

    @Override
    public PlaceID getPlaceID() {
        // A newly built PlaceID on each call, not one derived from this place's fields.
        return new PlaceID();
    }

    private void setNormalizedPlaceDescription(String normalizedPlaceDescription) {
        this.isNormalizedDescriptionSet = true;
        this.normalizedPlaceDescription = normalizedPlaceDescription;
    }

    // replaces separators with spaces, collapses whitespace and lower-cases
    protected String clearString(String str){
        // For example, "Main St./Apt (2)" becomes "main st apt 2"; null input returns null.
        return (str!=null ? str.replaceAll("[ \\-,./\\(\\)\\+;]"," ").replaceAll("\\s+"," ").trim().toLowerCase().trim() : null);
    }


    @SuppressWarnings("unchecked")
    @Override
    public void initObjectFromMap(Map<String, Object> map){
        if(map!=null) {
            super.initObjectFromMap(map);
            this.placeDescription = (String) map.get(PLACE_DESCRIPTION_FIELD);
            // The normalized text is rebuilt from the loaded description, since it is never
            // written to the map.
            this.normalizedPlaceDescription = clearString(this.placeDescription);
        }

    }

    @Override
    public Map<String, Object> objectToMap(){
        Map<String, Object> result = super.objectToMap();
        // Written even when null, unlike the parent's fields, which are skipped when null.
        result.put(PLACE_DESCRIPTION_FIELD, this.placeDescription);
        return result;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        ATSOSemanticPlace that = (ATSOSemanticPlace) o;


        // Only the raw description is compared here, and hashCode below uses the same field; the
        // transient normalized fields are ignored.
        return !(placeDescription != null ? !placeDescription.equals(that.placeDescription) : that.placeDescription != null);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (placeDescription != null ? placeDescription.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ATSOSemanticPlace{");
        sb.append(super.toString());
        sb.append(", placeDescription='").append(placeDescription).append('\'');
        // Shows the transient state too, so two equal places may print differently.
        sb.append(", normalizedPlaceDescription='").append(normalizedPlaceDescription).append('\'');
        sb.append(", isNormalizedDescriptionSet=").append(isNormalizedDescriptionSet);
        sb.append('}');
        return sb.toString();
    }
}
