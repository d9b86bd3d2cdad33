/*
 * Carries an optional transport type for a routine and converts it to and from a string-keyed map,
 * storing the enum by name under one key.
 */
package com.intel.wearable.platform.timeiq.routines;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.TransportType;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;

import java.util.HashMap;
import java.util.Map;

public class RoutineExtraData implements IMappable {

    private static final String TRANSPORT_TYPE_FIELD = "transportType";

    TransportType transportType;

    public RoutineExtraData(){

    }

    public RoutineExtraData(TransportType transportType){
        this.transportType = transportType;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        // The default passed is null, so whenever getEnumOrDefault falls back to its default the
        // transport type becomes null. The field is reassigned on every call.
        this.transportType = MapConversionUtils.getEnumOrDefault(map, TRANSPORT_TYPE_FIELD, null, TransportType.class);
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String,Object> map = new HashMap<>();
        if(this.transportType != null){
            map.put(TRANSPORT_TYPE_FIELD, transportType.name());
        }
        return map;
    }

    public TransportType getTransportType() {
        return transportType;
    }

    @Override
    public String toString() {
        return "RoutineExtraData{" +
                "transportType=" + transportType +
                '}';
    }
}
