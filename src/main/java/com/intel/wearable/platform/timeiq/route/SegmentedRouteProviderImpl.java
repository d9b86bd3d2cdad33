/*
 * Builds segmented travel plans between two coordinates, in two kinds. TTL works backward from a
 * required arrival time to find when to leave, and ETA works forward from a departure time to find
 * when you arrive. The public getTTL and getETA entry points validate the request, catch distances
 * that are too long and same-place cases, then dispatch on the actual mode to a car,
 * public-transport or walk helper. Each helper asks IBasicRouteProvider for the main leg and wraps
 * it with indoor, park, walk-to-car and wait segments. The add*Segment helpers share a running
 * timestamp: each takes it in, returns the moved value and either prepends (backward) or appends
 * (forward), so the order of calls fixes the segment order.
 */
package com.intel.wearable.platform.timeiq.route;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.TransportType;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.places.TSOPlaceBuilder;
import com.intel.wearable.platform.timeiq.api.route.EtaRouteData;
import com.intel.wearable.platform.timeiq.api.route.RouteDataType;
import com.intel.wearable.platform.timeiq.api.route.RouteSegment;
import com.intel.wearable.platform.timeiq.api.route.SegmentType;
import com.intel.wearable.platform.timeiq.api.route.TtlRouteData;
import com.intel.wearable.platform.timeiq.api.userstate.UserStateData;
import com.intel.wearable.platform.timeiq.common.externallibs.ITimeUtil_ISO8601;
import com.intel.wearable.platform.timeiq.common.factory.CommonClassPool;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.utils.geo.TSOCoordinateUtils;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.internalApi.route.IBasicRouteProvider;
import com.intel.wearable.platform.timeiq.internalApi.route.ISegmentedRouteProvider;
import com.intel.wearable.platform.timeiq.routeprovider.routing.RouteInfo;
import com.intel.wearable.platform.timeiq.userstate.IUserStateManagerModule;

import java.util.Vector;
import java.util.concurrent.TimeUnit;

/**
 * All fields are final and set once in the constructor. Each request builds its own segment
 * Vector, so no route data passes between calls through this object.
 */
public class SegmentedRouteProviderImpl implements ISegmentedRouteProvider {
    private static final String TAG = "TSO " + SegmentedRouteProviderImpl.class.getSimpleName();

    /**
     * Aerial limit in meters for CAR and PUBLIC_TRANSPORT. Past it the request is answered with
     * TOO_FAR_FOR_DRIVING and no route provider call is made.
     */
    static final double TOO_FAR_FOR_DRIVING_DISTANCE = 450000d;//450KM
    /**
     * Aerial limit in meters for every mode that is neither CAR nor PUBLIC_TRANSPORT. Past it the
     * answer is TOO_FAR_FOR_WALKING.
     */
    static final double TOO_FAR_FOR_WALKING_DISTANCE = 25000d;//25KM
    /**
     * Same-place threshold used only when a coordinate is null. It is also passed as a float to
     * every radius-taking basic route provider call in this class.
     */
    static final double AT_DESTINATION_DISTANCE = 50d; // 50m

    /**
     * Car trips whose main leg takes under 3 minutes are classed as DESTINATION_CLOSE_BY or
     * DESTINATION_CLOSE_BY_WHILE_DRIVING. Public transport reuses this limit for NEAR_DESTINATION.
     */
    private static final int NEAR_LOCATION_TIME_MINUTES_CAR = 3;
    /**
     * Walking trips whose main leg takes under 5 minutes are classed as NEAR_DESTINATION instead
     * of WALK.
     */
    private static final int NEAR_LOCATION_TIME_MINUTES_WALK = 5;

    /**
     * Fixed segment durations in milliseconds, read only through the public getters below. At 0
     * the matching segments have zero length and do not move the running timestamp.
     */
    protected static final long TIME_TO_CAR = 0L;
    protected static final long PARK_TIME = 0L;
    protected static final long DESTINATION_INDOOR = 0L;
    protected static final long ORIGIN_INDOOR = 0L;

    private final IUserStateManagerModule m_userState;
    private final ITimeUtil_ISO8601 m_timeUtil_ISO8601;
    private final IBasicRouteProvider m_basicRouteProvider;
    private final ITSOLogger m_logger;
    private final ITSOTimeUtil m_timeUtil;

    /**
     * Resolves every collaborator from the ClassFactory container, except the logger, which comes
     * from CommonClassPool.
     */
    public SegmentedRouteProviderImpl() {
        this(ClassFactory.getInstance().resolve(IUserStateManagerModule.class),
                ClassFactory.getInstance().resolve(IBasicRouteProvider.class),
                ClassFactory.getInstance().resolve(ITimeUtil_ISO8601.class),
                CommonClassPool.getTSOLogger(), ClassFactory.getInstance().resolve(ITSOTimeUtil.class));
    }

    /**
     * Stores the collaborators exactly as given, with no null checks. A null collaborator only
     * fails when a route request first uses it.
     */
    public SegmentedRouteProviderImpl(IUserStateManagerModule userState,
                                      IBasicRouteProvider basicRouteProvider, ITimeUtil_ISO8601 timeUtil_ISO8601, ITSOLogger logger, ITSOTimeUtil timeUtil) {
        this.m_userState = userState;
        this.m_basicRouteProvider = basicRouteProvider;
        this.m_timeUtil_ISO8601 = timeUtil_ISO8601;
        this.m_logger = logger;
        this.m_timeUtil = timeUtil;
    }

    /**
     * Full TTL request. motType is the user's current mode and only decides whether they are
     * already driving. actualMotType is the mode used to route.
     */
    @Override
    public ResultData<TtlRouteData> getTTL(TSOCoordinate origin, TSOCoordinate dest,
                                           long arrivalTime, MotType motType,
                                           MotType actualMotType, TransportType destinationtransportType,
                                           float radius, boolean includeFuturePredications, String additionalRouteParameters) {
        ResultData<TtlRouteData> result;
        // The user counts as already driving only when their current mode is CAR. A null motType
        // means not driving.
        boolean isMoving = motType != null && motType.equals(MotType.CAR);
        // Checks actualMotType, not motType, for null. In TTL mode it also rejects an arrival time
        // that is already past.
        ResultCode errorCode = checkRequestValidation(true, origin, dest, arrivalTime, isMoving, actualMotType);
        if (errorCode == null) {
            double aerialDistance = TSOCoordinateUtils.getHaversineDistanceInMeters(origin, dest);
            // A non-null result means the answer is known from distance alone, such as too far or
            // already there, and no route query is needed.
            RouteDataType outputRouteType = checkExtremeAerialDistanceAndIsSamePlace(true, actualMotType, aerialDistance, isMoving, origin, dest);
            if (outputRouteType == null) {
                if (actualMotType.equals(MotType.CAR)) {
                    result = getCarTTl(origin, dest, destinationtransportType, arrivalTime, isMoving, aerialDistance, radius, includeFuturePredications, additionalRouteParameters);
                } else if(actualMotType.equals(MotType.PUBLIC_TRANSPORT)) {
                    result = getPublicTransportTTL(origin, dest, destinationtransportType, arrivalTime, aerialDistance, radius, includeFuturePredications, additionalRouteParameters);
                } else {
                    // Every mode other than CAR and PUBLIC_TRANSPORT, including WALK, is routed as
                    // a walk.
                    result = getWalkTTl(origin, dest, destinationtransportType, arrivalTime, aerialDistance, radius, includeFuturePredications, additionalRouteParameters);
                }
            } else {
                // Segments stay null for every short-circuit type except
                // AT_DESTINATION_WHILE_DRIVING, which still gets a park and indoor finish.
                Vector<RouteSegment> segments = null;
                if (outputRouteType.equals(RouteDataType.AT_DESTINATION_WHILE_DRIVING)) {
                    segments = new Vector<>();
                    // Builds backward from arrival: the indoor segment is prepended first, then
                    // the park segment ahead of it. With zero durations both sit at arrivalTime.
                    long segTime = arrivalTime;
                    segTime = addDestinationIndoorSegment(segments, dest, segTime, true);
                    segTime = addParkSegment(segments, dest, segTime, true);
                }
                result = new ResultData<>(ResultCode.SUCCESS,
                        new TtlRouteData(outputRouteType, aerialDistance, segments, arrivalTime, actualMotType, destinationtransportType));
            }
        } else {
            result = new ResultData<>(errorCode, null);
        }

        // Catches routes whose computed departure already lies in the past. For example, with
        // arrival at 10:00, a 40-minute drive and a current time of 9:30, departure is 9:20, which
        // is before now.
        long currentTTime = m_timeUtil.getCurrentTimeMillis();
        if (result.isSuccess() && result.getData().getDepartureTime() < currentTTime) {
            // The route data is kept, so callers can still show the plan alongside the "cannot
            // reach in time" code.
            result = new ResultData<>(ResultCode.TTL_CANNOT_REACH_DESTINATION_IN_TIME, result.getData());
        }
        return result;
    }

    @Override
    public ResultData<TtlRouteData> getTTL(TSOCoordinate origin, TSOCoordinate dest,
                                           long arrivalTime, MotType motType, MotType actualMotType, TransportType destinationtransportType,
                                           boolean includeFuturePredications, String additionalRouteParameters) {
        // A default radius of 250 is forwarded unchanged to the full overload, and from there to
        // the route provider.
        float radiusNotInUse = 250f;
        return getTTL(origin, dest, arrivalTime, motType, actualMotType, destinationtransportType, radiusNotInUse, includeFuturePredications, additionalRouteParameters);
    }

    @Override
    public ResultData<TtlRouteData> getTTL(TSOCoordinate origin, TSOCoordinate dest,
                                           long arrivalTime, MotType motType, MotType actualMotType, TransportType destinationtransportType, String additionalRouteParameters) {
        // Same defaults as above, with future predictions turned off.
        float radiusNotInUse = 250f;
        boolean includeFuturePredications = false;
        return getTTL(origin, dest, arrivalTime, motType, actualMotType, destinationtransportType, radiusNotInUse, includeFuturePredications, additionalRouteParameters);
    }

    /**
     * Convenience overload that supplies the 250 radius and disables future predictions.
     */
    ResultData<TtlRouteData> getWalkTTl(TSOCoordinate origin, TSOCoordinate dest, TransportType destinationtransportType, long arrivalTime, double aerialDistance, String additionalRouteParameters) {
        float radiusNotInUse = 250f;
        boolean includeFuturePredications = false;
        return getWalkTTl(origin, dest, destinationtransportType, arrivalTime, aerialDistance, radiusNotInUse, includeFuturePredications, additionalRouteParameters);
    }

    /**
     * Walk TTL. The timeline runs backward from arrivalTime, and each prepend pushes earlier
     * segments to the front of the vector.
     */
    ResultData<TtlRouteData> getWalkTTl(TSOCoordinate origin, TSOCoordinate dest, TransportType destinationtransportType, long arrivalTime, double aerialDistance,
                                        float radiusNotInUse, boolean includeFuturePredications, String additionalRouteParameters) {
        ResultData<TtlRouteData> result;
        Vector<RouteSegment> segments = new Vector<>();
        long timeFromEnd = arrivalTime;
        // The destination indoor time is subtracted first, so the walk must end at the start of
        // that segment rather than at arrivalTime.
        timeFromEnd = addDestinationIndoorSegment(segments, dest, timeFromEnd, true);
        // The basic provider takes the target time as an ISO-8601 string, so the moved millisecond
        // value is converted here.
        String arrivalTimeStr = m_timeUtil_ISO8601.millisAsISO(timeFromEnd);
        ResultData<RouteInfo> mainRoute = m_basicRouteProvider.getTTL(origin, dest, arrivalTimeStr, MotType.WALK, false, radiusNotInUse, (float) AT_DESTINATION_DISTANCE, RouteProviderInnerImpl.TIME_CACHE_THRESHOLD_MILLIS, includeFuturePredications, additionalRouteParameters);
        // All four checks must pass. A null travel time counts as a failed route, because later
        // steps unbox it to compute durations.
        if (mainRoute != null && mainRoute.isSuccess() && mainRoute.getData() != null && mainRoute.getData().getTravelTimeMinutes() != null) {
            m_logger.d(TAG, "main route arrival time: " + arrivalTimeStr + " route: " + mainRoute.getData().toString());
            // Prepends the walk, then origin indoor, giving OriginInDoor, Travel,
            // DestinationInDoor. For example, arriving at 10:00 after a 12-minute walk puts both
            // the travel start and origin indoor at 9:48.
            timeFromEnd = addMainTravelSegment(segments, mainRoute, origin, dest, MotType.WALK, timeFromEnd, true);
            timeFromEnd = addOriginInDoorSegment(segments, origin, timeFromEnd, true);

            // The class is chosen on provider travel minutes alone, for example 4 minutes gives
            // NEAR_DESTINATION and 5 minutes gives WALK.
            RouteDataType outputRouteType = mainRoute.getData().getTravelTimeMinutes() < NEAR_LOCATION_TIME_MINUTES_WALK ?
                   RouteDataType.NEAR_DESTINATION :RouteDataType.WALK;
            m_logger.d(TAG, "getWalkTTl mainRoute = " + mainRoute.getData().toString() + " ORIG = " + ((origin==null)? "null" : origin.toString()) + " DEST = " +
                dest.toString() + " routeDataType = " + outputRouteType.name());
            // The requested arrivalTime is stored, not the moved timeline value.
            TtlRouteData tD = new TtlRouteData(outputRouteType, aerialDistance, segments, arrivalTime, MotType.WALK, destinationtransportType);
            result = new ResultData<>(ResultCode.SUCCESS, "", tD);
        } else {
            // A null response becomes GENERAL_SERVER_ERROR with an empty message. Otherwise the
            // provider's own code and message are passed through.
            ResultCode errorCode = (mainRoute == null) ? ResultCode.GENERAL_SERVER_ERROR : mainRoute.getResultCode();
            String errorMessage = (mainRoute == null) ? "" : mainRoute.getMessage();
            m_logger.d(TAG, "getWalkTTl mainRoute got no result errorCode:" + errorCode.name() + " errorMsg: " + errorMessage);
            result = new ResultData<>(errorCode, errorMessage, null);
        }
        return result;
    }

    /**
     * Convenience overload that supplies the 250 radius and disables future predictions.
     */
    ResultData<TtlRouteData> getCarTTl(TSOCoordinate origin, TSOCoordinate dest, TransportType destinationTransportType, long arrivalTime, boolean isDriving, double aerialDistance, String additionalRouteParameters) {
        float radiusNotInUse = 250f;
        boolean includeFuturePredications = false;
        return getCarTTl(origin, dest, destinationTransportType, arrivalTime, isDriving, aerialDistance, radiusNotInUse, includeFuturePredications, additionalRouteParameters);
    }

    /**
     * Car TTL. Builds backward: DestinationInDoor and Park are added first, then the drive, then,
     * if the user is not already driving, the walk to the car and origin indoor.
     */
    ResultData<TtlRouteData> getCarTTl(TSOCoordinate origin, TSOCoordinate dest, TransportType destinationTransportType, long arrivalTime, boolean isDriving, double aerialDistance,
                                           float radiusNotInUse, boolean includeFuturePredications, String additionalRouteParameters) {
        ResultData<TtlRouteData> result;
        Vector<RouteSegment> segments = new Vector<>();
        // A known car location from user state makes the drive start at the car rather than at
        // origin. That location is also the target of the walking leg.
        UserStateData<TSOCoordinate> carLocInfo = m_userState.currentState().getCarLocation();
        boolean useCarLocation = (carLocInfo != null);
        TSOCoordinate position = useCarLocation ? carLocInfo.getData() : origin;
        long timeFromEnd = arrivalTime;
        timeFromEnd = addDestinationIndoorSegment(segments, dest, timeFromEnd, true);
        // Park comes before destination indoor, so the drive must end by the start of the park
        // segment.
        timeFromEnd = addParkSegment(segments, dest, timeFromEnd, true);
        String arrivalTimeStr = m_timeUtil_ISO8601.millisAsISO(timeFromEnd);

        // The drive is routed from position, the car or the origin, to dest, ending at the
        // adjusted arrival time.
        ResultData<RouteInfo> mainRoute = m_basicRouteProvider.getTTL(position, dest, arrivalTimeStr, MotType.CAR, false, radiusNotInUse, (float) AT_DESTINATION_DISTANCE, RouteProviderInnerImpl.TIME_CACHE_THRESHOLD_MILLIS, includeFuturePredications, additionalRouteParameters);
        if (mainRoute != null && mainRoute.isSuccess() && mainRoute.getData() != null && mainRoute.getData().getTravelTimeMinutes() != null) {
            m_logger.d(TAG, "main route arrival time: " + arrivalTimeStr + " route: " + mainRoute.getData().toString());
            timeFromEnd = addMainTravelSegment(segments, mainRoute, position, dest, MotType.CAR, timeFromEnd, true);

            // A user who is already driving is in the car, so the walk-to-car and origin indoor
            // segments are left out.
            if (!isDriving) {
                ResultData<RouteInfo> pedRoute = null;
                if (useCarLocation) {
                    // The walk must reach the car by the time the drive starts, which is the
                    // timestamp the travel segment returned.
                    String pedArrivalTimeStr = m_timeUtil_ISO8601.millisAsISO(timeFromEnd);
                    pedRoute = m_basicRouteProvider.getTTL(origin, position, pedArrivalTimeStr, MotType.WALK, false, additionalRouteParameters);
                    m_logger.d(TAG, "ped route arrival time: " + pedArrivalTimeStr + ((pedRoute == null) ? "" : (pedRoute.getData()==null?(" pedRoute.getResultCode(): "+pedRoute.getResultCode().name()+" pedRoute.getMessage(): "+pedRoute.getMessage()):(" route: " + pedRoute.getData().toString()))));
                }
                // When no car location is known, pedRoute stays null and addWalkToCarSegment adds
                // a default zero-length TimeToCar segment at origin.
                ResultData<Long> pedResult = addWalkToCarSegment(segments, pedRoute, origin, carLocInfo, timeFromEnd, true);
                if (!pedResult.isSuccess()) {
                    // Any failure in the walking leg fails the whole TTL with that leg's code and
                    // message, even though the drive succeeded.
                    return new ResultData<>(pedResult.getResultCode(), pedResult.getMessage(),null);
                } else {
                    timeFromEnd = pedResult.getData();
                    // For a user not yet driving, the final order is OriginInDoor, TimeToCar,
                    // Travel, Park, DestinationInDoor.
                    timeFromEnd = addOriginInDoorSegment(segments, origin, timeFromEnd, true);
                }
            }

            RouteDataType outputRouteType;
            // The class uses only the drive's minutes, so a long walk to the car does not stop a
            // 2-minute drive from being DESTINATION_CLOSE_BY.
            if (mainRoute.getData().getTravelTimeMinutes() < NEAR_LOCATION_TIME_MINUTES_CAR) {
                outputRouteType = isDriving ?
                        RouteDataType.DESTINATION_CLOSE_BY_WHILE_DRIVING :
                        RouteDataType.DESTINATION_CLOSE_BY;
            } else {
                outputRouteType = isDriving ?
                        RouteDataType.DRIVE_WHILE_DRIVING :
                        RouteDataType.DRIVE;
            }
            m_logger.d(TAG, "getCarTTl mainRoute = " + mainRoute.getData().toString() + " ORIG = " + ((position==null)? "null" : position.toString()) + " DEST = " +
                dest.toString() + " routeDataType = " + outputRouteType.name());
            TtlRouteData tD = new TtlRouteData(outputRouteType, aerialDistance, segments, arrivalTime, MotType.CAR, destinationTransportType);
            result = new ResultData<>(ResultCode.SUCCESS, tD);
        } else {
            // Same error mapping as the walk TTL. Only a null response is replaced with
            // GENERAL_SERVER_ERROR.
            ResultCode errorCode = (mainRoute == null) ? ResultCode.GENERAL_SERVER_ERROR : mainRoute.getResultCode();
            String errorMessage = (mainRoute == null) ? "" : mainRoute.getMessage();
            m_logger.d(TAG, "getCarTTl mainRoute got no result errorCode:" + errorCode.name() + " errorMsg: " + errorMessage);
            result = new ResultData<>(errorCode, errorMessage, null);
        }

        return result;
    }

    /**
     * Public-transport TTL. Unlike the other modes, it also requires route legs, and it takes
     * segment times from the route's own start and end rather than from subtraction.
     */
    private ResultData<TtlRouteData> getPublicTransportTTL(TSOCoordinate origin, TSOCoordinate dest, TransportType destinationTransportType, long arrivalTime, double aerialDistance, float radius, boolean includeFuturePredications, String additionalRouteParameters) {
        ResultData<TtlRouteData> result;
        Vector<RouteSegment> segments = new Vector<>();
        long timeFromEnd = arrivalTime;
        timeFromEnd = addDestinationIndoorSegment(segments, dest, timeFromEnd, true);
        String arrivalTimeStr = m_timeUtil_ISO8601.millisAsISO(timeFromEnd);
        ResultData<RouteInfo> mainRoute = m_basicRouteProvider.getTTL(origin, dest, arrivalTimeStr, MotType.PUBLIC_TRANSPORT, false, radius, (float) AT_DESTINATION_DISTANCE, RouteProviderInnerImpl.TIME_CACHE_THRESHOLD_MILLIS, includeFuturePredications, additionalRouteParameters);

        if (mainRoute != null && mainRoute.isSuccess() && mainRoute.getData() != null && mainRoute.getData().getTravelTimeMinutes() != null && mainRoute.getData().getLegs() != null) {
            m_logger.d(TAG, "main route arrival time: " + arrivalTimeStr + " route: " + mainRoute.getData().toString());

            // Inserts the gap between the route's scheduled end and the adjusted arrival, and
            // returns the route's end time.
            timeFromEnd = addWaitAtDestinationSegment(segments, mainRoute, origin, dest, MotType.PUBLIC_TRANSPORT, timeFromEnd);
            // For PUBLIC_TRANSPORT the travel segment starts at the route's start time, so a
            // schedule that leaves early is shown as it is.
            timeFromEnd = addMainTravelSegment(segments, mainRoute, origin, dest, MotType.PUBLIC_TRANSPORT, timeFromEnd, true);
            addOriginInDoorSegment(segments, origin, timeFromEnd, true);

            // Below 3 travel minutes gives NEAR_DESTINATION. Otherwise this mode reports DRIVE as
            // its route type.
            RouteDataType outputRouteType = mainRoute.getData().getTravelTimeMinutes() < NEAR_LOCATION_TIME_MINUTES_CAR ?
                    RouteDataType.NEAR_DESTINATION :RouteDataType.DRIVE;
            m_logger.d(TAG, "getPublicTransportTTL mainRoute = " + mainRoute.getData().toString() + " ORIG = " + ((origin==null)? "null" : origin.toString()) + " DEST = " +
                dest.toString() + " routeDataType = " + outputRouteType.name());
            TtlRouteData routeData = new TtlRouteData(outputRouteType, aerialDistance, segments, arrivalTime, MotType.PUBLIC_TRANSPORT, destinationTransportType);
            result = new ResultData<>(ResultCode.SUCCESS, "", routeData);
        } else {
            // a successful response without usable route data is reported as a server error
            boolean error = (mainRoute != null && mainRoute.isSuccess() && (mainRoute.getData() == null || mainRoute.getData().getTravelTimeMinutes() == null || mainRoute.getData().getLegs() == null));
            ResultCode errorCode = (mainRoute == null || error) ? ResultCode.GENERAL_SERVER_ERROR : mainRoute.getResultCode();
            // getErrorMsg names the first missing piece of the response, or returns the server
            // message when the data was complete.
            String errorMessage = getErrorMsg(mainRoute);
            m_logger.d(TAG, "getPublicTransportTTL mainRoute got no result errorCode:" + errorCode.name() + " errorMsg: " + errorMessage);
            result = new ResultData<>(errorCode, errorMessage, null);
        }

        return result;
    }

    /**
     * Returns a route type when distance alone decides the answer, and null when real routing is
     * needed. The too-far limits are checked before the same-place test.
     */
    RouteDataType checkExtremeAerialDistanceAndIsSamePlace(boolean isTtl, MotType actualMotType, double aerialDistance, boolean isDriving, TSOCoordinate originCoordinate, TSOCoordinate destinationCoordinate) {
        RouteDataType outputRouteType = null;
        // Only CAR and PUBLIC_TRANSPORT use the driving limit. For example, 30 km on foot gives
        // TOO_FAR_FOR_WALKING, while 30 km by car goes on to routing.
        boolean motTypeDriving = actualMotType.equals(MotType.CAR)  || actualMotType.equals(MotType.PUBLIC_TRANSPORT);
        if (motTypeDriving && aerialDistance > TOO_FAR_FOR_DRIVING_DISTANCE) {
            outputRouteType = RouteDataType.TOO_FAR_FOR_DRIVING;
            m_logger.d(TAG, (isTtl ? "TTL":"ETA")+" checkExtremeAerialDistanceAndIsSamePlace: too far for driving: aerialDistance=" + aerialDistance);
        } else if (!motTypeDriving && aerialDistance > TOO_FAR_FOR_WALKING_DISTANCE) {
            outputRouteType = RouteDataType.TOO_FAR_FOR_WALKING;
            m_logger.d(TAG, (isTtl ? "TTL":"ETA")+" checkExtremeAerialDistanceAndIsSamePlace: too far for walking: aerialDistance=" + aerialDistance);
        } else {
            boolean isSamePlace;

            // The public entry points have already rejected null coordinates in
            // checkRequestValidation, so for them the place comparison below decides. The 50 m
            // distance test only covers direct calls.
            if (originCoordinate == null || destinationCoordinate == null) {
                isSamePlace = aerialDistance < AT_DESTINATION_DISTANCE;
            } else {
                // Wraps each coordinate in a place built only from its center and compares the two
                // with TSOPlace's own same-place rule.
                isSamePlace = new TSOPlaceBuilder().setCenter(originCoordinate).build()
                        .isSamePlace(new TSOPlaceBuilder().setCenter(destinationCoordinate).build());
            }

            if (isSamePlace) {
                // isDriving tells whether the user is already in the car. Only the while-driving
                // variant makes getTTL and getETA add park and indoor segments.
                if (isDriving) {
                    outputRouteType = RouteDataType.AT_DESTINATION_WHILE_DRIVING;
                    m_logger.d(TAG, (isTtl ? "TTL":"ETA")+" checkExtremeAerialDistanceAndIsSamePlace: at destination while driving: aerialDistance=" + aerialDistance);
                } else {
                    outputRouteType = RouteDataType.AT_DESTINATION;
                    m_logger.d(TAG, (isTtl ? "TTL":"ETA")+" checkExtremeAerialDistanceAndIsSamePlace: at destination: aerialDistance=" + aerialDistance);
                }
            }
        }

        return outputRouteType;
    }

    /**
     * Returns null when the request is valid, otherwise the first error found. The checks run in
     * order: nulls, then walking while driving, then a past arrival time.
     */
    ResultCode checkRequestValidation(boolean isTtl, TSOCoordinate origin, TSOCoordinate dest, long arrivalTime, boolean isDriving, MotType motType) {
        ResultCode errorCode = null;
        // motType here is the caller's actualMotType. A null in any of the three values makes the
        // request fail before anything else is checked.
        if (origin == null || dest == null || motType == null) {
            m_logger.d(TAG, (isTtl ? "TTL":"ETA")+" checkRequestValidation: nullError: origin " + ((origin==null)?"null":"not null") +
                " destination "+ ((dest==null)?"null":"not null") + " routeMot " + ((motType==null)?"null":"not null"));
            errorCode = ResultCode.GENERAL_NULL_ERROR;
        } else {
            if (isDriving && motType.equals(MotType.WALK)) {
                m_logger.d(TAG, (isTtl ? "TTL":"ETA")+" checkRequestValidation: request for walk while driving error");
                errorCode = ResultCode.ROUTE_REQUEST_FOR_WALK_WHILE_DRIVING;
            } else if (isTtl && arrivalTime < m_timeUtil.getCurrentTimeMillis()) {
                m_logger.d(TAG, (isTtl ? "TTL":"ETA")+" checkRequestValidation: arrivalTime is in the past");
                errorCode = ResultCode.ROUTE_REQUEST_FOR_TTL_IN_THE_PAST;
            }
        }

        return errorCode;
    }

    /**
     * Shared pattern for segment helpers. With before set, the segment is inserted at index 0
     * ending at timeFromEnd, and its start is returned. Otherwise it is appended starting at
     * timeFromEnd, and its end is returned.
     */
    long addDestinationIndoorSegment(Vector<RouteSegment> segments, TSOCoordinate dest, long timeFromEnd, boolean before) {
        long outputTime;

        if (before) {
            outputTime = timeFromEnd - getDestinationIndoor();
            // Modeled as walking with both ends at dest and no route data.
            segments.insertElementAt(new RouteSegment(SegmentType.DestinationInDoor, outputTime, getDestinationIndoor(), dest, dest,MotType.WALK, null),0);
        } else {
            segments.add(new RouteSegment(SegmentType.DestinationInDoor, timeFromEnd, getDestinationIndoor(), dest, dest,MotType.WALK, null));
            outputTime = timeFromEnd + getDestinationIndoor();
        }

        return outputTime;
    }

    /**
     * Adds a CAR-mode segment at dest. In the before branch the recorded start is the incoming
     * time while the returned value is that time minus the park duration. With PARK_TIME at 0 the
     * two are equal.
     */
    long addParkSegment(Vector<RouteSegment> segments, TSOCoordinate dest, long timeFromEnd, boolean before) {
        long outputTime;

        if (before) {
            outputTime = timeFromEnd - getParkTime();
            segments.insertElementAt(new RouteSegment(SegmentType.Park, timeFromEnd, getParkTime(), dest, dest,MotType.CAR, null),0);
        } else {
            segments.add(new RouteSegment(SegmentType.Park, timeFromEnd, getParkTime(), dest, dest,MotType.CAR, null));
            outputTime = getParkTime() + timeFromEnd;
        }

        return outputTime;
    }

    /**
     * Turns the provider's travel minutes into a Travel segment carrying the full RouteInfo.
     * Callers must already have checked that the minutes are non-null, since unboxing a null
     * Integer throws.
     */
    long addMainTravelSegment(Vector<RouteSegment> segments, ResultData<RouteInfo> mainRoute,
                              TSOCoordinate origin, TSOCoordinate dest, MotType mot,
                              long timeFromEnd, boolean before) {
        long outputTime;

        long travelTime = TimeUnit.MINUTES.toMillis(mainRoute.getData().getTravelTimeMinutes());
        if (before) {
            // Backward case: for example, 25 minutes ending at 10:00 starts at 9:35. Public
            // transport instead uses the route's scheduled start time.
            long travelStartingTimeDepart = (mot.equals(MotType.PUBLIC_TRANSPORT)) ? mainRoute.getData().getStartTime() : timeFromEnd - travelTime;
            segments.insertElementAt(new RouteSegment(SegmentType.Travel, travelStartingTimeDepart, travelTime, origin, dest, mot, mainRoute.getData()),0);
            outputTime = travelStartingTimeDepart;
        } else {
            segments.add(new RouteSegment(SegmentType.Travel, timeFromEnd, travelTime, origin, dest, mot, mainRoute.getData()));
            // Forward case: the returned time is the arrival, which is the start plus the travel
            // duration.
            outputTime = travelTime + timeFromEnd;
        }

        return outputTime;
    }

    /**
     * Computes the idle gap between the route's scheduled end and the required arrival, then
     * prepends it. For example, with arrival at 10:00 and the route ending at 9:52, there is an
     * 8-minute wait starting at 9:52, and 9:52 is returned.
     */
    private long addWaitAtDestinationSegment(Vector<RouteSegment> segments, ResultData<RouteInfo> mainRoute,
                                                                          TSOCoordinate origin, TSOCoordinate dest, MotType mot, long arrivalTimeAtDestinaion) {
        // A missing response or a non-positive end time is replaced by the arrival time, which
        // makes the wait zero and leaves the timeline at arrival.
        long waitTime = (mainRoute==null || mainRoute.getData()==null || mainRoute.getData().getEndTime() <= 0L) ?
                arrivalTimeAtDestinaion : mainRoute.getData().getEndTime();
        waitTime = arrivalTimeAtDestinaion - waitTime;
        long waitStartTime = arrivalTimeAtDestinaion - waitTime;
        segments.insertElementAt(new RouteSegment(SegmentType.WaitTimeAtDestination, waitStartTime, waitTime, origin, dest, mot, mainRoute.getData()),0);

        return waitStartTime;
    }

    /**
     * Computes the idle gap at origin between the requested departure and the route's scheduled
     * start. For example, departing at 9:00 with the first vehicle at 9:07 gives a 7-minute
     * STATIONARY wait starting at 9:00, and 9:07 is returned.
     */
    private long addWaitBeforeLeaveOriginSegment(Vector<RouteSegment> segments, ResultData<RouteInfo> mainRoute,
                                               TSOCoordinate origin, long departureTimeFromOrigin) {
        // A missing response or a non-positive start time gives a zero wait and returns the
        // departure time unchanged.
        long waitTime = (mainRoute==null || mainRoute.getData()==null || mainRoute.getData().getStartTime() <= 0L) ?
                departureTimeFromOrigin : mainRoute.getData().getStartTime();
        waitTime = waitTime - departureTimeFromOrigin;
        long leaveOriginTime = departureTimeFromOrigin + waitTime;
        // Prepended at index 0, so in the forward public-transport ETA it stays first while later
        // segments are appended after it.
        segments.insertElementAt(new RouteSegment(SegmentType.WaitBeforeLeaveOrigin, departureTimeFromOrigin, waitTime, origin, origin, MotType.STATIONARY, mainRoute.getData()),0);

        return leaveOriginTime;
    }

    /**
     * Returns the moved timeline value as the result data, or an error. The walking route is only
     * used when both the car location and the route response exist.
     */
    ResultData<Long> addWalkToCarSegment(Vector<RouteSegment> segments, ResultData<RouteInfo> pedRoute, TSOCoordinate origin, UserStateData<TSOCoordinate> carLocInfo, long timeFromEnd, boolean before) {
        ResultData<Long> result;
        boolean valid = (carLocInfo != null && pedRoute != null);
        if (valid) {
            // A failed walk response returns its own code. A success with no data returns
            // GENERAL_NULL_ERROR. In both cases no segment is added.
            if (pedRoute.isSuccess() && pedRoute.getData() != null) {
                TSOCoordinate carPosition = carLocInfo.getData();
                m_logger.d(TAG, "pedRoute = "+pedRoute.getData().toString() + " ORIG = " + ((origin==null)? "null" : origin.toString()) + " DEST = " +
                    carPosition.toString());
                Integer travelTimeMinutes = pedRoute.getData().getTravelTimeMinutes();
                if (travelTimeMinutes != null) {
                    long travelTime = TimeUnit.MINUTES.toMillis(travelTimeMinutes);
                    // Backward case: the walk ends when the drive starts, and the walk's start is
                    // returned. Forward case: the walk's end becomes the drive's start.
                    if (before) {
                        result = new ResultData<>(ResultCode.SUCCESS, (timeFromEnd - travelTime));
                        segments.insertElementAt(new RouteSegment(SegmentType.TimeToCar, (timeFromEnd - travelTime), travelTime, origin, carPosition, MotType.WALK, pedRoute.getData()),0);
                    } else {
                        segments.add(new RouteSegment(SegmentType.TimeToCar, timeFromEnd, travelTime, origin, carPosition, MotType.WALK, pedRoute.getData()));
                        result = new ResultData<>(ResultCode.SUCCESS, (travelTime + timeFromEnd));
                    }
                } else {
                    result = new ResultData<>(ResultCode.GENERAL_NULL_ERROR, "There is no travel time although the route result is success", null);
                }
            } else {
                result = new ResultData<>(pedRoute.isSuccess() ? ResultCode.GENERAL_NULL_ERROR : pedRoute.getResultCode(), null);
            }
        } else {
            // Without a car location or walking route, a default TimeToCar segment of
            // getTimeToCar() length from origin to origin is added, and the result still succeeds.
            m_logger.d(TAG, "no pedRoute - set default");
            if (before) {
                long timeToCar = timeFromEnd - getTimeToCar();
                segments.insertElementAt(new RouteSegment(SegmentType.TimeToCar, timeToCar, getTimeToCar(), origin, origin, MotType.WALK, null),0);
                timeFromEnd = timeToCar;
            } else {
                segments.add(new RouteSegment(SegmentType.TimeToCar, timeFromEnd, getTimeToCar(), origin, origin, MotType.WALK, null));
                timeFromEnd = timeFromEnd + getTimeToCar();
            }
            result = new ResultData<>(ResultCode.SUCCESS, timeFromEnd);
        }

        return result;
    }

    /**
     * Same pattern as the destination indoor helper, but STATIONARY at origin.
     */
    long addOriginInDoorSegment(Vector<RouteSegment> segments, TSOCoordinate origin, long timeFromEnd, boolean before) {
        long outputTime;

        if (before) {
            outputTime = timeFromEnd - getOriginIndoor();
            segments.insertElementAt(new RouteSegment(SegmentType.OriginInDoor, outputTime, getOriginIndoor(), origin, origin, MotType.STATIONARY, null),0);
        } else {
            segments.add(new RouteSegment(SegmentType.OriginInDoor, timeFromEnd, getOriginIndoor(), origin, origin, MotType.STATIONARY, null));
            outputTime = timeFromEnd + getOriginIndoor();
        }

        return outputTime;
    }

    @Override
    public ResultData<EtaRouteData> getETA(TSOCoordinate origin, TSOCoordinate dest, long departureTime, MotType motType, MotType actualMotType, TransportType destinationTransportType, String additionalRouteParameters) {
        // Convenience overload: 250 radius, future predictions disabled.
        float radiusNotInUse = 250f;
        boolean includeFuturePredications = false;
        return getETA(origin, dest, departureTime, motType, actualMotType, destinationTransportType, radiusNotInUse, includeFuturePredications, additionalRouteParameters);
    }

    @Override
    public ResultData<EtaRouteData> getETA(TSOCoordinate origin, TSOCoordinate dest, long departureTime, MotType motType, MotType actualMotType, TransportType destinationTransportType, boolean includeFuturePredications, String additionalRouteParameters) {
        // Convenience overload that fills in the 250 radius.
        float radiusNotInUse = 250f;
        return getETA(origin, dest, departureTime, motType, actualMotType, destinationTransportType, radiusNotInUse, includeFuturePredications, additionalRouteParameters);
    }

    /**
     * Full ETA request. It mirrors getTTL but builds forward from departureTime, and it does not
     * check whether the result lies in the past.
     */
    @Override
    public ResultData<EtaRouteData> getETA(TSOCoordinate origin, TSOCoordinate dest, long departureTime, MotType motType,
                                           MotType actualMotType, TransportType destinationTransportType, float radius, boolean includeFuturePredications,
                                           String additionalRouteParameters) {
        ResultData<EtaRouteData> result;
        boolean isMoving = motType != null && motType.equals(MotType.CAR);
        // isTtl is false, so a departure time in the past is accepted.
        ResultCode errorCode = checkRequestValidation(false, origin, dest, departureTime, isMoving, actualMotType);
        if (errorCode == null) {
            double aerialDistance = TSOCoordinateUtils.getHaversineDistanceInMeters(origin, dest);
            RouteDataType outputRouteType = checkExtremeAerialDistanceAndIsSamePlace(false, actualMotType, aerialDistance, isMoving, origin, dest);
            if (outputRouteType == null) {
                // The same three-way dispatch as getTTL. Any mode other than CAR or
                // PUBLIC_TRANSPORT is routed as a walk.
                result = actualMotType.equals(MotType.CAR) ?
                        getCarETA(origin, dest, destinationTransportType, departureTime, isMoving, aerialDistance, radius, includeFuturePredications, additionalRouteParameters) :
                        actualMotType.equals(MotType.PUBLIC_TRANSPORT) ?
                                getPublicTransportETA(origin, dest, destinationTransportType, departureTime, aerialDistance, radius, includeFuturePredications, additionalRouteParameters) :
                                getWalkETA(origin, dest,destinationTransportType, departureTime, aerialDistance, radius, includeFuturePredications, additionalRouteParameters);
            } else {
                Vector<RouteSegment> segments = null;
                if (outputRouteType.equals(RouteDataType.AT_DESTINATION_WHILE_DRIVING)) {
                    segments = new Vector<>();
                    // The inner call runs first, appending Park at departureTime. Its returned end
                    // time then starts DestinationInDoor, giving Park, DestinationInDoor.
                    addDestinationIndoorSegment(segments, dest, addParkSegment(segments, dest, departureTime, false), false);
                }
                result = new ResultData<>(ResultCode.SUCCESS,
                        new EtaRouteData(outputRouteType, aerialDistance, segments, departureTime, actualMotType, destinationTransportType));
            }
        } else {
            result = new ResultData<>(errorCode, null);
        }

        return result;
    }

    /**
     * Convenience overload that supplies the 250 radius and disables future predictions.
     */
    ResultData<EtaRouteData> getWalkETA(TSOCoordinate origin, TSOCoordinate dest, TransportType destinationTransportType, long departureTime,
                                        double aerialDistance, String additionalRouteParameters) {
        float radiusNotInUse = 250f;
        boolean includeFuturePredications = false;
        return getWalkETA(origin, dest, destinationTransportType, departureTime, aerialDistance, radiusNotInUse, includeFuturePredications, additionalRouteParameters);
    }

    /**
     * Walk ETA. Segments are appended in travel order, OriginInDoor, Travel, DestinationInDoor,
     * starting from departureTime.
     */
    ResultData<EtaRouteData> getWalkETA(TSOCoordinate origin, TSOCoordinate dest, TransportType destinationTransportType, long departureTime,
                                        double aerialDistance, float radius, boolean includeFuturePredications, String additionalRouteParameters) {
        ResultData<EtaRouteData> result;
        Vector<RouteSegment> segments = new Vector<>();
        long timeFromBegin = departureTime;
        String depTimeStr = m_timeUtil_ISO8601.millisAsISO(timeFromBegin);
        ResultData<RouteInfo> mainRoute = m_basicRouteProvider.getETA(origin, dest, depTimeStr, MotType.WALK, false, radius, (float) AT_DESTINATION_DISTANCE, RouteProviderInnerImpl.TIME_CACHE_THRESHOLD_MILLIS, includeFuturePredications, additionalRouteParameters);
        if (mainRoute != null && mainRoute.isSuccess() && mainRoute.getData() != null && mainRoute.getData().getTravelTimeMinutes() != null) {
            m_logger.d(TAG, "main route arrival time: " + depTimeStr + " route: " + mainRoute.getData().toString());
            // The travel segment below starts at departureTime itself rather than at this call's
            // returned end. With ORIGIN_INDOOR at 0 the two are equal.
            addOriginInDoorSegment(segments, origin, departureTime, false);
            timeFromBegin = addMainTravelSegment(segments, mainRoute, origin, dest, MotType.WALK, departureTime, false);
            addDestinationIndoorSegment(segments, dest, timeFromBegin, false);

            // Same 5-minute walk classification as the TTL path.
            RouteDataType outputRouteType = mainRoute.getData().getTravelTimeMinutes() < NEAR_LOCATION_TIME_MINUTES_WALK ?
                    RouteDataType.NEAR_DESTINATION :RouteDataType.WALK;
            m_logger.d(TAG, "getWalkETA mainRoute = " + mainRoute.getData().toString() + " ORIG = " + ((origin==null)? "null" : origin.toString()) + " DEST = " +
                dest.toString() + " routeDataType = " + outputRouteType.name());
            EtaRouteData tD = new EtaRouteData(outputRouteType, aerialDistance, segments, departureTime, MotType.WALK, destinationTransportType);
            result = new ResultData<>(ResultCode.SUCCESS, "", tD);
        } else {
            // Same error mapping as the other walk and car helpers.
            ResultCode errorCode = (mainRoute == null) ? ResultCode.GENERAL_SERVER_ERROR : mainRoute.getResultCode();
            String errorMessage = (mainRoute == null) ? "" : mainRoute.getMessage();
            m_logger.d(TAG, "getCarTTl mainRoute got no result errorCode:" + errorCode.name() + " errorMsg: " + errorMessage);
            result = new ResultData<>(errorCode, errorMessage, null);
        }
        return result;
    }

    /**
     * Convenience overload that supplies the 250 radius and disables future predictions.
     */
    ResultData<EtaRouteData> getCarETA(TSOCoordinate origin, TSOCoordinate dest, TransportType destinationTransportType, long departureTime, boolean isDriving,
                                       double aerialDistance, String additionalRouteParameters) {
        float radiusNotInUse = 250f;
        boolean includeFuturePredications = false;
        return getCarETA(origin, dest, destinationTransportType, departureTime, isDriving, aerialDistance, radiusNotInUse, includeFuturePredications, additionalRouteParameters);
    }

    /**
     * Car ETA. For a user not yet driving, it walks from origin indoor to the car first, then
     * drives from the car, or from origin when no car location is known, then parks and goes
     * indoors.
     */
    ResultData<EtaRouteData> getCarETA(TSOCoordinate origin, TSOCoordinate dest, TransportType destinationTransportType, long departureTime, boolean isDriving,
                                       double aerialDistance, float radius, boolean includeFuturePredications, String additionalRouteParameters) {

        ResultData<EtaRouteData> result;
        Vector<RouteSegment> segments = new Vector<>();
        UserStateData<TSOCoordinate> carLocInfo = m_userState.currentState().getCarLocation();
        boolean useCarLocation = (carLocInfo != null);
        TSOCoordinate position = useCarLocation ? carLocInfo.getData() : origin;
        long timeFromBegin = departureTime;
        if (!isDriving) {
            // Origin indoor is appended first, so the walk to the car leaves when that segment
            // ends.
            timeFromBegin = addOriginInDoorSegment(segments, origin, timeFromBegin, false);
            ResultData<RouteInfo> pedRoute = null;
            if (useCarLocation) {
                String depTimeStr = m_timeUtil_ISO8601.millisAsISO(timeFromBegin);
                // Walking leg from origin to the known car location, departing after origin
                // indoor.
                pedRoute = m_basicRouteProvider.getETA(origin, position, depTimeStr, MotType.WALK, false, radius, (float) AT_DESTINATION_DISTANCE, RouteProviderInnerImpl.TIME_CACHE_THRESHOLD_MILLIS, additionalRouteParameters);
                m_logger.d(TAG, "ped route arrival time: " + depTimeStr + ((pedRoute == null) ? "" : (pedRoute.getData()==null?(" pedRoute.getResultCode(): "+pedRoute.getResultCode().name()+" pedRoute.getMessage(): "+pedRoute.getMessage()):(" route: " + pedRoute.getData().toString()))));
            }
            ResultData<Long> pedResult = addWalkToCarSegment(segments, pedRoute, origin, carLocInfo, timeFromBegin, false);
            if (!pedResult.isSuccess()) {
                // A failed walking leg fails the whole ETA before the drive is ever requested.
                return new ResultData<>(pedResult.getResultCode(), pedResult.getMessage(), null);
            }
            timeFromBegin = pedResult.getData();
        }

        String depTimeStr = m_timeUtil_ISO8601.millisAsISO(timeFromBegin);
        // The drive departs when the walk reaches the car. For example, departing at 9:00 with a
        // 4-minute walk sets the drive's departure to 9:04.
        ResultData<RouteInfo> mainRoute = m_basicRouteProvider.getETA(position, dest, depTimeStr, MotType.CAR, false, includeFuturePredications, additionalRouteParameters);
        if (mainRoute != null && mainRoute.isSuccess() && mainRoute.getData() != null && mainRoute.getData().getTravelTimeMinutes() != null) {
            m_logger.d(TAG, "main route arrival time: " + depTimeStr + " route: " + mainRoute.getData().toString());

            // A 20-minute drive from 9:04 ends at 9:24. Park and DestinationInDoor follow from
            // there, at 9:24 with zero durations.
            timeFromBegin = addMainTravelSegment(segments, mainRoute, position, dest, MotType.CAR, timeFromBegin, false);
            timeFromBegin = addParkSegment(segments, dest, timeFromBegin, false);
            addDestinationIndoorSegment(segments, dest, timeFromBegin, false);

            RouteDataType outputRouteType;
            // Classified on drive minutes only, as in the car TTL.
            if (mainRoute.getData().getTravelTimeMinutes() < NEAR_LOCATION_TIME_MINUTES_CAR) {
                outputRouteType = isDriving ?
                        RouteDataType.DESTINATION_CLOSE_BY_WHILE_DRIVING :
                        RouteDataType.DESTINATION_CLOSE_BY;
            } else {
                outputRouteType = isDriving ?
                        RouteDataType.DRIVE_WHILE_DRIVING :
                        RouteDataType.DRIVE;
            }

            m_logger.d(TAG, "ETA mainRoute = " + mainRoute.getData().toString() + " ORIG = " + ((position==null)? "null" : position.toString()) + " DEST = " +
                dest.toString() + " routeDataType = " + outputRouteType.name());
            EtaRouteData tD = new EtaRouteData(outputRouteType, aerialDistance, segments, departureTime, MotType.CAR, destinationTransportType);
            result = new ResultData<>(ResultCode.SUCCESS, "", tD);
        } else {
            ResultCode errorCode = (mainRoute == null) ? ResultCode.GENERAL_SERVER_ERROR : mainRoute.getResultCode();
            String errorMessage = (mainRoute == null) ? "" : mainRoute.getMessage();
            m_logger.d(TAG, "getCarTTl mainRoute got no result errorCode:" + errorCode.name() + " errorMsg: " + errorMessage);
            result = new ResultData<>(errorCode, errorMessage, null);
        }

        return result;
    }

    /**
     * Public-transport ETA. Unlike its TTL counterpart, it does not require route legs to be
     * present.
     */
    ResultData<EtaRouteData> getPublicTransportETA(TSOCoordinate origin, TSOCoordinate dest,
                                                   TransportType destinationTransportType, long departureTime, double aerialDistance,
                                                   float radius, boolean includeFuturePredications, String additionalRouteParameters) {
        ResultData<EtaRouteData> result;
        Vector<RouteSegment> segments = new Vector<>();
        long timeFromBegin = departureTime;
        String depTimeStr = m_timeUtil_ISO8601.millisAsISO(timeFromBegin);
        ResultData<RouteInfo> mainRoute = m_basicRouteProvider.getETA(origin, dest, depTimeStr, MotType.PUBLIC_TRANSPORT, false, radius, (float) AT_DESTINATION_DISTANCE, RouteProviderInnerImpl.TIME_CACHE_THRESHOLD_MILLIS, includeFuturePredications, additionalRouteParameters);
        if (mainRoute != null && mainRoute.isSuccess() && mainRoute.getData() != null && mainRoute.getData().getTravelTimeMinutes() != null) {
            m_logger.d(TAG, "main route arrival time: " + depTimeStr + " route: " + mainRoute.getData().toString());
            // Prepends the wait until the route's scheduled start and returns that start, so the
            // later segments begin when the vehicle leaves.
            timeFromBegin = addWaitBeforeLeaveOriginSegment(segments, mainRoute, origin, departureTime);
            // Origin indoor is appended at the scheduled start. Its returned value is not used,
            // and travel also starts at that same time.
            addOriginInDoorSegment(segments, origin, timeFromBegin, false);
            timeFromBegin = addMainTravelSegment(segments, mainRoute, origin, dest, MotType.PUBLIC_TRANSPORT, timeFromBegin, false);
            addDestinationIndoorSegment(segments, dest, timeFromBegin, false);

            // Same 3-minute NEAR_DESTINATION and DRIVE split as the public-transport TTL.
            RouteDataType outputRouteType = mainRoute.getData().getTravelTimeMinutes() < NEAR_LOCATION_TIME_MINUTES_CAR ?
                    RouteDataType.NEAR_DESTINATION :RouteDataType.DRIVE;
            m_logger.d(TAG, "getPublicTransportETA mainRoute = " + mainRoute.getData().toString() + " ORIG = " + ((origin==null)? "null" : origin.toString()) + " DEST = " +
                dest.toString() + " routeDataType = " + outputRouteType.name());
            EtaRouteData tD = new EtaRouteData(outputRouteType, aerialDistance, segments, departureTime, MotType.PUBLIC_TRANSPORT, destinationTransportType);
            result = new ResultData<>(ResultCode.SUCCESS, "", tD);
        } else {
            // True only when the response succeeded but lacked data or travel minutes. That case
            // becomes GENERAL_SERVER_ERROR, and a failed response keeps its own code.
            boolean error = mainRoute != null && !(!mainRoute.isSuccess() || mainRoute.getData() != null && mainRoute.getData().getTravelTimeMinutes() != null);
            ResultCode errorCode = (mainRoute == null || error) ? ResultCode.GENERAL_SERVER_ERROR : mainRoute.getResultCode();
            String errorMessage = (mainRoute == null) ? "" : mainRoute.getMessage();
            m_logger.d(TAG, "getPublicTransportETA mainRoute got no result errorCode:" + errorCode.name() + " errorMsg: " + errorMessage);
            result = new ResultData<>(errorCode, errorMessage, null);
        }

        return result;
    }

    /**
     * The segment helpers read durations through these public getters rather than the constants,
     * so a subclass can replace them.
     */
    public long getOriginIndoor() {
        return ORIGIN_INDOOR;
    }

    public long getTimeToCar() {
        return TIME_TO_CAR;
    }

    public long getParkTime() {
        return PARK_TIME;
    }

    public long getDestinationIndoor() {
        return DESTINATION_INDOOR;
    }

    /**
     * Checks the response, then its data, then the travel minutes, then the legs, and returns a
     * fixed message for the first one missing. Only a complete response returns the server's own
     * message.
     */
    public String getErrorMsg(ResultData<RouteInfo> mainRoute) {
        return mainRoute != null ? (mainRoute.getData() != null ? (mainRoute.getData().getTravelTimeMinutes() != null ?
                (mainRoute.getData().getLegs() != null ? mainRoute.getMessage() : "Public transport legs were null") :
                "Route travel time in minutes was null") : "Route data was null") : "Response from server was null";
    }
}
