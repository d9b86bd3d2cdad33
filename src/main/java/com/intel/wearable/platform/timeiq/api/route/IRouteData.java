/*
 * Read-only view of a computed route, implemented by ARouteData. It exposes the route's
 * classification, mode types, timing, endpoints, aerial distance and ordered segments, and it can
 * look up a segment by type. isTtlRoute tells whether the arrival time or the departure time is
 * the fixed one.
 */
package com.intel.wearable.platform.timeiq.api.route;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.TransportType;

import java.util.List;

public interface IRouteData {

	RouteDataType getRouteDataType();

	MotType getMainMotType();

	TransportType getPreferredTransportType();

	long getArrivalTime();

	long getDepartureTime();

	boolean isTtlRoute();

	long getRouteDuration();

	TSOCoordinate getRouteOrigin();

	TSOCoordinate getRouteDestination();

	double getAerialDistance();

	/**
	 * @return the routeSegments
	 */
	List<RouteSegment> getRouteSegments();

	RouteSegment getRouteSegment(SegmentType type);

}
