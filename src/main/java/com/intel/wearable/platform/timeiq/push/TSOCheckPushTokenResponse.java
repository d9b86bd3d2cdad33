/*
 * Wraps one CheckTokenResponseType and maps it under "type" as the constant's name, which
 * CheckTokenResponseType.valueOf turns back into the constant.
 */
package com.intel.wearable.platform.timeiq.push;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.HashMap;
import java.util.Map;

/**
 * The push server's answer about the user's push token.
 */
public class TSOCheckPushTokenResponse implements IMappable {

    private CheckTokenResponseType type;

    public TSOCheckPushTokenResponse() {
    }

    public TSOCheckPushTokenResponse(CheckTokenResponseType type) {
        this.type = type;
    }

    public CheckTokenResponseType getType() {
        return type;
    }

    public void setType(CheckTokenResponseType type) {
        this.type = type;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        if (map != null) {
            String typeStr = (String) map.get("type");
            // A name that matches no constant makes valueOf throw IllegalArgumentException; only a
            // missing "type" yields null.
            type = typeStr != null ? CheckTokenResponseType.valueOf(typeStr) : null;
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<>();
        // A null type is still written under "type", as a null value.
        map.put("type", type != null ? type.name() : null);
        return map;
    }

    @Override
    public String toString() {
        return "TSOCheckPushTokenResponse{type=" + type + '}';
    }
}
