/*
 * Cloud request for a manual place search, built either from a free-text search term or from a
 * place id, plus the user id the cloud interface requires. Only userId, searchTerm and placeID go
 * into the map form. The HTTP headers are held for the transport and never serialized.
 */
package com.intel.wearable.platform.timeiq.semanticlocation;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.common.protocol.interfaces.ICloudRequest;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;

import java.util.HashMap;
import java.util.Map;

public class ManualPlaceSearchRequest implements IMappable, ICloudRequest {

    /**
     * Set and read only through the ICloudRequest header methods; objectToMap does not include it.
     */
    private Map<String, String> httpHeaders;
    private String userId;

    private PlaceID  placeID;
    private String   searchTerm;


    public ManualPlaceSearchRequest() {
    }

    /**
     * Leaves placeID null, so objectToMap writes no placeID key.
     */
    public ManualPlaceSearchRequest(String searchTerm) {
        this.searchTerm = searchTerm;
    }

    public ManualPlaceSearchRequest(PlaceID placeID) {
        this.placeID = placeID;
    }

    public String getSearchTerm() {
        return searchTerm;
    }

    public void setSearchTerm(String searchTerm) {
        this.searchTerm = searchTerm;
    }

    public PlaceID getPlaceID() {
        return placeID;
    }

    public void setPlaceID(PlaceID placeID) {
        this.placeID = placeID;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> objAsMap) {
        // Missing keys leave the matching field null. The place id is rebuilt from its nested map
        // by MapConversionUtils.
        this.userId =  (String) objAsMap.get("userId");
        this.searchTerm =  (String) objAsMap.get("searchTerm");
        this.placeID = MapConversionUtils.getIMappable(objAsMap, "placeID", PlaceID.class);
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> objAsMap = new HashMap<>();
        // a search by term carries no place id
        if (placeID != null) {
            objAsMap.put("placeID", placeID.objectToMap());
        }
        // userId and searchTerm are written even when null, so both keys are always present.
        objAsMap.put("userId", userId);
        objAsMap.put("searchTerm", searchTerm);
        return objAsMap;
    }

    @Override
    public Map<String, String> getHttpHeader() {
        return httpHeaders;
    }

    @Override
    public void setHttpHeader(Map<String, String> headers) {
        this.httpHeaders = headers;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public void setUserId(String userId) {
        this.userId = userId;
    }
}
