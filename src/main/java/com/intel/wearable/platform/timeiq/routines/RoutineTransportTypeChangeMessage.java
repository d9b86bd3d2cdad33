/*
 * Immutable pairing of a transport type with a string key; both are set once in the constructor
 * and only read through the getters.
 */
package com.intel.wearable.platform.timeiq.routines;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.TransportType;

public class RoutineTransportTypeChangeMessage {

    private final TransportType transportType;
    private final String key;

    public RoutineTransportTypeChangeMessage(TransportType transportType, String key){
        this.transportType = transportType;
        this.key = key;
    }

    public TransportType getTransportType() {
        return transportType;
    }

    public String getKey() {
        return key;
    }
}
