/*
 * Carries four strings to and from the SDK's map form. objectToMap writes each one under its key,
 * null values included, and initObjectFromMap reads them back by the same keys, so a round trip
 * keeps all four fields.
 */
package com.intel.wearable.tlc.tlc_logic.audit.events;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.HashMap;
import java.util.Map;

/**
 * Audit of a user action: its name, type, the id of what it acted on and where it came from.
 */
public class ActionAuditEvent implements IMappable {

    private String name;
    private String type;
    private String id;
    private String source;

    public ActionAuditEvent() {
    }

    public ActionAuditEvent(String name, String type, String id, String source) {
        this.name = name;
        this.type = type;
        this.id = id;
        this.source = source;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        // Each value is cast to String; a missing key gives null.
        name = (String) map.get("Action Name");
        type = (String) map.get("Action Type");
        id = (String) map.get("Action Id");
        source = (String) map.get("Source");
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("Action Name", name);
        map.put("Action Type", type);
        map.put("Action Id", id);
        map.put("Source", source);
        return map;
    }
}
