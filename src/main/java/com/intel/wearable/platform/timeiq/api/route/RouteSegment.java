/*
 * One leg of a route: its kind, start time, duration, endpoints, mode of transport and a routing
 * detail object. ARouteData sums segment durations, takes the first origin and the last
 * destination as the route's endpoints, and looks segments up by kind. objectToMap writes each
 * non-null field under a key named after the field, nesting the coordinates and route info as
 * their own maps. initObjectFromMap reads the same keys back and leaves a field untouched when its
 * key is absent. equals and hashCode cover all seven fields.
 */
package com.intel.wearable.platform.timeiq.api.route;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.common.utils.time.TimeFormatUtil;
import com.intel.wearable.platform.timeiq.routeprovider.routing.RouteInfo;

import java.util.HashMap;
import java.util.Map;

public class RouteSegment implements IMappable {

    private SegmentType m_segmentType;
    private long m_startTime;
    private long m_duration;


    private TSOCoordinate m_origin;
    private TSOCoordinate m_destination;
    private RouteInfo m_routeInfo;
    private MotType m_motType;

    /**
     * Stores the references exactly as passed.
     */
    public RouteSegment(
            SegmentType segmentType, long startTime, long duration, TSOCoordinate origin, TSOCoordinate destination,
            MotType motType, RouteInfo routeInfo) {
        m_segmentType = segmentType;
        m_startTime = startTime;
        m_duration = duration;

        m_origin = origin;
        m_destination = destination;
        m_routeInfo = routeInfo;
        m_motType = motType;

    }

    /**
     * An empty segment to be filled by initObjectFromMap.
     */
    public RouteSegment() {
    }

    public String toString() {
        // The segment type and mode must be non-null here because name() is called on them
        // directly. The coordinates and route info print "null" when absent.
        return "type: " + m_segmentType.name() + "\nstartTime:" + TimeFormatUtil.timeToStr(m_startTime) + "\nduration: " + TimeFormatUtil.delayToStr(m_duration) + "\norigin: " + (m_origin == null ? "null" : m_origin.toString()) +
                "\ndestination: " + (m_destination == null ? "null" : m_destination.toString()) + "\nrouteInfo:" + (m_routeInfo == null ? "null" : m_routeInfo.toString()) + "\nmotType:" + m_motType.name();
    }

    public long getSegmentStartTime() {
        return m_startTime;
    }

    public long getSegmentDuration() {
        return m_duration;
    }

    public SegmentType getSegmentType() {
        return m_segmentType;
    }

    public TSOCoordinate getOrigin() {
        return m_origin;
    }

    public TSOCoordinate getDestination() {
        return m_destination;
    }

    public MotType getMotType(){
        return m_motType;
    }

    public RouteInfo getRouteInfo() {
        return m_routeInfo;
    }


    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final RouteSegment that = (RouteSegment) o;

        // Primitives and enums are compared with ==. Object fields are compared with equals, and
        // two nulls count as equal.
        if (m_startTime != that.m_startTime) {
            return false;
        }
        if (m_duration != that.m_duration) {
            return false;
        }
        if (m_segmentType != that.m_segmentType) {
            return false;
        }
        if (m_origin != null ? !m_origin.equals(that.m_origin) : that.m_origin != null) {
            return false;
        }
        if (m_destination != null ? !m_destination.equals(that.m_destination) : that.m_destination != null) {
            return false;
        }
        if (m_routeInfo != null ? !m_routeInfo.equals(that.m_routeInfo) : that.m_routeInfo != null) {
            return false;
        }
        return m_motType == that.m_motType;

    }

    @Override
    public int hashCode() {
        int result = m_segmentType != null ? m_segmentType.hashCode() : 0;
        // Each long is folded to an int by XOR of its high and low halves, then mixed in with the
        // multiplier 31. A null field adds 0, which keeps hashCode consistent with equals.
        result = 31 * result + (int) (m_startTime ^ (m_startTime >>> 32));
        result = 31 * result + (int) (m_duration ^ (m_duration >>> 32));
        result = 31 * result + (m_origin != null ? m_origin.hashCode() : 0);
        result = 31 * result + (m_destination != null ? m_destination.hashCode() : 0);
        result = 31 * result + (m_routeInfo != null ? m_routeInfo.hashCode() : 0);
        result = 31 * result + (m_motType != null ? m_motType.hashCode() : 0);
        return result;
    }

    @Override
    public void initObjectFromMap(final Map<String, Object> properties) {
        if (properties != null) {
            // An absent key leaves its field as it was. A freshly constructed segment therefore
            // keeps zero times and null references for any missing data.
            final String segmentType = (String) properties.get("m_segmentType");
            if (segmentType != null) {
                m_segmentType = SegmentType.valueOf(segmentType);
            }

            // Times may arrive as any Number, and longValue truncates a fractional value.
            Number value = (Number) properties.get("m_startTime");
            if (value != null) {
                m_startTime = value.longValue();
            }

            value = (Number) properties.get("m_duration");
            if (value != null) {
                m_duration = value.longValue();
            }

            // Nested objects are rebuilt from their own maps into new instances rather than filled
            // into existing ones.
            Map<String, Object> subProperties = (Map<String, Object>) properties.get("m_origin");
            if (subProperties != null) {
                m_origin = new TSOCoordinate();
                m_origin.initObjectFromMap(subProperties);
            }

            subProperties = (Map<String, Object>) properties.get("m_destination");
            if (subProperties != null) {
                m_destination = new TSOCoordinate();
                m_destination.initObjectFromMap(subProperties);
            }

            subProperties = (Map<String, Object>) properties.get("m_routeInfo");
            if (subProperties != null) {
                m_routeInfo = new RouteInfo();
                m_routeInfo.initObjectFromMap(subProperties);
            }

            final String motType = (String) properties.get("m_motType");
            if (motType != null) {
                m_motType = MotType.valueOf(motType);
            }
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        final HashMap<String, Object> map = new HashMap<>();

        if (m_segmentType != null) {
            map.put("m_segmentType", m_segmentType.name());
        }

        // Times are always written, even when they are zero.
        map.put("m_startTime", m_startTime);
        map.put("m_duration", m_duration);

        if (m_origin != null) {
            map.put("m_origin", m_origin.objectToMap());
        }

        if (m_destination != null) {
            map.put("m_destination", m_destination.objectToMap());
        }

        if (m_routeInfo != null) {
            map.put("m_routeInfo", m_routeInfo.objectToMap());
        }

        if (m_motType != null) {
            map.put("m_motType", m_motType.name());
        }

        return map;

    }
}
