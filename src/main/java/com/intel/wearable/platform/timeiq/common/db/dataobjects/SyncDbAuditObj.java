/*
 * Wraps one optional debug string so it can be turned into a string-keyed map and back.
 * objectToMap writes the value under "debugData" only when it is non-null, and initObjectFromMap
 * reads the same key. A round trip therefore keeps the value, including null. equals and hashCode
 * compare only that string.
 */
package com.intel.wearable.platform.timeiq.common.db.dataobjects;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.HashMap;
import java.util.Map;

public class SyncDbAuditObj implements IMappable {
    private String debugData;

    public SyncDbAuditObj() {
        super();
    }

    public SyncDbAuditObj(final String debugData) {
        super();
        this.debugData = debugData;
    }

    public String getDebugData() {
        return debugData;
    }

    public void setDebugData(final String debugData) {
        this.debugData = debugData;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final SyncDbAuditObj that = (SyncDbAuditObj) o;

        return debugData != null ? debugData.equals(that.debugData) : that.debugData == null;
    }

    @Override
    public int hashCode() {
        return debugData != null ? debugData.hashCode() : 0;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("SyncDbAuditObj{");
        sb.append("debugData='").append(debugData).append('\'');
        sb.append('}');
        return sb.toString();
    }

    @Override
    public void initObjectFromMap(final Map<String, Object> map) {
        // A null map leaves the current value unchanged.
        if (map != null) {
            // A map without the key sets debugData to null and overwrites any earlier value; a
            // non-String value under the key throws ClassCastException.
            this.debugData = (String) map.get("debugData");
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        final Map<String, Object> map = new HashMap<>();
        if (debugData != null) {
            map.put("debugData", debugData);
        }

        return map;
    }
}
