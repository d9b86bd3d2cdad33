/*
 * Adds a single secondary id to the base request's map form under "secondaryId".
 */
package com.intel.wearable.platform.timeiq.push;

import com.intel.wearable.platform.timeiq.protocol.request.TSOUserIdRequest;

import java.util.Map;

/**
 * Removes the device registered under a secondary id (a hash) from the push server.
 */
public class TSOPushUnregisterRequest extends TSOUserIdRequest {

    private String secondaryId;

    public TSOPushUnregisterRequest() {
    }

    /**
     * The user id is not set by this constructor and stays null until setUserId is called.
     */
    public TSOPushUnregisterRequest(String secondaryId) {
        this.secondaryId = secondaryId;
    }

    public String getSecondaryId() {
        return secondaryId;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        if (map != null) {
            super.initObjectFromMap(map);
            // Base fields are read first, and a missing key sets the id to null.
            secondaryId = (String) map.get("secondaryId");
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = super.objectToMap();
        map.put("secondaryId", secondaryId);
        return map;
    }
}
