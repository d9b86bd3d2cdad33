/*
 * Converts a watch action to and from the map form used for auditing. objectToMap always writes
 * the timestamp, session id and action name, and adds every other field only when it is set. Each
 * constructor fills a different set of fields, so the two kinds of event produce maps with
 * different keys. initObjectFromMap reads the same keys back and leaves absent ones null.
 */
package com.intel.wearable.tlc.tlc_logic.audit.events;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.tlc.tlc_logic.notify.ActionSourceType;

import java.util.HashMap;
import java.util.Map;

/**
 * Audit of a watch action: when and in which watch session, the action's name, where it came from,
 * and either the watch face's colour, name and the watch's SDK version, or the complication's
 * location and name (a complication change).
 */
public class AuditEvent implements IMappable {

    /**
     * Both are 0 when unset or when the map lacks them.
     */
    private long timeStamp;
    private long sessionId;
    private String action;
    private ActionSourceType source;
    private String colorName;
    private String watchFace;
    private String wearSdkVersion;
    private String complicationLocation;
    private String complicationName;

    public AuditEvent() {
    }

    /** A complication change. */
    public AuditEvent(long timeStamp, long sessionId, String action, ActionSourceType source,
                       String complicationLocation, String complicationName) {
        this.timeStamp = timeStamp;
        this.sessionId = sessionId;
        this.action = action;
        this.source = source;
        this.complicationLocation = complicationLocation;
        this.complicationName = complicationName;
    }

    public AuditEvent(long timeStamp, long sessionId, String action, ActionSourceType source,
                       String colorName, String watchFace, String wearSdkVersion) {
        this.timeStamp = timeStamp;
        this.sessionId = sessionId;
        this.action = action;
        this.source = source;
        this.colorName = colorName;
        this.watchFace = watchFace;
        this.wearSdkVersion = wearSdkVersion;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        // Any Number is widened to long: an Integer 42 comes back as 42L, and a missing or
        // non-numeric value gives 0.
        timeStamp = map.get("timeStamp") instanceof Number ? ((Number) map.get("timeStamp")).longValue() : 0;
        sessionId = map.get("sessionId") instanceof Number ? ((Number) map.get("sessionId")).longValue() : 0;
        action = (String) map.get("Action Name");
        // Source is stored by its enum name and read back with valueOf, which throws
        // IllegalArgumentException for a name ActionSourceType lacks.
        source = map.get("Source") != null ? ActionSourceType.valueOf((String) map.get("Source")) : null;
        colorName = (String) map.get("colorName");
        watchFace = (String) map.get("watchFace");
        wearSdkVersion = (String) map.get("wearSdkVersion");
        complicationLocation = (String) map.get("complicationLocation");
        complicationName = (String) map.get("complicationName");
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<>();
        // Always written, boxed as Long, even when 0.
        map.put("timeStamp", timeStamp);
        map.put("sessionId", sessionId);
        map.put("Action Name", action);
        // Optional fields are left out when null, so a complication event's map has no watch-face
        // keys and a watch-face event's map has no complication keys.
        if (source != null) {
            map.put("Source", source.name());
        }
        if (colorName != null) {
            map.put("colorName", colorName);
        }
        if (watchFace != null) {
            map.put("watchFace", watchFace);
        }
        if (wearSdkVersion != null) {
            map.put("wearSdkVersion", wearSdkVersion);
        }
        if (complicationLocation != null) {
            map.put("complicationLocation", complicationLocation);
        }
        if (complicationName != null) {
            map.put("complicationName", complicationName);
        }
        return map;
    }
}
