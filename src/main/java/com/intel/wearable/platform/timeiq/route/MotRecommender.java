/*
 * Recommends a mode of transport (car, walk or public transport) for a trip by asking a remote
 * behavioural model over HTTP first and falling back to local rules. The local rules compare the
 * straight-line distance against a walking limit and, under that limit, ask the segmented route
 * provider for a walking route. The TTL and ETA entry points share one private path that validates
 * the request, sends it, interprets the predicted mode, falls back when needed and writes an audit
 * record for every outcome. The user id and timezone are read once at construction and reused for
 * every request.
 */
package com.intel.wearable.platform.timeiq.route;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.TransportType;
import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.route.EtaRouteData;
import com.intel.wearable.platform.timeiq.api.route.IRouteData;
import com.intel.wearable.platform.timeiq.api.route.RouteDataType;
import com.intel.wearable.platform.timeiq.api.route.RouteSegment;
import com.intel.wearable.platform.timeiq.api.route.SegmentType;
import com.intel.wearable.platform.timeiq.common.audit.IAuditManager;
import com.intel.wearable.platform.timeiq.common.core.auth.IAuthorizationManager;
import com.intel.wearable.platform.timeiq.common.factory.CommonClassPool;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.network.http.HttpProviderSettings;
import com.intel.wearable.platform.timeiq.common.network.http.IHttpProvider;
import com.intel.wearable.platform.timeiq.common.utils.geo.TSOCoordinateUtils;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.internalApi.route.IMotRecommender;
import com.intel.wearable.platform.timeiq.internalApi.route.ISegmentedRouteProvider;
import com.intel.wearable.platform.timeiq.internalApi.route.MotRecommenderData;
import com.intel.wearable.platform.timeiq.motrecommender.MotRecommendationAuditObject;
import com.intel.wearable.platform.timeiq.motrecommender.MotRecommendationRequest;
import com.intel.wearable.platform.timeiq.motrecommender.MotRecommendationResponse;
import com.intel.wearable.platform.timeiq.tsoaudit.protocol.eAuditLabels;

import java.util.Collection;
import java.util.concurrent.TimeUnit;

public class MotRecommender implements IMotRecommender {

	private static final String TAG = "TSO " + MotRecommender.class.getSimpleName();
	/**
	 * Walking limits: 1700 m and 20 minutes normally, loosened to 2500 m and 30 minutes when the
	 * requested transport type is WALK.
	 */
	static final double MAX_WALKING_DISTANCE_IN_METERS = 1700.0;
	static final double MAX_WALKING_DISTANCE_IF_WALKING_TRANSPORT_TYPE_IN_METERS = 2500.0;
	static final long MAX_WALKING_TIME_IN_MILLIS = TimeUnit.MINUTES.toMillis(20L);
	static final long MAX_WALKING_TIME_IF_WALKING_TRANSPORT_TYPE_IN_MILLIS = TimeUnit.MINUTES.toMillis(30L);

	private final ITSOLogger m_logger;
	private final ITSOTimeUtil m_timeUtil;
	private final IHttpProvider m_httpProvider;
	private final ISegmentedRouteProvider m_segmentedRouteProvider;
	private final IAuditManager m_auditManager;

	/**
	 * The endpoint is read from HttpProviderSettings once per instance, so later changes to that
	 * setting do not reach existing instances.
	 */
	private final String LOGIC_URL = HttpProviderSettings.m_TSOMotrecommendationURL;

	private String userId;
	private String timezone;

	public MotRecommender(){
		this(ClassFactory.getInstance());
	}

	public MotRecommender(ClassFactory classFactory){
		this(CommonClassPool.getTSOLogger(),
				ClassFactory.getInstance().resolve(ITSOTimeUtil.class), ClassFactory.getInstance().resolve(IHttpProvider.class),
				classFactory.resolve(ISegmentedRouteProvider.class), ClassFactory.getInstance().resolve(IAuthorizationManager.class),
				ClassFactory.getInstance().resolve(IAuditManager.class));
	}

	/**
	 * The user id and timezone are captured here and not refreshed, so a later change of user or
	 * zone is not seen by this instance.
	 */
	public MotRecommender(ITSOLogger logger, ITSOTimeUtil timeUtil, IHttpProvider httpProvider, ISegmentedRouteProvider segmentedRouteProvider, IAuthorizationManager authorizationManager, IAuditManager auditManager){
		m_logger = logger;
		m_timeUtil = timeUtil;
		m_httpProvider = httpProvider;
		m_segmentedRouteProvider = segmentedRouteProvider;
		m_auditManager = auditManager;
		userId = authorizationManager.getUserInfo().getIdentifier();
		timezone = m_timeUtil.getTimeZoneId();
	}

	@Override
	public ResultData<MotRecommenderData> getMotRecommendationForTTL(TSOCoordinate origin, TSOCoordinate destination, long arrivalTimeInMillis, TransportType transportType, MotType userPreferredMot) {
		return getMotRecommendation(origin, destination, arrivalTimeInMillis, timezone, userId, transportType, userPreferredMot, true);

	}

	@Override
	public ResultData<MotRecommenderData> getMotRecommendationForETA(TSOCoordinate origin, TSOCoordinate destination, long departureTime, TransportType transportType, MotType userPreferredMot) {
		return getMotRecommendation(origin, destination, departureTime, timezone, userId, transportType, userPreferredMot, false);
	}

	/**
	 * The time argument is an arrival time when isTtl is true and a departure time otherwise.
	 */
	private ResultData<MotRecommenderData> getMotRecommendation(TSOCoordinate origin, TSOCoordinate destination, long time, String timezone, String userId,
																TransportType transportType, MotType userPreferredMot, boolean isTtl) {

		ResultData<MotRecommenderData> recommendationResultData;
		// The local rules take the looser limits when walking is the transport type.
		boolean isWalkTransportType = TransportType.WALK.equals(transportType);
		double maxWalkingDistanceInMeters = isWalkTransportType ? MAX_WALKING_DISTANCE_IF_WALKING_TRANSPORT_TYPE_IN_METERS : MAX_WALKING_DISTANCE_IN_METERS;
		long maxWalkingTimeInMillis = isWalkTransportType ? MAX_WALKING_TIME_IF_WALKING_TRANSPORT_TYPE_IN_MILLIS : MAX_WALKING_TIME_IN_MILLIS;

		// Pre-set to an exception-bearing result so the audit call below has a value even when
		// validation fails and no request is sent.
		ResultData<MotRecommendationResponse> motRecommendationResultData = new ResultData<>(new Exception());

		Result requestValidation = checkRequestValidation(isTtl, origin, destination, time);
		if (requestValidation.isSuccess()) {
			String requestTime = Long.toString(m_timeUtil.getCurrentTimeMillis());

			// Only one of the two time slots is filled: departure for ETA, arrival for TTL.
			MotRecommendationRequest request = new MotRecommendationRequest(origin, destination,
					isTtl ? null : time, isTtl ? time : null, timezone, userId, requestTime);
			motRecommendationResultData = m_httpProvider.sendAndReceive(request, MotRecommendationResponse.class, LOGIC_URL);

			ResultData<MotRecommenderData> motRecommendation = null;
			// A failed call, an empty response or one without a predicted mot leaves
			// motRecommendation null, which triggers the local fallback below.
			if (motRecommendationResultData.getResultCode() == ResultCode.SUCCESS && motRecommendationResultData.getData() != null
					&& motRecommendationResultData.getData().getPredictedMot() != null) {

				MotType predictedMot = motRecommendationResultData.getData().getPredictedMot();
				String recommendationExplanation = motRecommendationResultData.getData().getExplanation();
				m_logger.d(TAG, "Behavioural model answer: " + predictedMot);

				switch (predictedMot) {
					case UNKNOWN:
						// UNKNOWN uses the local rules with the user's preferred mot and the
						// transport type's limits, but keeps the server explanation.
						motRecommendation = getMotRecommendationAccordingToMaxDistanceAndMaxTime(origin,
								destination, time, transportType, userPreferredMot, isTtl,
								maxWalkingDistanceInMeters, maxWalkingTimeInMillis, recommendationExplanation);
						break;

					case CAR:
						motRecommendation = new ResultData<>(ResultCode.SUCCESS, new MotRecommenderData(MotType.CAR, recommendationExplanation));
						break;

					// A server WALK prediction is rechecked against the walking route using the
					// looser walking limits, and the user's preferred mode is dropped, so it can
					// still turn into CAR.
					case WALK:
						motRecommendation = getMotRecommendationAccordingToMaxDistanceAndMaxTime(origin,
								destination, time, TransportType.WALK, null, isTtl,
								MAX_WALKING_DISTANCE_IF_WALKING_TRANSPORT_TYPE_IN_METERS,
								MAX_WALKING_TIME_IF_WALKING_TRANSPORT_TYPE_IN_MILLIS, recommendationExplanation);
						break;

					case PUBLIC_TRANSPORT:
						motRecommendation = new ResultData<>(ResultCode.SUCCESS, new MotRecommenderData(MotType.PUBLIC_TRANSPORT, recommendationExplanation));
						break;

					// Any other predicted mode leaves motRecommendation null and falls through to
					// the local rules.
					default:
						m_logger.d(TAG, "The behavioural model on the server sent an unusual response: " + predictedMot);
				}
			}

			if (motRecommendation == null) {
				recommendationResultData = getMotRecommendationAccordingToMaxDistanceAndMaxTime(origin, destination, time,
						transportType, userPreferredMot, isTtl, maxWalkingDistanceInMeters, maxWalkingTimeInMillis, null);
			} else {
				recommendationResultData = motRecommendation;
			}

		} else {
			recommendationResultData = new ResultData<>(requestValidation.getResultCode(), requestValidation.getMessage(), null);
		}

		m_logger.d(TAG, "Final recommendation: " + recommendationResultData.getData());
		// Records the request, the raw server response, if any, and the final code, message and
		// mode, on success and failure alike.
		m_auditManager.audit(new MotRecommendationAuditObject(isTtl, origin, destination, time, timezone, userPreferredMot,
						motRecommendationResultData.getData(), recommendationResultData.getResultCode().name(), recommendationResultData.getMessage(),
						recommendationResultData.getData() == null ? null : recommendationResultData.getData().getMotType()),
				eAuditLabels.MOT_RECOMMENDATION_AUDIT);

		return recommendationResultData;
	}

	/**
	 * Local decision. Example: a 2000 m aerial distance exceeds the normal 1700 m limit and yields
	 * CAR at once, but with transport type WALK the 2500 m limit applies and a walking route is
	 * requested instead. userPreferredMot only affects logging here.
	 */
	ResultData<MotRecommenderData> getMotRecommendationAccordingToMaxDistanceAndMaxTime(TSOCoordinate origin, TSOCoordinate destination, long time, TransportType transportType,
																						MotType userPreferredMot, boolean isTtl, double maxWalkingDistanceInMeters,
																						long maxWalkingTimeInMillis, String recommendationExplanation) {
		ResultData<MotRecommenderData> result;

		boolean isDriving = userPreferredMot != null && userPreferredMot.equals(MotType.CAR);
		m_logger.d(TAG, "getMotRecommendation: isDriving (unsupported) = " + isDriving +
				" userMot = " + (userPreferredMot == null ? "null" : userPreferredMot.name()) +
				" isTtl = " + isTtl);
		// The Double result is unboxed, so this path expects the distance to be computable.
		double aerialDistanceInMeters = TSOCoordinateUtils.getHaversineDistanceInMeters(origin, destination);
		if (aerialDistanceInMeters > maxWalkingDistanceInMeters) {
			m_logger.d(TAG, "getMotRecommendation aerialDistanceInMeters = " + aerialDistanceInMeters +
					" > " + maxWalkingDistanceInMeters + " -> " + "CAR ");
			result = new ResultData<>(ResultCode.SUCCESS, new MotRecommenderData(MotType.CAR,
					recommendationExplanation));

		} else {
			ResultData<EtaRouteData> walkRouteResultData =
					m_segmentedRouteProvider.getETA(origin, destination, time, null,
							MotType.WALK, transportType, "MotRecommender.java");
			ResultCode walkRouteResultCode = walkRouteResultData.getResultCode();
			if (walkRouteResultData.isSuccess()) {
				EtaRouteData walkEtaRouteData = walkRouteResultData.getData();
				MotType resultMotType = walkRouteResultAnalysis(walkEtaRouteData, maxWalkingTimeInMillis, transportType);
				if (resultMotType != null) {
					m_logger.d(TAG, "getMotRecommendation aerialDistanceInMeters = " + aerialDistanceInMeters +
							" walk route type = " + walkEtaRouteData.getRouteDataType().name() +
							" walkRouteResultAnalysis OK -> " + resultMotType.name());
					result = new ResultData<>(ResultCode.SUCCESS, new MotRecommenderData(resultMotType, recommendationExplanation));
				} else {
					m_logger.e(TAG, "getMotRecommendation aerialDistanceInMeters = " + aerialDistanceInMeters +
							" resultMotType == null !!!  -> some bug?? ");
					result = new ResultData<>(ResultCode.GENERAL_ILLEGAL_PARAMETER_VALUE,
							"There is some bug! We asked for walk route and we got routeDataType that correspond to car route",
							null);
				}
			} else {

				// When no walking route is found, a WALK transport type still gets WALK, but with
				// the provider's failure code; any other transport type gets that code with null
				// data.
				if (transportType != null && transportType.equals(TransportType.WALK)) {
					m_logger.d(TAG, "getMotRecommendation aerialDistanceInMeters = " + aerialDistanceInMeters +
							" walkRouteResultCode = " + walkRouteResultCode +
							" walkRouteMessage = " + walkRouteResultData.getMessage() +
							" -> " + "no walk route - BUT preferred WALK");
					result = new ResultData<>(walkRouteResultCode, new MotRecommenderData(MotType.WALK,
							recommendationExplanation));

				} else {
					m_logger.d(TAG, "getMotRecommendation aerialDistanceInMeters = " + aerialDistanceInMeters +
							" walkRouteResultCode = " + walkRouteResultCode +
							" walkRouteMessage = " + walkRouteResultData.getMessage() +
							" -> " + "no walk route - should retry");
					result = new ResultData<>(walkRouteResultCode, null);
				}
			}
		}

		return result;
	}

	/**
	 * Maps the route type to a mode. AT_DESTINATION and NEAR_DESTINATION give WALK, and
	 * TOO_FAR_FOR_WALKING gives CAR. AT_DESTINATION_WHILE_DRIVING gives WALK only for transport
	 * type WALK. Other types give null.
	 */
	MotType walkRouteResultAnalysis(IRouteData walkEtaRouteData, long maxWalkingTimeInMillis, TransportType transportType) {
		MotType resultMotType = null;
		RouteDataType routeDataType = walkEtaRouteData.getRouteDataType();
		switch (routeDataType) {
			case AT_DESTINATION:
				resultMotType = MotType.WALK;
				break;

			case AT_DESTINATION_WHILE_DRIVING:
				if (transportType != null && transportType.equals(TransportType.WALK)) {
					resultMotType = MotType.WALK;
				}
				break;

			case NEAR_DESTINATION:
				resultMotType = MotType.WALK;
				break;

			case TOO_FAR_FOR_WALKING:
				resultMotType = MotType.CAR;
				break;

			case WALK:
				Collection<RouteSegment> routeSegments = walkEtaRouteData.getRouteSegments();
				// The first segment of type Travel decides. Example: a 25-minute segment gives CAR
				// under the 20-minute limit and WALK under the 30-minute limit. The comparison is
				// strict, so exactly the limit gives CAR.
				for (RouteSegment segment : routeSegments) {
					if (segment.getSegmentType() != null && segment.getSegmentType().equals(SegmentType.Travel)) {
                    /*check if the route duration is not too high*/
						m_logger.d(TAG, "walkRouteResultAnalysis: check if the route duration is not too high  " +
								"travel_segment = " + segment.toString());
						resultMotType = (segment.getSegmentDuration() < maxWalkingTimeInMillis) ? MotType.WALK : MotType.CAR;
						break;
					}
				}
				break;

			default:
				break;

		}
		return resultMotType;
	}

	/**
	 * Checks run in order (origin, then destination, then a past arrival), and the first failure
	 * wins. A departure time in the past is accepted for ETA requests.
	 */
	Result checkRequestValidation(boolean isTtl, TSOCoordinate origin, TSOCoordinate destination, long arrivalTime) {
		Result result;
		if (origin == null) {
			m_logger.d(TAG, (isTtl ? "TTL" : "ETA") + " checkRequestValidation: nullError: origin is null");
			result = new Result(ResultCode.GENERAL_NULL_ERROR, "Origin cannot be null");

		} else if (destination == null) {
			m_logger.d(TAG, (isTtl ? "TTL" : "ETA") + " checkRequestValidation: nullError: destination is null");
			result = new Result(ResultCode.GENERAL_NULL_ERROR, "Destination cannot be null");

		} else if (isTtl && arrivalTime < m_timeUtil.getCurrentTimeMillis()) {
			m_logger.d(TAG, "TTL checkRequestValidation: arrivalTime is in the past");
			result = new Result(ResultCode.ROUTE_REQUEST_FOR_TTL_IN_THE_PAST, "Arrival time cannot be in the past");

		} else {
			result = new Result(ResultCode.SUCCESS);
		}
		return result;
	}

	@Override
	public ResultData<Boolean> isInWalkingDistance(TSOCoordinate origin, TSOCoordinate destination){
		ResultData<Boolean> result;
		if (origin == null){
			result = new ResultData<>(ResultCode.GENERAL_ILLEGAL_PARAMETER_VALUE, "input origin cannot be null", false);
		}
		else if (destination == null){
			result = new ResultData<>(ResultCode.GENERAL_ILLEGAL_PARAMETER_VALUE, "input destination cannot be null", false);
		}
		else {
			Double aerialDistanceInMeters = TSOCoordinateUtils.getHaversineDistanceInMeters(origin, destination);
			if (aerialDistanceInMeters == null){
				result = new ResultData<>(ResultCode.GENERAL_ERROR, false);
			}
			else {
				// Uses the looser 2500 m walking limit, inclusive. For example, exactly 2500 m
				// counts as within walking distance.
				boolean isInWalkingDistance = aerialDistanceInMeters <= MAX_WALKING_DISTANCE_IF_WALKING_TRANSPORT_TYPE_IN_METERS;
				result = new ResultData<>(ResultCode.SUCCESS, isInWalkingDistance);
			}
		}
		return result;
	}

}
