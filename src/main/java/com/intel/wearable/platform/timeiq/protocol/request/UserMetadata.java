/*
 * Holds one key and one value string and maps them under "key" and "value", the form in which
 * TSOUserMetadataRequest sends each item.
 */
package com.intel.wearable.platform.timeiq.protocol.request;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.HashMap;
import java.util.Map;

/**
 * One key/value item of user metadata (e.g. an identity provider and the user's id there).
 */
public class UserMetadata implements IMappable {

    private static final String KEY = "key";
    private static final String VALUE = "value";

    private String key;
    private String value;

    public UserMetadata() {
    }

    public UserMetadata(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        // A null map leaves both fields as they are, and a map missing either key sets that field
        // to null.
        if (map != null) {
            key = (String) map.get(KEY);
            value = (String) map.get(VALUE);
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        // Both keys are always written, even with null values.
        Map<String, Object> map = new HashMap<>();
        map.put(KEY, key);
        map.put(VALUE, value);
        return map;
    }

    @Override
    public String toString() {
        return "UserMetadata{key='" + key + "', value='" + value + "'}";
    }
}
