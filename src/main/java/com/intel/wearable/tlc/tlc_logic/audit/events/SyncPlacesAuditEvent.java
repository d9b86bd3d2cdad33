/*
 * Carries the places sync duration as an audit event. objectToMap writes it under durationMs next
 * to a fixed action name, and initObjectFromMap reads only the duration back.
 */
package com.intel.wearable.tlc.tlc_logic.audit.events;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.HashMap;
import java.util.Map;

/**
 * Audit of the places sync at the service's start: how long it took.
 */
public class SyncPlacesAuditEvent implements IMappable {

    private long durationMs;

    public SyncPlacesAuditEvent() {
    }

    public SyncPlacesAuditEvent(long durationMs) {
        this.durationMs = durationMs;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        Object value = map.get("durationMs");
        // A missing or non-numeric value reads as 0. Any Number becomes a long, so an Integer 1500
        // or a Double 1500.9 both give 1500.
        durationMs = value instanceof Number ? ((Number) value).longValue() : 0;
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("Action Name", "Sync_Places");
        map.put("durationMs", durationMs);
        return map;
    }
}
