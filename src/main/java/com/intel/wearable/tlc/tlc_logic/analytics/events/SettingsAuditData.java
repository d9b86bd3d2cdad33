/*
 * Carries three string fields that objectToMap writes under the keys key, value and
 * permissionGranted, adding a fixed "Action Name" of "Settings". initObjectFromMap reads the same
 * three keys back.
 */
package com.intel.wearable.tlc.tlc_logic.analytics.events;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.HashMap;
import java.util.Map;

/**
 * Audit of a setting changed on the settings screen: its key, new value and whether the needed
 * permission was granted.
 */
public class SettingsAuditData implements IMappable {

    private String key;
    private String value;
    private String permissionGranted;

    public SettingsAuditData() {
    }

    public SettingsAuditData(String key, String value, String permissionGranted) {
        this.key = key;
        this.value = value;
        this.permissionGranted = permissionGranted;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        // A null map leaves the fields unchanged. A missing key sets its field to null, and a
        // value that is not a String fails the cast.
        if (map == null) {
            return;
        }
        key = (String) map.get("key");
        value = (String) map.get("value");
        permissionGranted = (String) map.get("permissionGranted");
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("Action Name", "Settings");
        map.put("key", key);
        map.put("value", value);
        map.put("permissionGranted", permissionGranted);
        return map;
    }
}
