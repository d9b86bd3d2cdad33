/*
 * Extends the route info data object with a boolean fromCache flag and carries that flag through
 * the IMappable map conversion under the key "fromCache". Both field-taking constructors forward
 * every other field to the superclass and set the flag directly.
 */
package com.intel.wearable.platform.timeiq.route.dataobjects;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.routeprovider.audit.dataobjects.routing.RouteInfoDataObj;
import com.intel.wearable.platform.timeiq.routeprovider.routing.TrafficIndication;

import java.util.Map;

public class RouteInfoCacheDataObj extends RouteInfoDataObj implements IMappable {

    /**
     * False after the no-argument constructor; changed only by a constructor, setFromCache or a
     * map entry.
     */
    private boolean fromCache;

    public RouteInfoCacheDataObj() {
        super();
    }

    public RouteInfoCacheDataObj(MotType motType, float distance, Integer minTrafficTime_in_seconds, Integer maxTrafficTime_in_seconds, TrafficIndication traffic_indication,
                                 Integer delay_due_to_traffic_in_seconds, String expireTime, String sessionId, String routingProvider, boolean fromCache) {
        super(motType, distance, minTrafficTime_in_seconds, maxTrafficTime_in_seconds, traffic_indication, delay_due_to_traffic_in_seconds, expireTime, sessionId, routingProvider);
        this.fromCache = fromCache;
    }

    /**
     * The superclass constructor chosen here takes routingUuid before expireTime, unlike the other
     * constructor's expireTime, sessionId, routingProvider order.
     */
    public RouteInfoCacheDataObj(MotType motType, float distance, Integer minTrafficTime_in_seconds, Integer maxTrafficTime_in_seconds, TrafficIndication traffic_indication,
                                 Integer delay_due_to_traffic_in_seconds, String routingUuid, String expireTime, boolean fromCache) {
        super(motType, distance, minTrafficTime_in_seconds, maxTrafficTime_in_seconds, traffic_indication, delay_due_to_traffic_in_seconds, routingUuid, expireTime);
        this.fromCache = fromCache;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> mapOfV) {
        // Superclass fields are restored first. A map without "fromCache" leaves the current value
        // in place, so a fresh object stays false; a non-Boolean value under that key throws
        // ClassCastException.
        super.initObjectFromMap(mapOfV);
        Boolean fromCacheTemp = (Boolean) mapOfV.get("fromCache");
        if(fromCacheTemp != null){
            fromCache = fromCacheTemp;
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        // Writes the flag into the superclass's map under the same key that initObjectFromMap
        // reads back.
        Map<String,Object> mapOfV = super.objectToMap();
        mapOfV.put("fromCache",fromCache);
        return mapOfV;
    }

    public void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }
}
