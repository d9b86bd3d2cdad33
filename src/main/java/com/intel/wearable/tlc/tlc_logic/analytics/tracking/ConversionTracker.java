/*
 * Records a session's start as the current wall-clock time and, at its end, audits the elapsed
 * milliseconds under the app-flows label. Both calls share sessionStartTime, where 0 means no open
 * session, so both are synchronized.
 */
package com.intel.wearable.tlc.tlc_logic.analytics.tracking;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.common.audit.IAuditManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.tsoaudit.protocol.eAuditLabels;

import java.util.HashMap;
import java.util.Map;

/**
 * Tracks the watch face's sessions as conversion events: a session's start, and its end with how
 * long it lasted, each sent through the SDK's audit manager.
 */
public class ConversionTracker {

    private final IAuditManager auditManager;
    /**
     * Wall-clock millis of the open session's start, or 0 when none is open; each end resets it,
     * so a second end in a row reports 0.
     */
    private long sessionStartTime;

    public ConversionTracker() {
        // Resolves the audit manager from the SDK's class factory; the other constructor takes one
        // directly.
        this(ClassFactory.getInstance().resolve(IAuditManager.class));
    }

    public ConversionTracker(IAuditManager auditManager) {
        this.auditManager = auditManager;
    }

    public synchronized void onWatchFaceSessionStarted() {
        sessionStartTime = System.currentTimeMillis();
        auditManager.audit(new SessionEvent("Watch_Face_Session_Started", 0), eAuditLabels.TLC_APP_FLOWS);
    }

    /** An end without a start (the phone program restarted in between) has no duration. */
    public synchronized void onWatchFaceSessionEnded() {
        // Example: a start at 1,000,000 and an end at 1,003,500 give 3,500 ms.
        long duration = sessionStartTime > 0 ? System.currentTimeMillis() - sessionStartTime : 0;
        sessionStartTime = 0;
        auditManager.audit(new SessionEvent("Watch_Face_Session_Ended", duration), eAuditLabels.TLC_APP_FLOWS);
    }

    /** A watch face session event: its name and, at the end, the session's length. */
    public static class SessionEvent implements IMappable {

        private String name;
        private long durationMs;

        /**
         * Leaves a null name and a zero duration until initObjectFromMap fills them.
         */
        public SessionEvent() {
        }

        public SessionEvent(String name, long durationMs) {
            this.name = name;
            this.durationMs = durationMs;
        }

        @Override
        public void initObjectFromMap(Map<String, Object> map) {
            name = (String) map.get("Action Name");
            // Any Number, whatever its boxed type, is widened to long; a missing or non-numeric
            // value gives 0.
            durationMs = map.get("durationMs") instanceof Number ? ((Number) map.get("durationMs")).longValue() : 0;
        }

        @Override
        public Map<String, Object> objectToMap() {
            Map<String, Object> map = new HashMap<>();
            map.put("Action Name", name);
            map.put("durationMs", durationMs);
            return map;
        }
    }
}
