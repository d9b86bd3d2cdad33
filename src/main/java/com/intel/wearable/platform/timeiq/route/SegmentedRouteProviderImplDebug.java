/*
 * Produces canned TTL and ETA route results for debugging, with no real routing. Each query
 * returns null when its null flag is set, otherwise a preset result if one was stored, otherwise a
 * synthetic five-segment car trip built from the constant durations below. TTL queries lay the
 * segments backwards from the desired arrival and ETA queries lay them forwards from the start
 * time, so both cover the same total of 54 time units. The overloads with extra arguments drop
 * those arguments and delegate to the seven-argument forms.
 */
package com.intel.wearable.platform.timeiq.route;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.TransportType;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.route.EtaRouteData;
import com.intel.wearable.platform.timeiq.api.route.RouteDataType;
import com.intel.wearable.platform.timeiq.api.route.RouteSegment;
import com.intel.wearable.platform.timeiq.api.route.SegmentType;
import com.intel.wearable.platform.timeiq.api.route.TtlRouteData;
import com.intel.wearable.platform.timeiq.common.utils.geo.TSOCoordinateUtils;
import com.intel.wearable.platform.timeiq.internalApi.route.ISegmentedRouteProvider;

import java.util.Vector;

/**
 * route provider for debug usage
 */
public class SegmentedRouteProviderImplDebug implements ISegmentedRouteProvider {
	/**
	 * Segment durations, in the same time unit callers use for desiredArrival and startTime;
	 * together they add up to 54.
	 */
	final private static long PARK_TIME = 12;
	final private static long TIME_TO_CAR = 10;
	final private static long TIME_TO_DOOR = 5;
	final private static long TRAVEL_TIME = 20;
	final private static long CAR_TO_DOOR = 7;
	
	/**
	 * When true, the matching query returns null even if a preset result is stored, because this
	 * flag is checked first.
	 */
	private boolean m_ttlShouldReturnNull;
	private boolean m_etaShouldReturnNull;
	/**
	 * Preset results are returned as they are, whatever the query arguments; null means a
	 * synthetic route is built instead.
	 */
	private ResultData<EtaRouteData> m_etaResult;
	private ResultData<TtlRouteData> m_ttlResult;
	
	
	public SegmentedRouteProviderImplDebug() {
		m_ttlShouldReturnNull=false;
		m_etaShouldReturnNull=false;
		
	}
	
	public void setTtlResult(ResultData<TtlRouteData> ttlResult) {
		this.m_ttlResult = ttlResult;
	}

	/**
	 * Has the same name as the result setter but sets the null flag instead; passing false
	 * restores normal behaviour.
	 */
	public void setTtlResult(boolean in_ttlShouldReturnNull) {
		this.m_ttlShouldReturnNull = in_ttlShouldReturnNull;
	}

	public void setEtaResult(ResultData<EtaRouteData> etaResult) {
		this.m_etaResult = etaResult;
	}

	public void setEtaResult(boolean in_etaShouldReturnNull) {
		this.m_etaShouldReturnNull = in_etaShouldReturnNull;
	}

	@Override
	public ResultData<TtlRouteData> getTTL(TSOCoordinate currentLocation,
			TSOCoordinate destination, long desiredArrival,
			MotType desiredTravelMotType,
			MotType desiredParkingMotType, TransportType transportType, String callbackData) {
		
		ResultData<TtlRouteData> result = null;
		if (m_ttlShouldReturnNull) {
			result = null;
		} else {
			// A preset result wins over building a route, so every call returns the same object
			// until setTtlResult stores another one or null.
			if (m_ttlResult !=null) {
				result = m_ttlResult;
			} else {
				// Without both coordinates no route is built and null is returned.
				if (currentLocation!=null && destination!=null) {
					Vector<RouteSegment> segments = new Vector<RouteSegment>(); 
					//segments are built backwards from the arrival time
					//walk from the car to the final destination
					long startTime = desiredArrival - CAR_TO_DOOR;
					segments.add(new RouteSegment(SegmentType.Park, startTime, CAR_TO_DOOR, currentLocation, destination, MotType.WALK, null));
					//park
					startTime = startTime - PARK_TIME;
					// The parking step and the final walk both use SegmentType.Park and differ
					// only in MotType, CAR versus WALK.
					segments.insertElementAt(new RouteSegment(SegmentType.Park, startTime, PARK_TIME, currentLocation, destination, MotType.CAR, null), 0);
					//travel
					startTime = startTime - TRAVEL_TIME;
					segments.insertElementAt(new RouteSegment(SegmentType.Travel, startTime, TRAVEL_TIME, currentLocation, destination, MotType.CAR, null), 0);
					//walk to car
					startTime = startTime - TIME_TO_CAR;
					// The two origin segments start and end at currentLocation; only the travel
					// and park segments span to the destination.
					segments.insertElementAt(new RouteSegment(SegmentType.TimeToCar, startTime, TIME_TO_CAR, currentLocation, currentLocation, MotType.WALK, null), 0);
					//leave door
					segments.insertElementAt(new RouteSegment(SegmentType.OriginInDoor, startTime - TIME_TO_DOOR, TIME_TO_DOOR, currentLocation, currentLocation, MotType.STATIONARY, null), 0);
					
					// Straight-line great-circle distance in meters between the two points, not a
					// road distance.
					double distance = TSOCoordinateUtils.getHaversineDistanceInMeters(currentLocation, destination);
					RouteDataType routeType = RouteDataType.WALK;
					// DRIVE only when the parking MotType is CAR; null or any other value leaves
					// WALK. transportType and desiredParkingMotType are passed through unchanged.
					if (desiredParkingMotType != null && desiredParkingMotType == MotType.CAR) {
						routeType = RouteDataType.DRIVE;
					}
					TtlRouteData routeData = new TtlRouteData(routeType, distance, segments, desiredArrival, desiredParkingMotType, transportType);
					result = new ResultData<TtlRouteData>(ResultCode.SUCCESS, routeData);
				}
			}
		}
		
		return result;
	}

	@Override
	public ResultData<TtlRouteData> getTTL(TSOCoordinate origin, TSOCoordinate destination, long desiredArrival, MotType desiredTravelMotType, MotType desiredParkingMotType, TransportType transportType,
			boolean isUserAction, String callbackData) {
		// isUserAction is dropped; the result depends only on the shared arguments.
		return getTTL(origin, destination, desiredArrival, desiredTravelMotType, desiredParkingMotType, transportType, callbackData);
	}

	@Override
	public ResultData<TtlRouteData> getTTL(TSOCoordinate origin, TSOCoordinate destination, long desiredArrival, MotType desiredTravelMotType, MotType desiredParkingMotType, TransportType transportType, float vehicleHeading, boolean isUserAction, String callbackData) {
		// vehicleHeading and isUserAction are dropped.
		return getTTL(origin, destination, desiredArrival, desiredTravelMotType, desiredParkingMotType, transportType, callbackData);
	}

	@Override
	public ResultData<EtaRouteData> getETA(TSOCoordinate currentLocation,
			TSOCoordinate destination, long startTime,
			MotType desiredTravelMotType,
			MotType desiredParkingMotType, TransportType transportType, String callbackData) {
		ResultData<EtaRouteData> result = null;
		// Follows the same order as getTTL: the null flag first, then the preset result, then a
		// synthetic route.
		if (m_etaShouldReturnNull) {
			result = null;
		} else {
			if (m_etaResult !=null) {
				result = m_etaResult;
			} else {
				if (currentLocation!=null && destination!=null) {
					Vector<RouteSegment> segments = new Vector<RouteSegment>(); 
					// Example with startTime 0: leaving the door at 0, the walk to the car at 5,
					// driving at 15, parking at 35 and the final walk at 47, ending at 54.
					long fromRouteProvider = startTime;
					//leave door
					segments.add(new RouteSegment(SegmentType.OriginInDoor, fromRouteProvider, TIME_TO_DOOR, currentLocation, currentLocation, MotType.STATIONARY, null));
					//walk to car
					fromRouteProvider = fromRouteProvider + TIME_TO_DOOR;
					segments.add(new RouteSegment(SegmentType.TimeToCar, fromRouteProvider, TIME_TO_CAR, currentLocation, currentLocation, MotType.WALK, null));
					//drive
					fromRouteProvider = fromRouteProvider + TIME_TO_CAR;
					segments.add(new RouteSegment(SegmentType.Travel, fromRouteProvider, TRAVEL_TIME, currentLocation, destination, MotType.CAR, null));
					//park
					fromRouteProvider = fromRouteProvider + TRAVEL_TIME;
					segments.add(new RouteSegment(SegmentType.Park, fromRouteProvider, PARK_TIME, currentLocation, destination, MotType.CAR, null));
					//leave car
					segments.add(new RouteSegment(SegmentType.Park, fromRouteProvider + PARK_TIME, CAR_TO_DOOR, currentLocation, destination, MotType.WALK, null));
					
					double distance = TSOCoordinateUtils.getHaversineDistanceInMeters(currentLocation, destination);
					RouteDataType routeType = RouteDataType.WALK;
					if (desiredParkingMotType != null && desiredParkingMotType == MotType.CAR) {
						routeType = RouteDataType.DRIVE;
					}
					// The route keeps the requested startTime, not an arrival time.
					EtaRouteData routeData = new EtaRouteData(routeType, distance, segments, startTime, desiredParkingMotType, transportType);
					result = new ResultData<EtaRouteData>(ResultCode.SUCCESS, routeData);
				}
			}
		}
		return result;
	}

	@Override
	public ResultData<EtaRouteData> getETA(TSOCoordinate origin, TSOCoordinate destination, long startTime, MotType desiredTravelMotType, MotType desiredParkingMotType, TransportType transportType,
			boolean isUserAction, String callbackData) {
		return getETA(origin, destination, startTime, desiredTravelMotType, desiredParkingMotType, transportType, callbackData);
	}

	@Override
	public ResultData<EtaRouteData> getETA(TSOCoordinate origin, TSOCoordinate destination, long startTime, MotType desiredTravelMotType, MotType desiredParkingMotType, TransportType transportType, float heading, boolean isUserAction, String callbackData) {
		// heading and isUserAction are dropped.
		return getETA(origin, destination, startTime, desiredTravelMotType, desiredParkingMotType, transportType, callbackData);
	}

}
