/*
 * Records which transport type was chosen and whether the change came from an event or from
 * settings, as an IMappable audit record. Both fields are enums, written to the map by name and
 * read back with valueOf.
 */
package com.intel.wearable.platform.timeiq.events.audit;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.TransportType;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.HashMap;
import java.util.Map;

public class TSOEventTransportTypeChangeAuditObj implements IMappable {

    TransportTypeChangeSource transportTypeChangeSource;
    TransportType transportType;

    public TSOEventTransportTypeChangeAuditObj(TransportTypeChangeSource transportTypeChangeSource, TransportType transportType) {
        this.transportTypeChangeSource = transportTypeChangeSource;
        this.transportType = transportType;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("TSOEventTransportTypeChangeAuditObj{");
        sb.append("transportTypeChangeSource=").append(transportTypeChangeSource);
        sb.append(", transportType=").append(transportType);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses instanceof, so a subclass instance can compare equal to this class. Both enums are
        // then compared by identity.
        if (!(o instanceof TSOEventTransportTypeChangeAuditObj)) return false;

        TSOEventTransportTypeChangeAuditObj that = (TSOEventTransportTypeChangeAuditObj) o;

        if (transportTypeChangeSource != that.transportTypeChangeSource) return false;
        return transportType == that.transportType;

    }

    @Override
    public int hashCode() {
        int result = transportTypeChangeSource != null ? transportTypeChangeSource.hashCode() : 0;
        result = 31 * result + (transportType != null ? transportType.hashCode() : 0);
        return result;
    }

    public TransportTypeChangeSource getTransportTypeChangeSource() {
        return transportTypeChangeSource;
    }

    public void setTransportTypeChangeSource(TransportTypeChangeSource transportTypeChangeSource) {
        this.transportTypeChangeSource = transportTypeChangeSource;
    }

    public TransportType getTransportType() {
        return transportType;
    }

    public void setTransportType(TransportType transportType) {
        this.transportType = transportType;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        // Both keys must be present. valueOf(null) throws NullPointerException and an unknown name
        // throws IllegalArgumentException. So a map written while either field was null can't be
        // read back.
        if (map != null) {
            this.transportType = TransportType.valueOf((String) map.get("transportType"));
            this.transportTypeChangeSource = TransportTypeChangeSource.valueOf((String) map.get("transportTypeChangeSource"));
        }

    }

    @Override
    public Map<String, Object> objectToMap() {
        // A null field is left out of the map rather than written as null.
        HashMap<String, Object> map = new HashMap<String, Object>();
        if (transportType != null) {
            map.put("transportType", transportType.name());
        }
        if (transportTypeChangeSource != null) {
            map.put("transportTypeChangeSource", transportTypeChangeSource.name());
        }

        return map;
    }

}
