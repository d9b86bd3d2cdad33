/*
 * Maps a single success flag under "success" and back.
 */
package com.intel.wearable.platform.timeiq.tsoaudit.protocol;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.HashMap;
import java.util.Map;

/**
 * The cloud's plain answer: whether the call succeeded. Also sent as an empty request to check the
 * token.
 */
public class TSOCloudResponse implements IMappable {

    private static final String SUCCESS = "success";

    private boolean success;

    public TSOCloudResponse() {
    }

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        if (map != null) {
            // A missing or null value reads as false, while a null map leaves the flag as it was.
            // A non-Boolean value throws ClassCastException.
            Boolean value = (Boolean) map.get(SUCCESS);
            success = value != null && value;
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<>();
        // Always written, so false survives a round trip.
        map.put(SUCCESS, success);
        return map;
    }

    @Override
    public String toString() {
        return "TSOCloudResponse{success=" + success + '}';
    }
}
