/*
 * Route computed forward from a fixed departure time. The arrival time is derived by adding the
 * total segment duration. The departure time is added to the inherited map form under its own key.
 * isTtlRoute returns false, which tells it apart from TtlRouteData.
 */
package com.intel.wearable.platform.timeiq.api.route;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.TransportType;

import java.util.List;
import java.util.Map;

public class EtaRouteData extends ARouteData {
    private long m_departureTime;

    public EtaRouteData(RouteDataType i_routeDataType, double i_aerialDistance, List<RouteSegment> i_routeSegments, long i_departureTime,
                        MotType mainMotType, TransportType preferredTransportType) {
        super(i_routeDataType, i_aerialDistance, i_routeSegments, mainMotType, preferredTransportType);
        m_departureTime = i_departureTime;
    }

    @Override
    public long getArrivalTime() {
        // For example, a departure of 1000 plus segments totalling 600 gives an arrival of 1600.
        return m_departureTime + getRouteDuration();
    }

    @Override
    public long getDepartureTime() {
        return m_departureTime;
    }

    @Override
    public boolean isTtlRoute() {
        return false;
    }


    @Override
    public void initObjectFromMap(Map<String, Object> properties) {
        if (properties != null) {
            // The base fields are read first. A missing m_departureTime key keeps the current
            // value.
            super.initObjectFromMap(properties);
            Number value = (Number) properties.get("m_departureTime");
            if (value != null) {
                m_departureTime = value.longValue();
            }
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        final Map<String, Object> map = super.objectToMap();
        map.put("m_departureTime", m_departureTime);
        return map;
    }

}
