/*
 * Pairs a JSON-formatted string with an optional content-type tag and converts both to and from a
 * string-keyed map through the IMappable methods. objectToMap writes the type as its enum constant
 * name and initObjectFromMap turns that name back into the constant with valueOf, so the two
 * methods agree on keys and encoding. equals and hashCode cover the same two fields.
 */
package com.intel.wearable.platform.timeiq.resolver.dataobjects;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.HashMap;
import java.util.Map;

/**
 *  holds additional content that is specific to a place
 */
public class AdditionalContentData implements IMappable {

    /**
     * a json formatted string with additional data about the place content
     */
    private String additionJsonData;

    /**
     * what type of data is held in additionJsonData
     * null means it is not relevant (and it is left out of the map)
     */
    private AllowedContent contentType;

    public AdditionalContentData() {
    }

    public String getAdditionJsonData() {
        return additionJsonData;
    }

    public void setAdditionJsonData(String additionJsonData) {
        this.additionJsonData = additionJsonData;
    }

    public AllowedContent getContentType() {
        return contentType;
    }

    public void setContentType(AllowedContent contentType) {
        this.contentType = contentType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AdditionalContentData that = (AdditionalContentData) o;

        if (additionJsonData != null ? !additionJsonData.equals(that.additionJsonData) : that.additionJsonData != null)
            return false;
        return contentType == that.contentType;

    }

    @Override
    public int hashCode() {
        int result = additionJsonData != null ? additionJsonData.hashCode() : 0;
        // Each field's hash is folded in with a multiplier of 31 and 0 for null, over the same
        // fields equals compares, so equal objects hash equally.
        result = 31 * result + (contentType != null ? contentType.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("AdditionalContentData{");
        sb.append("additionJsonData='").append(additionJsonData).append('\'');
        sb.append(", contentType=").append(contentType);
        sb.append('}');
        return sb.toString();
    }

    private static final String ADDITIONAL_JSON_DATA_FIELD_NAME = "additionJsonData";
    private static final String CONTENT_TYPE_FIELD_NAME = "contentType";

    @Override
    public void initObjectFromMap(Map<String, Object> mapping) {
        // A null map leaves the object unchanged. A missing json key sets additionJsonData to
        // null, but a missing type key leaves contentType at its current value.
        if((mapping)!=null){
            this.additionJsonData = (String) mapping.get(ADDITIONAL_JSON_DATA_FIELD_NAME);

            String s = (String) mapping.get(CONTENT_TYPE_FIELD_NAME);
            if(s!=null){
                // valueOf throws IllegalArgumentException for a name that is not an exact
                // AllowedContent constant, e.g. a lowercase "indoor_services".
                this.contentType = AllowedContent.valueOf(s);
            }

        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> mapping = new HashMap<>();
        // The JSON key is always written, even with a null value, while contentType is only
        // written when set.
        mapping.put(ADDITIONAL_JSON_DATA_FIELD_NAME, this.additionJsonData);

        if (this.contentType != null) {
            mapping.put(CONTENT_TYPE_FIELD_NAME, this.contentType.name());
        }

        return mapping;
    }
}
