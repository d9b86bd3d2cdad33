/*
 * HTTP request body asking for the semantic categories of a user's places, limited to the
 * categories the client supports. It adds the category list to the map produced by
 * TSOUserIdRequest, writing each category as its enum name and reading it back with valueOf. The
 * list takes part in equals and hashCode on top of the inherited fields.
 */
package com.intel.wearable.platform.timeiq.semanticlocation;

import com.intel.wearable.platform.timeiq.protocol.request.TSOUserIdRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * http request to get semantic categories for places
 */
public class GetPlacesSemanticCategoriesRequest extends TSOUserIdRequest {

    /**
     * Starts empty, so a request built with the no-argument constructor serializes an empty list.
     */
    private List<PlaceSemanticCategory> supportedCategories = new ArrayList<>();

    public GetPlacesSemanticCategoriesRequest() {
    }

    public GetPlacesSemanticCategoriesRequest(String userId, List<PlaceSemanticCategory> supportedCategories) {
        setUserId(userId);
        this.supportedCategories = supportedCategories;
    }

    public List<PlaceSemanticCategory> getSupportedCategories() {
        return supportedCategories;
    }

    public void setSupportedCategories(List<PlaceSemanticCategory> supportedCategories) {
        this.supportedCategories = supportedCategories;
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> objAsMap = super.objectToMap();

        List<String> categories = new ArrayList<>();
        for (PlaceSemanticCategory supportedCategory : supportedCategories) {
            // name() and valueOf are inverses for enum constants: SUPERMARKET becomes
            // "SUPERMARKET" and is read back as the same constant.
            categories.add(supportedCategory.name());
        }
        objAsMap.put("supportedCategories", categories);

        return objAsMap;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> objAsMap) {
        super.initObjectFromMap(objAsMap);
        List<String> categories;

        // The map must hold this key as a list of names. valueOf throws IllegalArgumentException
        // for a name that is not a PlaceSemanticCategory constant.
        categories = (List<String>) objAsMap.get("supportedCategories");
        // Any previous list is replaced rather than appended to.
        supportedCategories = new ArrayList<>();
        for (String category : categories) {
            supportedCategories.add(PlaceSemanticCategory.valueOf(category));
        }
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("GetPlacesSemanticCategoriesRequest{");
        sb.append("supportedCategories=").append(supportedCategories);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        GetPlacesSemanticCategoriesRequest that = (GetPlacesSemanticCategoriesRequest) o;

        return supportedCategories != null ? supportedCategories.equals(that.supportedCategories) : that.supportedCategories == null;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (supportedCategories != null ? supportedCategories.hashCode() : 0);
        return result;
    }
}
