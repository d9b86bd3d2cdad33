/*
 * Holds the user id shared by the request types here, plus an HTTP header map that travels only on
 * the object and is never put in or read from the map form. Subclasses call super.objectToMap()
 * and add their keys to the returned HashMap. They call super.initObjectFromMap() before reading
 * their own keys, so "userId" is always handled here. Equality, hash and text form look only at
 * the user id.
 */
package com.intel.wearable.platform.timeiq.protocol.request;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.common.protocol.interfaces.ICloudRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * A cloud request that carries only the user id; the base of requests that add their own fields.
 */
public class TSOUserIdRequest implements IMappable, ICloudRequest {

    public static final String USER_ID = "userId";

    private String userId;
    private Map<String, String> httpHeader;

    public TSOUserIdRequest() {
    }

    public TSOUserIdRequest(String userId) {
        this.userId = userId;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public Map<String, String> getHttpHeader() {
        return httpHeader;
    }

    @Override
    public void setHttpHeader(Map<String, String> httpHeader) {
        this.httpHeader = httpHeader;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        // A null map changes nothing, and a map without "userId" sets the id to null.
        if (map != null) {
            userId = (String) map.get(USER_ID);
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<>();
        map.put(USER_ID, userId);
        return map;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing classes rather than using instanceof keeps a subclass request from equalling a
        // plain one with the same id; fields added by a subclass are not compared here.
        if (o == null || getClass() != o.getClass()) return false;
        TSOUserIdRequest that = (TSOUserIdRequest) o;
        return userId != null ? userId.equals(that.userId) : that.userId == null;
    }

    @Override
    public int hashCode() {
        return userId != null ? userId.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "TSOUserIdRequest{userId='" + userId + "'}";
    }
}
