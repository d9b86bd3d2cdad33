/*
 * Answers route queries without any routing service: a straight-line Haversine distance and a
 * fixed speed per mode give the travel time, unless a canned result has been set with
 * setRouteResult, in which case every TTL and ETA call returns that result unchanged. The shorter
 * getTTL and getETA overloads fill in default tuning values and forward to the fuller ones, which
 * ignore those values. getTravelTime is static and is also usable on its own.
 */
package com.intel.wearable.platform.timeiq.route;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.common.externallibs.ITimeUtil_ISO8601;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.utils.geo.TSOCoordinateUtils;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.internalApi.route.IBasicRouteProvider;
import com.intel.wearable.platform.timeiq.routeprovider.routing.RouteInfo;
import com.intel.wearable.platform.timeiq.routeprovider.routing.TrafficIndication;

import java.text.ParseException;
import java.util.concurrent.TimeUnit;

public class BasicRouteProviderStub implements IBasicRouteProvider {
	/**
	 * Cars are assumed to move at 60 km/h and every other mode, including a null mode, at 5 km/h.
	 */
	private static final double CAR_SPEED_KM_H = 60d;
	private static final double WALK_SPEED_KM_H = 5d;

	/**
	 * Stays null until setRouteResult is called; while it is non-null, the TTL and ETA paths skip
	 * the distance calculation entirely.
	 */
	private ResultData<RouteInfo> m_routeResult = null;
	private final ITSOTimeUtil m_timeUtil;
	private final ITimeUtil_ISO8601 m_timeUtil_ISO8601;

	public BasicRouteProviderStub(){
		this(ClassFactory.getInstance());
	}

	/**
	 * The given factory is not consulted; both time utilities are resolved from the shared
	 * ClassFactory instance.
	 */
	public BasicRouteProviderStub(ClassFactory classFactory) {
		this(ClassFactory.getInstance().resolve(ITSOTimeUtil.class), ClassFactory.getInstance().resolve(ITimeUtil_ISO8601.class));
	}

	public BasicRouteProviderStub(ITSOTimeUtil timeUtil, ITimeUtil_ISO8601 iTimeUtil_ISO8601) {
		m_timeUtil = timeUtil;
		m_timeUtil_ISO8601 = iTimeUtil_ISO8601;
	}

	/**
	 * Passing null restores the computed behaviour.
	 */
	public void setRouteResult(ResultData<RouteInfo> routeResult){
		m_routeResult = routeResult;
	}

	@Override
	public ResultData<RouteInfo> getTTL(TSOCoordinate origin, TSOCoordinate destination, String arrivalTime, MotType motType,Boolean isPreferredMot, float hoursFromNowOffset, float nearestCandidatesHopsTTL, long delayedTimeTTL, String sdkCorrelationId) {
		// Every argument after motType is ignored by the computed path.
		return m_routeResult != null ? m_routeResult : calculateRouteInfo(origin, destination, arrivalTime, motType);
	}

	/**
	 * Picks one of three outcomes. An arrival time already past gives TTL_IS_OVERDUE with no
	 * route. A departure time, meaning arrival minus travel, already past gives
	 * TTL_CANNOT_REACH_DESTINATION_IN_TIME with a partial RouteInfo. Otherwise it gives SUCCESS.
	 */
	private ResultData<RouteInfo> calculateRouteInfo(TSOCoordinate origin, TSOCoordinate destination, String arrivalTime, MotType motType) {
		ResultData<RouteInfo> result;

		long currentTime = m_timeUtil.getCurrentTimeMillis();
		long arrivalTimeMillis;

		try {
			// An unparseable arrival string is rethrown as IllegalArgumentException rather than
			// returned as a result code.
			arrivalTimeMillis = m_timeUtil_ISO8601.getMillisFromIso(arrivalTime);
		} catch (ParseException e) {
			e.printStackTrace();
			throw new IllegalArgumentException("Arrival time cannot be parsed", e);
		}

		if (arrivalTimeMillis < currentTime){
			result = new ResultData<>(ResultCode.TTL_IS_OVERDUE, null, null);
		}else{
			Double distance = TSOCoordinateUtils.getHaversineDistanceInMeters(origin, destination);
			if (distance == null){
				throw new IllegalArgumentException("Distance was null for origin: '" + origin + "' and destination: '" + destination + "'");
			}
			Integer travelTime = getTravelTime(origin, destination, motType);
			if (travelTime == null){
				throw new IllegalArgumentException("Travel time was null for origin: '" + origin + "' , destination: '" + destination + "' and motType:'" + motType + "'");
			}

			// Example: an arrival 10 minutes from now with a 1000 m walk needs 12 minutes, so the
			// departure time lies 2 minutes in the past and the destination cannot be reached in
			// time.
			if ((arrivalTimeMillis - TimeUnit.MINUTES.toMillis(travelTime)) < currentTime){
				RouteInfo routeInfo = new RouteInfo(motType, distance.floatValue(), null,null,null,null,null,null,arrivalTime);
				result = new ResultData<>(ResultCode.TTL_CANNOT_REACH_DESTINATION_IN_TIME, null, routeInfo);
			}else{
				RouteInfo routeInfo = new RouteInfo(motType, distance.floatValue(), distance.intValue(), travelTime, TrafficIndication.HEAVY_TRAFFIC, 0, "", null);
				result = new ResultData<>(ResultCode.SUCCESS, null, routeInfo);
			}
		}

		return result;
	}

	@Override
	public ResultData<RouteInfo> getTTL(TSOCoordinate origin, TSOCoordinate destination, String arrivalTime, MotType motType, Boolean isPreferredMot, float hoursFromNowOffset, float nearestCandidatesHopsTTL, long delayedTimeTTL, boolean cacheOnly, String sdkCorrelationId) {
		// The cacheOnly flag has no effect here.
		return getTTL(origin, destination, arrivalTime, motType, isPreferredMot, hoursFromNowOffset, nearestCandidatesHopsTTL, delayedTimeTTL, sdkCorrelationId);
	}

	@Override
	public ResultData<RouteInfo> getETA(TSOCoordinate origin, TSOCoordinate destination, String departureTime,MotType motType, Boolean isPreferredMot, float hoursFromNowOffset,float nearestCandidatesHopsETA, long eta_TimeThresholdInMinutes,boolean isStrict, String sdkCorrelationId) {
		return getETA(origin, destination, departureTime, motType, isPreferredMot, hoursFromNowOffset, nearestCandidatesHopsETA, eta_TimeThresholdInMinutes, sdkCorrelationId);

	}

	@Override
	public ResultData<RouteInfo> getETA(TSOCoordinate origin, TSOCoordinate destination, String departureTime,MotType motType, Boolean isPreferredMot, float hoursFromNowOffset,float nearestCandidatesHopsETA, long eta_TimeThresholdInMinutes,String sdkCorrelationId) {
		ResultData<RouteInfo> result;

		if (m_routeResult != null){
			result = m_routeResult;
		}else{
			// The distance is not null-checked on this path, unlike the TTL path.
			Double distance = TSOCoordinateUtils.getHaversineDistanceInMeters(origin, destination);
			Integer travelTime = getTravelTime(origin, destination, motType);
			RouteInfo routeInfo = null;
			// A null travel time still yields SUCCESS, with null route data.
			if (travelTime != null){
				 routeInfo = new RouteInfo(motType, distance.floatValue(), distance.intValue(), travelTime, TrafficIndication.NO_TRAFFIC, 0, "", null);
			}
			result = new ResultData<>(ResultCode.SUCCESS, null, routeInfo);
		}

		return result;
	}

	@Override
	public ResultData<RouteInfo> getETA(TSOCoordinate origin, TSOCoordinate destination, String departureTime, MotType motType, Boolean isPreferredMot, String sdkCorrelationId) {
		// The defaults 250, 50 and the inherited TIME_CACHE_THRESHOLD_MILLIS fill the tuning slots
		// that the fuller overload ignores.
		return getETA(origin, destination, departureTime, motType, isPreferredMot, 250.0F, 50.0F, TIME_CACHE_THRESHOLD_MILLIS, sdkCorrelationId);
	}

	@Override
	public ResultData<RouteInfo> getETA(TSOCoordinate origin, TSOCoordinate destination, String departureTime, MotType motType, Boolean isPreferredMot, boolean isStrict, String sdkCorrelationId) {
		// isStrict is dropped, the same as in the fuller overload that takes it.
		return getETA(origin, destination, departureTime, motType, isPreferredMot, 250.0F, 50.0F, TIME_CACHE_THRESHOLD_MILLIS, sdkCorrelationId);
	}

	@Override
	public ResultData<RouteInfo> getTTL(TSOCoordinate origin, TSOCoordinate destination, String arrivalTime, MotType motType, Boolean isPreferredMot, String sdkCorrelationId) {
		return getTTL(origin, destination, arrivalTime, motType, isPreferredMot, 250.0F, 50.0F, TIME_CACHE_THRESHOLD_MILLIS, sdkCorrelationId);
	}

	/**
	 * Returns whole minutes, truncated toward zero, or null when no distance can be computed.
	 */
	public static Integer getTravelTime(TSOCoordinate origin, TSOCoordinate destination, MotType motType){
		Integer travelTimeInMinutes = null;
		Double distanceInMeters = TSOCoordinateUtils.getHaversineDistanceInMeters(origin, destination);
		if (distanceInMeters != null){
			boolean isDriving = motType != null && motType.equals(MotType.CAR);
			double avgSpeedInKmPerHour = isDriving ? CAR_SPEED_KM_H : WALK_SPEED_KM_H;
			// meters per minute at a speed of 1 km/h
			double metersPerMinuteAtOneKmPerHour = 16.6666;
			// Example: 6000 m by car gives 6000 / 60 / 16.6666 ≈ 6.00002, so 6 minutes; 1000 m on
			// foot gives 1000 / 5 / 16.6666 ≈ 12.00005, so 12.
			travelTimeInMinutes = (int) (distanceInMeters / avgSpeedInKmPerHour / metersPerMinuteAtOneKmPerHour);

		}

		return travelTimeInMinutes;
	}

}
