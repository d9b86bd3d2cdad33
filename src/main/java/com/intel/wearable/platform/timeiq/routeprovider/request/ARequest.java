/*
 * Base request that holds a client timestamp string for subclasses to extend. equals, hashCode and
 * the map conversion use only that timestamp, and subclasses build on these methods.
 */
package com.intel.wearable.platform.timeiq.routeprovider.request;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.HashMap;
import java.util.Map;

public class ARequest implements IMappable {
    private String clientTimestamp;

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((clientTimestamp == null) ? 0 : clientTimestamp.hashCode());
        return result;
    }

    /**
     * The getClass check means an instance never equals one of a different class, so
     * ETARequest.equals can rely on this method for its class check as well.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ARequest other = (ARequest) obj;
        if (clientTimestamp == null) {
            if (other.clientTimestamp != null)
                return false;
        } else if (!clientTimestamp.equals(other.clientTimestamp))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "ARequest [clientTimestamp=" + clientTimestamp + "]";
    }

    public String getClientTimestamp() {
        return clientTimestamp;
    }

    public void setClientTimestamp(String clientTimestamp) {
        this.clientTimestamp = clientTimestamp;
    }

    private static final String CLIENT_TIMESTAMP = "clientTimestamp";

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        // A null map is ignored and leaves the timestamp as it was.
        if (map != null) {
            this.clientTimestamp = (String) map.get(CLIENT_TIMESTAMP);
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<>();
        // The key is always put, with a null value when no timestamp is set.
        map.put(CLIENT_TIMESTAMP, clientTimestamp);
        return map;
    }

}
