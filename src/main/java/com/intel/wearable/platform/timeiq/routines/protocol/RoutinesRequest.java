/*
 * Holds a request's id and user id, with HTTP headers carried beside them, and converts the two
 * ids to and from a flat map keyed "id" and "userId". Equality, hashing and toString use only the
 * two ids. The headers are set and read through the ICloudRequest accessors but never enter the
 * map.
 */
package com.intel.wearable.platform.timeiq.routines.protocol;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.common.protocol.interfaces.ICloudRequest;

import java.util.HashMap;
import java.util.Map;

public class RoutinesRequest implements IMappable, ICloudRequest {

    private static final String ID_STR = "id";
    private static final String USER_ID_STR = "userId";

    /**
     * Headers are stored by reference as given and take no part in equals, hashCode or the map
     * form.
     */
    private Map<String, String> httpHeaders;

    private String id;

    private String userId;

    @Override
    public String toString() {
        return "[ id="  + id + "; userId=" + userId + " ]";
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        result = prime * result + ((userId == null) ? 0 : userId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        RoutinesRequest other = (RoutinesRequest) obj;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        if (userId == null) {
            if (other.userId != null)
                return false;
        } else if (!userId.equals(other.userId))
            return false;
        return true;
    }

    /**
     * set user id
     *
     * @param id
     */
    @Override
    public void setUserId(String id) {
        // The parameter is named id, but it sets userId, not the id field.
        userId = id;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    /**
     * get id
     *
     * @return
     */
    public String getId() {
        return id;
    }

    /**
     * set id
     *
     * @param id
     */
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public Map<String, String> getHttpHeader() {
        return httpHeaders;
    }

    @Override
    public void setHttpHeader(Map<String, String> httpHeaders) {
        this.httpHeaders = httpHeaders;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        if (map != null) {
            // Both keys are read without a presence check, so a key missing from the map sets its
            // field to null, and a non-String value fails the cast with ClassCastException.
            this.userId = (String) map.get(USER_ID_STR);
            this.id = (String) map.get(ID_STR);

        }
    }

    @Override
    public Map<String, Object> objectToMap() {

        Map<String, Object> outputMap = new HashMap<>();
        // Both entries are written even when their values are null, so the map always holds
        // exactly these two keys.
        outputMap.put(USER_ID_STR, userId);
        outputMap.put(ID_STR, id);

        return outputMap;
    }

}
