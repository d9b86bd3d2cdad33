/*
 * Server reply to a manual place search: the matching SemanticPlace entries, plus an optional
 * category for the search term and an optional SemanticSearchBreakDown of the sentence. Places are
 * serialized as a list of nested maps under semanticPlaces, each converted by SemanticPlace. The
 * breakdown is written only when set and is read back through MapConversionUtils.
 */
package com.intel.wearable.platform.timeiq.semanticlocation;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ManualPlacesSearchResponse implements IMappable {
    /**
     * The no-argument constructor leaves this null. objectToMap iterates it, so it must be set
     * before serializing; after initObjectFromMap it is never null.
     */
    private List<SemanticPlace> semanticPlaces;
    private String searchTermCategory;
    private SemanticSearchBreakDown sentenceBreakDown;

    public ManualPlacesSearchResponse() {
    }

    public ManualPlacesSearchResponse(List<SemanticPlace> semanticPlaces) {
        this.semanticPlaces = semanticPlaces;
    }

    public ManualPlacesSearchResponse(List<SemanticPlace> semanticPlaces, String searchTermCategory, SemanticSearchBreakDown sentenceBreakDown) {
        this.semanticPlaces = semanticPlaces;
        this.searchTermCategory = searchTermCategory;
        this.sentenceBreakDown = sentenceBreakDown;
    }

    public List<SemanticPlace> getSemanticPlaces() {
        return semanticPlaces;
    }

    public void setSemanticPlaces(List<SemanticPlace> semanticPlaces) {
        this.semanticPlaces = semanticPlaces;
    }

    public String getSearchTermCategory() {
        return searchTermCategory;
    }

    public void setSearchTermCategory(String searchTermCategory) {
        this.searchTermCategory = searchTermCategory;
    }

    public SemanticSearchBreakDown getSentenceBreakDown() {
        return sentenceBreakDown;
    }

    public void setSentenceBreakDown(SemanticSearchBreakDown sentenceBreakDown) {
        this.sentenceBreakDown = sentenceBreakDown;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> objAsMap) {
        SemanticPlace temp;
        this.searchTermCategory =  (String) objAsMap.get("searchTermCategory");
        this.sentenceBreakDown = MapConversionUtils.getIMappable(objAsMap, "sentenceBreakDown", SemanticSearchBreakDown.class);
        // Always a new list, empty when the semanticPlaces key is missing or null, so readers can
        // iterate it without a null check.
        this.semanticPlaces = new ArrayList<>();
        List<Map<String, Object>> places = (List<Map<String, Object>>) objAsMap.get("semanticPlaces");
        if(places != null){
            // Each entry becomes a fresh SemanticPlace that parses its own map, keeping the
            // server's order.
            for (Map<String, Object> place : places) {
                temp = new SemanticPlace();
                temp.initObjectFromMap(place);
                this.semanticPlaces.add(temp);
            }
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> objAsMap = new HashMap<>();
        List<Map<String, Object>> places = new ArrayList<>();
        for (SemanticPlace semanticPlace : semanticPlaces) {
            places.add(semanticPlace.objectToMap());
        }
        objAsMap.put("semanticPlaces", places);
        // Written even when null, unlike the breakdown below.
        objAsMap.put("searchTermCategory",searchTermCategory);
        // Omitted when null instead of being stored as a null value.
        if(sentenceBreakDown!=null){
            objAsMap.put("sentenceBreakDown", sentenceBreakDown.objectToMap());
        }

        return objAsMap;
    }

    @Override
    public String toString() {
        // The breakdown is left out of the text form.
        return "ManualPlacesSearchResponse{" +
                "semanticPlaces=" + semanticPlaces +
                ", searchTermCategory='" + searchTermCategory + '\'' +
                '}';
    }
}
