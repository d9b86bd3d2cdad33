/*
 * Adds a code string to the base request's map form under "code"; the code can be set but has no
 * getter.
 */
package com.intel.wearable.platform.timeiq.push;

import com.intel.wearable.platform.timeiq.protocol.request.TSOUserIdRequest;

import java.util.Map;

/**
 * Completes a push registration with the code that the validation SMS carried.
 */
public class TSOPushCommitRegistrationRequest extends TSOUserIdRequest {

    private String code;

    public TSOPushCommitRegistrationRequest() {
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        if (map != null) {
            super.initObjectFromMap(map);
            // Base fields are read first, and a missing "code" sets the code to null.
            code = (String) map.get("code");
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = super.objectToMap();
        map.put("code", code);
        return map;
    }
}
