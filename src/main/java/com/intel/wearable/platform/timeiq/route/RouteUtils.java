/*
 * Helpers that read transport details from route data and preferences. One maps the Travel
 * segment's MotType to a TransportType. One copies public transport legs out of the Travel
 * segment's RouteInfo. One reads a default preferred transport type from SDK preferences.
 */
package com.intel.wearable.platform.timeiq.route;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.TransportType;
import com.intel.wearable.platform.timeiq.api.route.IRouteData;
import com.intel.wearable.platform.timeiq.api.route.RouteSegment;
import com.intel.wearable.platform.timeiq.api.route.SegmentType;
import com.intel.wearable.platform.timeiq.common.preferences.ISdkDefaultPrefs;
import com.intel.wearable.platform.timeiq.routeprovider.routing.Leg;
import com.intel.wearable.platform.timeiq.routeprovider.routing.RouteInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RouteUtils {

	/**
	 * Falls back to CAR when the route data is null, when it has no Travel segment, or when its
	 * MotType is anything other than WALK or PUBLIC_TRANSPORT.
	 */
	public static TransportType getRouteTransportType(IRouteData in_routeData) {
		TransportType transportType = TransportType.CAR;
		if(in_routeData!=null) {
			RouteSegment travelSegment = in_routeData.getRouteSegment(SegmentType.Travel);
			if(travelSegment!=null) {
				MotType motType = travelSegment.getMotType();
				switch (motType) {
				case WALK:
					transportType = TransportType.WALK;
					break;
				case PUBLIC_TRANSPORT:
					transportType = TransportType.PUBLIC;
					break;
				default:
					break;
				}
			}
		}
		return transportType;
	}
	
	/**
	 * Returns null, not an empty list, unless the Travel segment and its RouteInfo are both
	 * PUBLIC_TRANSPORT and the RouteInfo has at least one leg; the legs are copied into a new list
	 * in their array order.
	 */
	public static List<Leg> getPublicTransportRouteLegs(IRouteData in_routeData) {
        List<Leg> publicTransportRouteLegs = null;
        RouteSegment travelSegment = in_routeData.getRouteSegment(SegmentType.Travel);
        if (travelSegment != null && travelSegment.getMotType() == MotType.PUBLIC_TRANSPORT) {
            RouteInfo routeInfo = travelSegment.getRouteInfo();
            if (routeInfo != null && routeInfo.getMotType() == MotType.PUBLIC_TRANSPORT) {
                Leg[] legs = routeInfo.getLegs();
                if (legs != null && legs.length > 0) {
                    publicTransportRouteLegs = new ArrayList<>(legs.length);
                    Collections.addAll(publicTransportRouteLegs, legs);
                }
            }

        }

        return publicTransportRouteLegs;
    }

    public static TransportType getDefaultPreferredMot(ISdkDefaultPrefs defaultPrefs) {
        String defaultPreferredMotName = defaultPrefs.getString("TimelinePrefs.DEFAULT_PREFERRED_MOT");
        // A missing preference gives null, and a stored name that matches no TransportType
        // constant makes valueOf throw IllegalArgumentException.
        return defaultPreferredMotName != null ? TransportType.valueOf(defaultPreferredMotName) : null;
    }
}
