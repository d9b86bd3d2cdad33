/*
 * Chooses a mode of travel (car, public transport or walk) for a trip between two coordinates, for
 * either a time-to-leave or an arrival-time request. The TTL and ETA entry points both funnel into
 * one private method: it validates the request, maps an explicit car or public transport type
 * straight to a result, and otherwise applies a walking test whose limits depend on whether
 * walking was requested. The walking test picks car when the user already drives or the
 * straight-line distance is over the limit. Otherwise it asks the segmented route provider for a
 * walk route and classifies the returned route type and first travel segment duration. A separate
 * check tells whether two points lie within the walk distance limit, without any route request.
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
import com.intel.wearable.platform.timeiq.common.factory.CommonClassPool;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.utils.geo.TSOCoordinateUtils;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.internalApi.route.IMotRecommender;
import com.intel.wearable.platform.timeiq.internalApi.route.ISegmentedRouteProvider;
import com.intel.wearable.platform.timeiq.internalApi.route.MotRecommenderData;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Recommend what is best mode of transportation, for the provided trip.<br>
 * Taking to account user preferences and engine considerations.
 */
public class MotRecommenderImpl implements IMotRecommender {

    private static final String TAG = "TSO " + MotRecommenderImpl.class.getSimpleName();
    /**
     * Straight-line limit when no transport type, or one the switch does not handle, is given;
     * beyond 1000 m car is chosen without asking for a walk route.
     */
    private static final double MAX_WALKING_DISTANCE_IN_METERS_FOR_NO_TRANSPORT_TYPE = 1000.0;
    /**
     * Limit used when walking was requested, and also by isInWalkingDistance; e.g. a 3000 m trip
     * passes this limit but fails the 1000 m default.
     */
    private static final double MAX_WALKING_DISTANCE_IN_METERS_FOR_WALK_TRANSPORT_TYPE = 5000.0;
    /**
     * 60 minutes = 3,600,000 ms, the longest first travel segment of a WALK route that still
     * yields WALK when walking was requested.
     */
    static final long MAX_WALKING_TIME_IN_MILLIS_FOR_WALK_TRANSPORT_TYPE = TimeUnit.MINUTES.toMillis(60);
    /**
     * 10 minutes = 600,000 ms; since the comparison is strict, a first travel segment of exactly
     * 600,000 ms already yields CAR.
     */
    static final long MAX_WALKING_TIME_IN_MILLIS_FOR_NO_TRANSPORT_TYPE = TimeUnit.MINUTES.toMillis(10);
    private final ITSOLogger m_logger;
    private final ITSOTimeUtil m_timeUtil;
    private final ISegmentedRouteProvider m_segmentedRouteProvider;

    public MotRecommenderImpl() {
        this(ClassFactory.getInstance());
    }

    public MotRecommenderImpl(ClassFactory factory) {
        // Only the segmented route provider comes from the passed factory; the time utility is
        // always resolved from the global ClassFactory instance.
        this(CommonClassPool.getTSOLogger(), ClassFactory.getInstance().resolve(ITSOTimeUtil.class), factory.resolve(ISegmentedRouteProvider.class));
    }

    /**
     * No null checks: the logger and route provider are used on every walking-test path, and the
     * time utility on every TTL request that passes the null checks.
     */
    public MotRecommenderImpl(ITSOLogger logger, ITSOTimeUtil timeUtil, ISegmentedRouteProvider segmentedRouteProvider) {
        m_logger = logger;
        m_timeUtil = timeUtil;
        m_segmentedRouteProvider = segmentedRouteProvider;
    }

    /**
     * Get recommended MOT (for TTL)<br>
     * MOT is calculated according to trip properties (distance) and MOT provided as user input.<br>
     * In case of ambiguity, Engine is triggered for additional input.
     */
    @Override
    public ResultData<MotRecommenderData> getMotRecommendationForTTL(TSOCoordinate origin,
                                                                     TSOCoordinate destination,
                                                                     long time,
                                                                     TransportType transportType,
                                                                     MotType userMot) {
        // isTtl=true makes validation also reject an arrival time earlier than the current time.
        return getMotRecommendation(origin, destination, time, transportType, userMot, true);
    }

    /**
     * Get recommended MOT (for ETA)<br>
     * MOT is calculated according to trip properties (distance) and MOT provided as user input.<br>
     * In case of ambiguity, Engine is triggered for additional input.
     */
    @Override
    public ResultData<MotRecommenderData> getMotRecommendationForETA(TSOCoordinate origin,
                                                                     TSOCoordinate destination,
                                                                     long time,
                                                                     TransportType transportType,
                                                                     MotType userMot) {
        // isTtl=false skips the past-time check, so any time value is forwarded unchanged to the
        // walk route request.
        return getMotRecommendation(origin, destination, time, transportType, userMot, false);
    }

    /**
     * Builds the recommendation in up to three stages: validation, then a direct mapping from the
     * transport type, then the distance and walk route test when no mapping applied.
     */
    private ResultData<MotRecommenderData> getMotRecommendation(TSOCoordinate origin, TSOCoordinate destination, long arrivalTime, TransportType transportType, MotType userMot, boolean isTtl) {
        ResultData<MotType> routeInfoInnerResultData = null;
        ResultData<MotRecommenderData> resultData;

        //verify input
        Result requestValidResult = checkRequestValidation(isTtl, origin, destination, arrivalTime);
        if (requestValidResult.isSuccess()) {
            if (transportType != null) {
                switch (transportType) {
                    // An explicit car or public transport type is returned as is, with no distance
                    // check and no route request, whatever the user's own MOT.
                    case CAR: //transport type is car
                        routeInfoInnerResultData = new ResultData<>(ResultCode.SUCCESS, MotType.CAR);
                        break;
                    case PUBLIC://transport type is public
                        routeInfoInnerResultData = new ResultData<>(ResultCode.SUCCESS, MotType.PUBLIC_TRANSPORT);
                        break;
                    case WALK: //transport type is walk
                        // Walking requested: the wider 5000 m / 60 minute limits apply, yet the
                        // result can still be CAR if the trip is too long.
                        routeInfoInnerResultData = getMotRecommendationAccordingToMaxDistanceAndMaxTime(origin, destination, arrivalTime, userMot, transportType, isTtl, MAX_WALKING_DISTANCE_IN_METERS_FOR_WALK_TRANSPORT_TYPE, MAX_WALKING_TIME_IN_MILLIS_FOR_WALK_TRANSPORT_TYPE);
                        break;
                    // Any other transport type leaves the inner result null, so it falls through
                    // to the default test below just like a null type.
                    default:
                        break;
                }
            }
            //if transportType is null try to get the recommended mot
            if (routeInfoInnerResultData == null) {
                // The transport type, possibly null, is still passed on to the route provider in
                // the walk route request.
                routeInfoInnerResultData = getMotRecommendationAccordingToMaxDistanceAndMaxTime(origin, destination, arrivalTime, userMot, transportType, isTtl, MAX_WALKING_DISTANCE_IN_METERS_FOR_NO_TRANSPORT_TYPE, MAX_WALKING_TIME_IN_MILLIS_FOR_NO_TRANSPORT_TYPE);
            }
        } else {
            // A failed validation keeps its own code and message, with no MOT chosen.
            routeInfoInnerResultData = new ResultData<>(requestValidResult.getResultCode(), requestValidResult.getMessage(), null);

        }

        // Code and message always come from the inner result, so even a failure returns a
        // MotRecommenderData whose MOT is null; the second field is always null here.
        resultData = new ResultData<>(routeInfoInnerResultData.getResultCode(), routeInfoInnerResultData.getMessage(), new MotRecommenderData(routeInfoInnerResultData.getData(), null));
        return resultData;
    }

    private ResultData<MotType> getMotRecommendationAccordingToMaxDistanceAndMaxTime(TSOCoordinate origin, TSOCoordinate destination, long arrivalTime, MotType userMot, TransportType transportType, boolean isTtl, double maximumDistance, long maxWalkingTime) {
        ResultData<MotType> resultData;

        boolean isDriving = false;
        // Only a user MOT of CAR short-circuits; a null or any other user MOT continues to the
        // distance test.
        if (userMot != null && userMot.equals(MotType.CAR)) {
            isDriving = true;
        }

        m_logger.d(TAG, "getMotRecommendation" + ": isDriving = " + isDriving + " userMot = " + (userMot == null ? "null" : userMot.name()) + " isTtl = " + isTtl);
        if (isDriving) {
            m_logger.d(TAG, "getMotRecommendation isDriving -> CAR");
            resultData = new ResultData<>(ResultCode.SUCCESS, MotType.CAR);
        } else {
            // Great-circle distance, a lower bound on any walking route, so a trip over the limit
            // by air is over it by road too.
            double aerialDistanceInMeters = TSOCoordinateUtils.getHaversineDistanceInMeters(origin, destination);
            // Strict comparison: a distance equal to the limit still goes to the route request.
            // E.g. 1200 m gives CAR under the 1000 m default but a route request under the 5000 m
            // walk limit.
            if (aerialDistanceInMeters > maximumDistance) {
                m_logger.d(TAG, "getMotRecommendation aerialDistanceInMeters = " + aerialDistanceInMeters + " > " + maximumDistance + " -> CAR "); //mot type is car
                resultData = new ResultData<>(ResultCode.SUCCESS, MotType.CAR);
            } else {
                //ask routeProvider for walk route and check its result
                ResultData<EtaRouteData> walkRouteResultData = m_segmentedRouteProvider.getETA(origin, destination, arrivalTime, userMot, MotType.WALK, transportType, "MotRecommenderImpl.java");

                if (walkRouteResultData.isSuccess()) {
                    IRouteData walkRouteData = walkRouteResultData.getData();
                    //result of walk route is not error check the returned route data type
                    MotType resultMotType = walkRouteResultAnalysis(walkRouteData, maxWalkingTime);

                    // Null means the route type is not one the analysis handles, or a WALK route
                    // has no Travel segment; then GENERAL_ILLEGAL_PARAMETER_VALUE is returned with
                    // no MOT.
                    if (resultMotType != null) {
                        m_logger.d(TAG, "getMotRecommendation aerialDistanceInMeters = " + aerialDistanceInMeters + " walk route type = " + walkRouteData.getRouteDataType().name() + " walkRouteResultAnalysis OK -> " + resultMotType.name());
                        resultData = new ResultData<>(ResultCode.SUCCESS, resultMotType);
                    } else {
                        m_logger.e(TAG, "getMotRecommendation aerialDistanceInMeters = " + aerialDistanceInMeters + " resultMotType == null !!!  -> some bug?? ");//some bug - error
                        resultData = new ResultData<>(ResultCode.GENERAL_ILLEGAL_PARAMETER_VALUE, "There is some bug! We asked for walk route and we got routeDataType that correspond to car route", null);
                    }
                } else {//walk route result is error//no walk route
                    ResultCode routeResultCode = walkRouteResultData.getResultCode();
                    m_logger.d(TAG, "getMotRecommendation aerialDistanceInMeters = " + aerialDistanceInMeters + " walkRouteResultCode = " + routeResultCode + " walkRouteMessage = " + walkRouteResultData.getMessage() + " -> no walk route - should retry");
                    // The provider's failure code is passed on with no MOT, so the caller sees a
                    // failed recommendation.
                    resultData = new ResultData<>(routeResultCode, null);
                }
            }
        }

        return resultData;
    }

    /**
     * Maps a walk route to a MOT: TOO_FAR_FOR_WALKING gives CAR, AT_DESTINATION and
     * NEAR_DESTINATION give WALK, and a WALK route is judged by its first Travel segment only. Any
     * other type returns null. E.g. a first travel segment of 15 minutes gives CAR against the 10
     * minute limit but WALK against the 60 minute one.
     */
    MotType walkRouteResultAnalysis(IRouteData routeData, long maxWalkingTimeInMillis) {
        MotType resultMotType = null;

        RouteDataType routeDataType = routeData.getRouteDataType();
        switch (routeDataType) {
            case TOO_FAR_FOR_WALKING:
                resultMotType = MotType.CAR;
                break;
            case AT_DESTINATION:
                //walking is fine
                resultMotType = MotType.WALK;
                break;
            case NEAR_DESTINATION:
                //walking is fine
                resultMotType = MotType.WALK;
                break;
            case WALK:
                //check if the first travel segment is shorter than the max walking time
                List<RouteSegment> segments = routeData.getRouteSegments();
                // Segments of other types before the first Travel segment are skipped without
                // effect.
                for (RouteSegment segment : segments) {
                    if (segment.getSegmentType().equals(com.intel.wearable.platform.timeiq.api.route.SegmentType.Travel)) {
                        m_logger.d(TAG, "walkRouteResultAnalysis: check if the route < 20minutes" + " travel_segment = " + segment.toString());
                        // Strict less-than: a segment exactly as long as the limit gives CAR.
                        if (segment.getSegmentDuration() < maxWalkingTimeInMillis) {
                            //walking is fine
                            resultMotType = MotType.WALK;
                        } else {
                            //otherwise use car
                            resultMotType = MotType.CAR;
                        }
                        // Stops at the first Travel segment, so later segments never affect the
                        // result.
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
     * Returns only the first failure, checked in this order: origin, destination, then the
     * past-time check for TTL requests. E.g. a TTL request with both points null reports only the
     * origin; one whose arrival time is 1 ms before now fails with
     * ROUTE_REQUEST_FOR_TTL_IN_THE_PAST.
     */
    Result checkRequestValidation(boolean isTtl, TSOCoordinate origin, TSOCoordinate destination, long arrivalTime) {
        Result resultCode = null;

        if (origin == null) {
            m_logger.d(TAG, (isTtl ? "TTL" : "ETA") + " checkRequestValidation: nullError: origin is null");
            resultCode = new Result(ResultCode.GENERAL_NULL_ERROR, "Origin cannot be null");
        } else if (destination == null) {
            m_logger.d(TAG, (isTtl ? "TTL" : "ETA") + " checkRequestValidation: nullError: destination is null");
            resultCode = new Result(ResultCode.GENERAL_NULL_ERROR, "Destination cannot be null");
        } else if (isTtl && arrivalTime < m_timeUtil.getCurrentTimeMillis()) {
            m_logger.d(TAG, (isTtl ? "TTL" : "ETA") + " checkRequestValidation: arrivalTime is in the past");
            resultCode = new Result(ResultCode.ROUTE_REQUEST_FOR_TTL_IN_THE_PAST, "Arrival time cannot be in the past");
        } else {
            resultCode = new Result(ResultCode.SUCCESS);
        }

        return resultCode;
    }

    @Override
    public ResultData<Boolean> isInWalkingDistance(TSOCoordinate origin,
                                                   TSOCoordinate destination) {
        ResultData<Boolean> resultData;
        // Null inputs give GENERAL_ILLEGAL_PARAMETER_VALUE with data false rather than null,
        // unlike the GENERAL_NULL_ERROR used by the recommendation path.
        if (origin == null) {
            resultData = new ResultData<>(ResultCode.GENERAL_ILLEGAL_PARAMETER_VALUE, "input origin cannot be null", false);
        } else if (destination == null) {
            resultData = new ResultData<>(ResultCode.GENERAL_ILLEGAL_PARAMETER_VALUE, "input destination cannot be null", false);
        } else {
            // The result is boxed so a null distance can be reported as GENERAL_ERROR with false.
            Double distanceInMeters = TSOCoordinateUtils.getHaversineDistanceInMeters(origin, destination);
            if (distanceInMeters == null) {
                resultData = new ResultData<>(ResultCode.GENERAL_ERROR, false);
            } else {
                // Inclusive comparison: exactly 5000 m counts as within walking distance.
                resultData = new ResultData<>(ResultCode.SUCCESS, distanceInMeters <= MAX_WALKING_DISTANCE_IN_METERS_FOR_WALK_TRANSPORT_TYPE);
            }
        }
        return resultData;
    }
}
