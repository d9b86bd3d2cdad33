/*
 * Route computed backward from a fixed arrival time. The departure time is derived by subtracting
 * the total segment duration. The arrival time is added to the inherited map form under its own
 * key. isTtlRoute returns true.
 */
package com.intel.wearable.platform.timeiq.api.route;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.TransportType;

import java.util.List;
import java.util.Map;

public class TtlRouteData extends ARouteData {
    private long m_arrivalTime;

    public TtlRouteData(RouteDataType i_routeDataType, double i_aerialDistance, List<RouteSegment> i_routeSegments, long i_arrivalTime,
                        MotType mainMotType, TransportType preferredTransportType) {
        super(i_routeDataType, i_aerialDistance, i_routeSegments, mainMotType, preferredTransportType);
        m_arrivalTime = i_arrivalTime;
    }

    /**
     * Empty route for initObjectFromMap to fill; the arrival time starts at 0 and the duration at
     * -1.
     */
    public TtlRouteData() {
        super();
    }

    @Override
    public long getArrivalTime() {
        return m_arrivalTime;
    }

    @Override
    public long getDepartureTime() {
        // For example, an arrival of 5000 with segments totalling 1200 gives a departure of 3800.
        // With no segments, the departure equals the arrival.
        return m_arrivalTime - getRouteDuration();
    }

    @Override
    public boolean isTtlRoute() {
        return true;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> properties) {
        if (properties != null) {
            // The base fields are read first. A missing m_arrivalTime key keeps the current value.
            super.initObjectFromMap(properties);
            Number value = (Number) properties.get("m_arrivalTime");
            if (value != null) {
                m_arrivalTime = value.longValue();
            }
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        final Map<String, Object> map = super.objectToMap();
        map.put("m_arrivalTime", m_arrivalTime);
        return map;
    }

}
