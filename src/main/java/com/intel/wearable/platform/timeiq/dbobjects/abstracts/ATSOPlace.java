/*
 * Describes a stored place: an optional center Coord, address text, a SemanticTag, and an optional
 * semantic category, its source and a semantic name, on top of what ATSOSyncDbObject holds.
 * Constructors fill different subsets of these fields and hand id, sync and time values to the
 * parent. objectToMap writes each field only when it is non-null, storing the center as its own
 * nested map. initObjectFromMap reads the fields back after letting the parent read its part.
 * equals and hashCode combine the parent's result with all six place fields.
 */
package com.intel.wearable.platform.timeiq.dbobjects.abstracts;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SemanticTag;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SourceDataType;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOPlace;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;

import java.util.Map;

public class ATSOPlace extends ATSOSyncDbObject implements ITSOPlace {

    public static final String CENTER_FIELD = "center";
    public static final String ADDRESS_FIELD = "address";
    private static final String SEMANTIC_TAG_FIELD = "semanticTag";
    private static final String SEMANTIC_CATEGORY_FIELD = "semanticCategory";
    private static final String SEMANTIC_CATEGORY_SOURCE_FIELD = "semanticCategorySource";
    private static final String SEMANTIC_NAME_FIELD = "semanticName";



    /**
     * Set to PLACE_SEMATIC_UNKOWN only by the no-argument constructor; the public constructors
     * that take an objectId leave it null.
     */
    protected SemanticTag semanticTag;


    protected String semanticCategory;  // may be null
    protected SourceDataType semanticCategorySource; //may be null
    protected String semanticName;     // may be null


    /**
     * Nested value that objectToMap writes as its own map under the center key.
     */
    protected Coord center;

    /**
     * The constructor taking syncId and center before creationTime does not set this, so it stays
     * null there.
     */
    protected String address;

    public ATSOPlace (){
        semanticTag = SemanticTag.PLACE_SEMATIC_UNKOWN;
        semanticCategory =null;
        semanticCategorySource=null;
        semanticName=null;
    }

    protected ATSOPlace(Coord center,String address, SemanticTag semanticTag , String objectId, long creationTime,
                        String syncId, long syncTime, long lastUserInteractionTime,
                           String semanticCategory, SourceDataType semanticCategorySource,String semanticName) {
        super(objectId, creationTime, syncId, syncTime, lastUserInteractionTime);
        this.center = center;
        this.address = address;
        this.semanticTag = semanticTag;
        this.semanticCategory= semanticCategory;
        this.semanticCategorySource=semanticCategorySource;
        this.semanticName=semanticName;


    }

    public ATSOPlace(String objectId) {
        super(objectId);
    }



    public ATSOPlace(String objectId, String syncId,Coord center, long creationTime,
                     String semanticCategory, SourceDataType semanticCategorySource,String semanticName) {
        super(objectId, syncId, creationTime);
        this.center = center;
        this.semanticCategory= semanticCategory;
        this.semanticCategorySource=semanticCategorySource;
        this.semanticName=semanticName;

    }

    public ATSOPlace(String objectId,Coord center,String address, String semanticCategory,
                     SourceDataType semanticCategorySource,String semanticName) {
        super(objectId);
        this.center = center;
        this.address=address;
        this.semanticCategory= semanticCategory;
        this.semanticCategorySource=semanticCategorySource;
        this.semanticName=semanticName;
    }

    public ATSOPlace(String objectId, String syncId, long creationTime, Coord center,String address, String semanticCategory,
                     SourceDataType semanticCategorySource,String semanticName) {
        super(objectId, syncId, creationTime);
        this.center = center;
        this.address=address;
        this.semanticCategory= semanticCategory;
        this.semanticCategorySource=semanticCategorySource;
        this.semanticName=semanticName;


    }

    public ATSOPlace (ATSOPlace toCopy)
    {
        super (toCopy);
        // The Coord instance is shared with the source rather than copied here.
        this.center = toCopy.center;
        this.semanticTag = toCopy.semanticTag;
        this.address = toCopy.address;
        this.semanticCategory= toCopy.semanticCategory;
        this.semanticCategorySource=toCopy.semanticCategorySource;
        this.semanticName=toCopy.semanticName;

    }

    public SemanticTag getSemanticTag() {
        return this.semanticTag;
    }

    public void setSemanticTag(SemanticTag semanticTag) {
        this.semanticTag = semanticTag;
    }

    @Override
    public String getSemanticCategory() {
        return this.semanticCategory;
    }

    @Override
    public SourceDataType getSemanticCategorySource() {
        return this.semanticCategorySource;
    }

    @Override
    public String getSemanticName() {
        return this.semanticName;
    }

    public void setSemanticName(String semanticName) {
        this.semanticName = semanticName;
    }


    public void setSemanticCategory(String semanticCategory) {
        this.semanticCategory = semanticCategory;
    }

    public void setSemanticCategorySource(SourceDataType semanticCategorySource) {
        this.semanticCategorySource = semanticCategorySource;
    }


    @Override
    public Coord getCenter() {
        return this.center;
    }

    @Override
    public void setCenter(Coord center) {
        this.center = center;
    }

    @Override
    public String getAddress() {
        return this.address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void initObjectFromMap(Map<String, Object> map){
        if(map!=null) {
            super.initObjectFromMap(map);
            // PLACE_SEMATIC_UNKOWN is passed as the default for the tag, and null as the default
            // for the category source.
            this.semanticTag = MapConversionUtils.getEnumOrDefault(map,SEMANTIC_TAG_FIELD,SemanticTag.PLACE_SEMATIC_UNKOWN,SemanticTag.class);
            // Address, category and name are overwritten with whatever the map holds, null
            // included.
            this.address =  (String) map.get(ADDRESS_FIELD);
            this.semanticCategory = (String) map.get(SEMANTIC_CATEGORY_FIELD);
            this.semanticCategorySource = MapConversionUtils.getEnumOrDefault(map, SEMANTIC_CATEGORY_SOURCE_FIELD,
                    null, SourceDataType.class);

            this.semanticName = (String) map.get(SEMANTIC_NAME_FIELD);


            Map<String, Object> centerDBO = (Map<String, Object>) map.get(CENTER_FIELD);
            // Center is replaced only when the map has one; otherwise the existing center is kept.
            if (centerDBO!=null){
                this.center = new Coord();
                this.center.initObjectFromMap(centerDBO);
            }

        }
    }

    @Override
    public Map<String, Object> objectToMap(){
        // Starts from the parent's map so that the place fields sit alongside its keys.
        Map<String, Object> result =  super.objectToMap();
        if (this.semanticTag!= null)
        {
            // Stored as the constant's name, whereas the category source below is stored as the
            // enum value itself.
            result.put(SEMANTIC_TAG_FIELD, this.semanticTag.name());
        }
        if (this.center!= null)
        {
            // Nested map from Coord, matching the map cast that initObjectFromMap applies under
            // this key.
            result.put(CENTER_FIELD, this.center.objectToMap());
        }
        if (this.address !=null)
        {
            result.put(ADDRESS_FIELD, this.address);
        }
        if (this.semanticCategory!=null)
        {
            result.put(SEMANTIC_CATEGORY_FIELD,this.semanticCategory);
        }
        if (this.semanticCategorySource!=null)
        {
            result.put(SEMANTIC_CATEGORY_SOURCE_FIELD,this.semanticCategorySource);
        }
        if (this.semanticName!=null)
        {
            result.put(SEMANTIC_NAME_FIELD,this.semanticName);
        }

        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The parent's check runs first, and any difference there decides the result.
        if (!super.equals(o)) return false;

        ATSOPlace that = (ATSOPlace) o;

        if (center != null ? !center.equals(that.center) : that.center != null) return false;
        if (address != null ? !address.equals(that.address) : that.address != null) return false;
        // Enum fields compare by identity, which also handles null on either side.
        if (semanticTag != that.semanticTag) return false;
        if (semanticCategory != null ? !semanticCategory.equals(that.semanticCategory) : that.semanticCategory != null)
            return false;
        if (semanticCategorySource != that.semanticCategorySource) return false;
        return !(semanticName != null ? !semanticName.equals(that.semanticName) : that.semanticName != null);

    }

    @Override
    public int hashCode() {
        // Builds on the parent's hash and folds in the same six fields that equals compares,
        // keeping the two consistent.
        int result = super.hashCode();
        result = 31 * result + (center != null ? center.hashCode() : 0);
        result = 31 * result + (address != null ? address.hashCode() : 0);
        result = 31 * result + (semanticTag != null ? semanticTag.hashCode() : 0);
        result = 31 * result + (semanticCategory != null ? semanticCategory.hashCode() : 0);
        result = 31 * result + (semanticCategorySource != null ? semanticCategorySource.hashCode() : 0);
        result = 31 * result + (semanticName != null ? semanticName.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ATSOPlace{");
        // Nests the parent's text, so the output shows the parent's braces inside this one.
        sb.append(super.toString());
        sb.append(", center=").append(center);
        sb.append(", address='").append(address).append('\'');
        sb.append(", semanticTag=").append(semanticTag);
        sb.append(", semanticCategory=").append(semanticCategory);
        sb.append(", semanticCategorySource=").append(semanticCategorySource);
        sb.append(", semanticName=").append(semanticName);
        sb.append('}');
        return sb.toString();
    }
}
