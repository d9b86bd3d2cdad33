/*
 * Carries a list of huuIds and converts it to and from a string-keyed map under the single key
 * "huuIds". userId and the HTTP headers are plain ICloudRequest properties that never cross the
 * map.
 */
package com.intel.wearable.platform.timeiq.push;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.common.protocol.interfaces.ICloudRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterRegisteredUsersRequest implements IMappable,ICloudRequest {

    private Map<String, String> httpHeaders;
    private String userId;
    private List<String> huuIds;

    public FilterRegisteredUsersRequest() {
    }

    public FilterRegisteredUsersRequest(List<String> huuIds) {
        this.huuIds = huuIds;
    }

    public List<String> getHuuIds() {
        return huuIds;
    }

    public void setHuuIds(List<String> huuIds) {
        this.huuIds = huuIds;
    }


    @Override
    public Map<String, String> getHttpHeader() {
        return this.httpHeaders;
    }

    @Override
    public void setHttpHeader(Map<String, String> header) {   //setter function
        this.httpHeaders = header;
    }

    @Override
    public String getUserId() {
        return this.userId;
    }

    @Override
    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {

        // Unchecked cast: the elements are not verified here, so a non-string element fails only
        // later, when it is read as a String. A missing key leaves huuIds null.
        this.huuIds = (List<String>) map.get("huuIds");
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<>();
        // The list goes in by reference, so later changes to it show in the map.
        map.put("huuIds", huuIds);
        return map;
    }
}
