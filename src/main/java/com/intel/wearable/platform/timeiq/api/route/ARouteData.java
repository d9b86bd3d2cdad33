/*
 * Base for route results. It holds the route's classification, aerial distance, ordered segments
 * and two mode types, and it derives the total duration, origin and destination from the segments.
 * Subclasses supply the fixed departure or arrival time that getArrivalTime and getDepartureTime
 * need, and toString relies on those methods. objectToMap and initObjectFromMap write and read the
 * same keys, named after the fields, with enums stored by name. The cached duration is written
 * too, so a restored route keeps it.
 */
package com.intel.wearable.platform.timeiq.api.route;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.TransportType;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.common.utils.time.TimeFormatUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ARouteData implements IMappable, IRouteData {
    protected RouteDataType m_routeDataType;
    protected double m_aerialDistance;
    protected List<RouteSegment> m_routeSegments;
    /**
     * -1 means the duration has not been computed yet. getRouteDuration fills it on its first
     * call, and objectToMap writes whatever value is present, including -1.
     */
    protected long m_routeDuration = -1;
    private MotType m_mainMotType;
    private TransportType m_preferredTransportType;

    public ARouteData() {
    }

    public ARouteData(RouteDataType i_routeDataType, double i_aerialDistance, List<RouteSegment> i_routeSegments, MotType mainMotType, TransportType preferredTransportType) {

        m_routeSegments = i_routeSegments;
        m_routeDataType = i_routeDataType;
        m_aerialDistance = i_aerialDistance;
        m_mainMotType = mainMotType;
        m_preferredTransportType = preferredTransportType;
    }

    @Override
    public RouteDataType getRouteDataType() {
        return m_routeDataType;
    }

    public MotType getMainMotType() {
        return m_mainMotType;
    }

    public TransportType getPreferredTransportType() {
        return m_preferredTransportType;
    }

    @Override
    public long getRouteDuration() {

        // Sums the segment durations once and caches the total, so later changes to the segment
        // list do not change the result. For example, segments of 300 and 1200 give 1500, and a
        // null list gives 0.
        if (m_routeDuration < 0) {
            m_routeDuration = 0;
            if (m_routeSegments != null) {
                for (RouteSegment s : m_routeSegments) {
                    m_routeDuration += s.getSegmentDuration();
                }
            }
        }
        return m_routeDuration;

    }

    @Override
    public TSOCoordinate getRouteOrigin() {
        // The first segment's origin and the last segment's destination are the route's endpoints.
        // Both are null when there are no segments.
        return (m_routeSegments != null && m_routeSegments.isEmpty() == false) ? m_routeSegments.get(0).getOrigin() : null;
    }

    @Override
    public TSOCoordinate getRouteDestination() {
        return (m_routeSegments != null && m_routeSegments.isEmpty() == false) ? m_routeSegments.get(m_routeSegments.size() - 1).getDestination() : null;
    }

    @Override
    public double getAerialDistance() {
        return m_aerialDistance;
    }

    @Override
    public List<RouteSegment> getRouteSegments() {
        return m_routeSegments;
    }

    @Override
    public RouteSegment getRouteSegment(SegmentType type) {
        if (m_routeSegments != null) {
            for (RouteSegment s : m_routeSegments) {
                if (type == s.getSegmentType()) {
                    return s;
                }
            }
        }
        return null;
    }

    @Override
    public String toString() {
        String segmentsStr = "";

        if (m_routeSegments != null) {
            for (RouteSegment s : m_routeSegments) {
                segmentsStr += " * " + s.toString() + "\n";
            }
        }

        // The arrival and departure times come from the subclass and use getRouteDuration, so
        // printing a route may fill the duration cache.
        return "m_routeDuration = " + TimeFormatUtil.delayToStr(getRouteDuration()) + " arrivalTime = " + TimeFormatUtil.timeToStr(getArrivalTime()) + " departureTime = " +
                TimeFormatUtil.timeToStr(getDepartureTime()) + "\nsegments:\n" + segmentsStr;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void initObjectFromMap(final Map<String, Object> properties) {
        if (properties != null) {
            // Enums are read back from the names that objectToMap writes. Numbers are read through
            // Number, so the method accepts whatever numeric type the map decoder produced.
            m_routeDataType = RouteDataType.valueOf((String) properties.get("m_routeDataType"));
            Number value = (Number) properties.get("m_aerialDistance");
            if (value != null) {
                m_aerialDistance = value.doubleValue();
            }

            final ArrayList<Map<String, Object>> segments = (ArrayList<Map<String, Object>>) properties.get("m_routeSegments");
            // An absent or empty list leaves the current segments unchanged. Each entry is the
            // map objectToMap wrote and is rebuilt into a new segment in a new list.
            if (segments != null && segments.isEmpty() == false) {
                m_routeSegments = new ArrayList<>();
                for (Map<String, Object> s : segments) {
                    final RouteSegment segment = new RouteSegment();
                    segment.initObjectFromMap(s);
                    m_routeSegments.add(segment);
                }
            }

            final String mainMotType = (String) properties.get("m_mainMotType");
            // Unlike the aerial distance, a missing mode key clears the field to null instead of
            // keeping the old value.
            m_mainMotType = mainMotType != null ? MotType.valueOf(mainMotType) : null;
            final String preferredTransportType = (String) properties.get("m_preferredTransportType");
            m_preferredTransportType = preferredTransportType != null ? TransportType.valueOf(preferredTransportType) : null;

            // A stored duration overrides the cache. A stored -1 leaves the duration to be
            // recomputed from the segments on the next call.
            value = (Number) properties.get("m_routeDuration");
            if (value != null) {
                m_routeDuration = value.longValue();
            }

        }
    }

    @Override
    public Map<String, Object> objectToMap() {

        final HashMap<String, Object> map = new HashMap<>();

        if (m_routeDataType != null) {
            map.put("m_routeDataType", m_routeDataType.name());
        }

        map.put("m_aerialDistance", m_aerialDistance);

        if (m_routeSegments != null) {
            final ArrayList<Map<String, Object>> segments = new ArrayList<>();
            for (RouteSegment s : m_routeSegments) {
                segments.add(s.objectToMap());
            }

            map.put("m_routeSegments", segments);

        }

        if (m_mainMotType != null) {
            map.put("m_mainMotType", m_mainMotType.name());
        }

        if (m_preferredTransportType != null) {
            map.put("m_preferredTransportType", m_preferredTransportType.name());
        }

        // Written unconditionally, so a duration that has not been computed travels as -1 and is
        // recomputed after the map is read back.
        map.put("m_routeDuration", m_routeDuration);

        return map;
    }

}
