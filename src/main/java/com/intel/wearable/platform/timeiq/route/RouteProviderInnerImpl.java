package com.intel.wearable.platform.timeiq.route;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.TransportType;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.route.EtaRouteData;
import com.intel.wearable.platform.timeiq.api.route.TtlRouteData;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.internalApi.route.IBasicRouteProvider;
import com.intel.wearable.platform.timeiq.internalApi.route.IMotRecommender;
import com.intel.wearable.platform.timeiq.internalApi.route.IRouteProviderInner;
import com.intel.wearable.platform.timeiq.internalApi.route.ISegmentedRouteProvider;
import com.intel.wearable.platform.timeiq.internalApi.route.MotRecommenderData;
import com.intel.wearable.platform.timeiq.routeprovider.routing.RouteInfo;

import java.util.concurrent.TimeUnit;

/**
 * Thin facade over three collaborators. RouteInfo-level calls go to IBasicRouteProvider,
 * TtlRouteData and EtaRouteData calls go to ISegmentedRouteProvider, and MOT recommendation goes
 * to IMotRecommender. Nothing is validated or changed here, and every argument, including nulls,
 * is passed on as given.
 */
public class RouteProviderInnerImpl implements IRouteProviderInner {

    public static final long LOW_LOCATION_ACCURACY = 1000;
    public static final long USER_LOCATION_ACCURACY = 250;
    public static final long USER_LOCATION_MAX_AGE = TimeUnit.MINUTES.toMillis(5);
    public static final long HIGH_LOCATION_MAX_AGE = TimeUnit.DAYS.toMillis(3);
    
    private final IBasicRouteProvider m_basicRouteProvider;
    private final ISegmentedRouteProvider m_segmentedRouteProvider;
    private final IMotRecommender m_motRecommender;

    public RouteProviderInnerImpl() {
        this(ClassFactory.getInstance());
    }

    /**
     * Collaborators are resolved once, at construction, and held in final fields. Later rebinding
     * in the factory does not reach this instance.
     */
    public RouteProviderInnerImpl(ClassFactory factory) {
        this(factory.resolve(IBasicRouteProvider.class)
            ,factory.resolve(ISegmentedRouteProvider.class)
            ,factory.resolve(IMotRecommender.class));
    }

    public RouteProviderInnerImpl(IBasicRouteProvider basicRouteProvider,
                                  ISegmentedRouteProvider segmentedRouteProvider,
                                  IMotRecommender motRecommender) {
        m_basicRouteProvider = basicRouteProvider;
        m_segmentedRouteProvider = segmentedRouteProvider;
        m_motRecommender = motRecommender;
    }

    /**
     * Get TTL (Time to Leave) for the given 2 points and time
     *
     * @param origin      - start point
     * @param dest        - end point
     * @param providerId  - provider id
     * @param userMot     - user mot
     * @param useTraffic  - should traffic resources be considered in estimation
     * @param originAccuracy
     * @param destinationAccuracy
     * @param useCache    - use cache or not
     * @param sourceFile  - name of the calling source file
     * @return the route result
     */
    @Override
    public ResultData<RouteInfo> getTTL(TSOCoordinate origin,
                                      TSOCoordinate dest,
                                      String providerId,
                                      MotType userMot,
                                      Boolean useTraffic,
                                      float originAccuracy,
                                      float destinationAccuracy,
                                      long arrivalTime,
                                      boolean useCache,
                                      String sourceFile) {
        // Passes the explicit useCache flag. The overloads without it leave caching to the basic
        // provider.
        return m_basicRouteProvider.getTTL(origin, dest, providerId, userMot, useTraffic,
                originAccuracy, destinationAccuracy,
                arrivalTime, useCache, sourceFile);

    }



    /**
     * Get ETA (Estimated Time of Arrival) for the given 2 points and time
     *
     * @param origin      - start point
     * @param dest        - end point
     * @param providerId  - provider id
     * @param userMot     - user mot
     * @param useTraffic  - should traffic resources be considered in estimation
     * @param originAccuracy
     * @param destinationAccuracy
     * @param useCache    - use cache or not
     * @param sourceFile  - name of the calling source file
     * @return the route result
     */
    @Override
    public ResultData<RouteInfo> getETA(TSOCoordinate origin,
                                      TSOCoordinate dest,
                                      String providerId,
                                      MotType userMot,
                                      Boolean useTraffic,
                                      float originAccuracy,
                                      float destinationAccuracy,
                                      long arrivalTime,
                                      boolean useCache,
                                      String sourceFile) {
        return m_basicRouteProvider.getETA(origin, dest, providerId, userMot, useTraffic,
                originAccuracy, destinationAccuracy,
                arrivalTime,
                useCache, sourceFile);
    }

    /**
     * Get TTL (Time to Leave) for the given 2 points and time
     *
     * @param origin      - start point
     * @param dest        - end point
     * @param providerId  - provider id
     * @param userMot     - user mot
     * @param useTraffic  - should traffic resources be considered in estimation
     * @param originAccuracy
     * @param destinationAccuracy
     * @param sourceFile  - name of the calling source file
     * @return the route result
     */
    @Override
    public ResultData<RouteInfo> getTTL(TSOCoordinate origin,
                                      TSOCoordinate dest,
                                      String providerId,
                                      MotType userMot,
                                      Boolean useTraffic,
                                      float originAccuracy,
                                      float destinationAccuracy,
                                      long arrivalTime,
                                      String sourceFile) {

        // No useCache argument is passed, so cache use is decided by the basic provider for this
        // overload.
        return m_basicRouteProvider.getTTL(origin, dest, providerId, userMot, useTraffic,
                originAccuracy, destinationAccuracy,
                arrivalTime, sourceFile);
    }


    /**
     * Get ETA (Estimated Time of Arrival) for the given 2 points and time
     *
     * @param origin      - start point
     * @param dest        - end point
     * @param providerId  - provider id
     * @param userMot     - user mot
     * @param useTraffic  - should traffic resources be considered in estimation
     * @param originAccuracy
     * @param destinationAccuracy
     * @param sourceFile  - name of the calling source file
     * @return the route result
     */
    @Override
    public ResultData<RouteInfo> getETA(TSOCoordinate origin,
                                      TSOCoordinate dest,
                                      String providerId,
                                      MotType userMot,
                                      Boolean useTraffic,
                                      float originAccuracy,
                                      float destinationAccuracy,
                                      long arrivalTime,
                                      String sourceFile) {

        return m_basicRouteProvider.getETA(origin, dest, providerId, userMot, useTraffic,
                originAccuracy, destinationAccuracy,
                arrivalTime, sourceFile);
    }

    /**
     * Get TTL (Time to Leave) for the given 2 points and time
     *
     * @param origin      - start point
     * @param dest        - end point
     * @param providerId  - provider id
     * @param userMot     - user mot
     * @param useTraffic  - should traffic resources be considered in estimation
     * @param sourceFile  - name of the calling source file
     * @return the route result
     */
    @Override
    public ResultData<RouteInfo> getTTL(TSOCoordinate origin,
                                      TSOCoordinate dest,
                                      String providerId,
                                      MotType userMot,
                                      Boolean useTraffic,
                                      String sourceFile) {

        // Neither accuracies nor an arrival time are passed, so the basic provider decides them.
        return m_basicRouteProvider.getTTL(origin, dest, providerId, userMot, useTraffic, sourceFile);
    }

    /**
     * Get ETA (Estimated Time of Arrival) for the given 2 points and time
     *
     * @param origin      - start point
     * @param dest        - end point
     * @param providerId  - provider id
     * @param userMot     - user mot
     * @param useTraffic  - should traffic resources be considered in estimation
     * @param sourceFile  - name of the calling source file
     * @return the route result
     */
    @Override
    public ResultData<RouteInfo> getETA(TSOCoordinate origin,
                                      TSOCoordinate dest,
                                      String providerId,
                                      MotType userMot,
                                      Boolean useTraffic,
                                      String sourceFile) {

        // Neither accuracies nor a time are passed, so the basic provider decides them.
        return m_basicRouteProvider.getETA(origin, dest, providerId, userMot, useTraffic, sourceFile);
    }

    /**
     * Get ETA (Estimated Time of Arrival) for the given 2 points and time
     *
     * @param origin      - start point
     * @param dest        - end point
     * @param providerId  - provider id
     * @param userMot     - user mot
     * @param useTraffic  - should traffic resources be considered in estimation
     * @param useCache    - use cache or not
     * @param sourceFile  - name of the calling source file
     * @return the route result
     */
    @Override
    public ResultData<RouteInfo> getETA(TSOCoordinate origin,
                                      TSOCoordinate dest,
                                      String providerId,
                                      MotType userMot,
                                      Boolean useTraffic,
                                      boolean useCache,
                                      String sourceFile) {

        // Carries a cache flag but no accuracies or time.
        return m_basicRouteProvider.getETA(origin, dest, providerId, userMot, useTraffic, useCache, sourceFile);

    }


    /**
     * Get TTL (Time to Leave) for the given 2 points and time
     *
     * @param origin        - start point
     * @param dest          - end point
     * @param arrivalTime   - arrival time of route
     * @param userMot       - user mot
     * @param routeMot      - MOT of route
     * @param transportType - transport type
     * @param sourceFile    - name of the calling source file
     * @return the TTL route result
     */
    @Override
    public ResultData<TtlRouteData> getTTL(TSOCoordinate origin,
                                           TSOCoordinate dest,
                                           long arrivalTime,
                                           MotType userMot,
                                           MotType routeMot,
                                           TransportType transportType,
                                           String sourceFile) {

        // RouteProvider passes the recommender's MOT as routeMot and the user's current MOT as
        // userMot. The two are forwarded separately.
        return m_segmentedRouteProvider.getTTL(origin, dest,
                arrivalTime, userMot, routeMot, transportType,
                sourceFile);

    }

    /**
     * Get TTL (Time to Leave) for the given 2 points and time
     *
     * @param origin         - start point
     * @param dest           - end point
     * @param arrivalTime    - arrival time of route
     * @param userMot        - user mot
     * @param routeMot       - MOT of route
     * @param transportType  - transport type
     * @param useCache       - use cache or not
     * @param sourceFile     - name of the calling source file
     * @return the TTL route result
     */
    @Override
    public ResultData<TtlRouteData> getTTL(TSOCoordinate origin,
                                           TSOCoordinate dest,
                                           long arrivalTime,
                                           MotType userMot,
                                           MotType routeMot,
                                           TransportType transportType,
                                           boolean useCache,
                                           String sourceFile) {

        return m_segmentedRouteProvider.getTTL(origin, dest, arrivalTime, userMot, routeMot, transportType, useCache, sourceFile);

    }

    /**
     * Get TTL (Time to Leave) for the given 2 points and time
     *
     * @param origin         - start point
     * @param dest           - end point
     * @param arrivalTime    - arrival time of route
     * @param userMot       - user mot
     * @param routeMot       - MOT of route
     * @param transportType  - transport type
     * @param accuracy
     * @param useCache       - use cache or not
     * @param sourceFile     - name of the calling source file
     * @return the TTL route result
     */
    @Override
    public ResultData<TtlRouteData> getTTL(TSOCoordinate origin,
                                           TSOCoordinate dest,
                                           long arrivalTime,
                                           MotType userMot,
                                           MotType routeMot,
                                           TransportType transportType,
                                           float accuracy,
                                           boolean useCache,
                                           String sourceFile) {

        // accuracy is forwarded unchanged, with no range check here.
        return m_segmentedRouteProvider.getTTL(origin, dest, arrivalTime, userMot, routeMot, transportType, accuracy, useCache, sourceFile);

    }


    /**
     * Get ETA (Estimated Time of Arrival) for the given 2 points and time
     *
     * @param origin        - start point
     * @param dest          - end point
     * @param time        - time of route
     * @param userMot       - user mot
     * @param routeMot      - MOT of route
     * @param transportType - transport type
     * @param sourceFile    - name of the calling source file
     * @return the ETA route result
     */
    @Override
    public ResultData<EtaRouteData> getETA(TSOCoordinate origin,
                                           TSOCoordinate dest,
                                           long time,
                                           MotType userMot,
                                           MotType routeMot,
                                           TransportType transportType,
                                           String sourceFile) {
        // When called from RouteProvider, time is the estimated start time.
        return m_segmentedRouteProvider.getETA(origin, dest, time, userMot, routeMot, transportType, sourceFile);
    }

    /**
     * Get ETA (Estimated Time of Arrival) for the given 2 points and time
     *
     * @param origin        - start point
     * @param dest          - end point
     * @param arrivalTime   - time of route
     * @param userMot       - user mot
     * @param routeMot      - MOT of route
     * @param transportType - transport type
     * @param useCache       - use cache or not
     * @param sourceFile    - name of the calling source file
     * @return the ETA route result
     */
    @Override
    public ResultData<EtaRouteData> getETA(TSOCoordinate origin,
                                           TSOCoordinate dest,
                                           long arrivalTime,
                                           MotType userMot,
                                           MotType routeMot,
                                           TransportType transportType,
                                           boolean useCache,
                                           String sourceFile) {
        return m_segmentedRouteProvider.getETA(origin, dest, arrivalTime, userMot, routeMot, transportType, useCache, sourceFile);
    }

    /**
     * Get ETA (Estimated Time of Arrival) for the given 2 points and time
     *
     * @param origin        - start point
     * @param dest          - end point
     * @param arrivalTime   - time of route
     * @param userMot       - user mot
     * @param routeMot      - MOT of route
     * @param transportType - transport type
     * @param accuracy
     * @param useCache       - use cache or not
     * @param sourceFile    - name of the calling source file
     * @return ResultData
     */
    @Override
    public ResultData<EtaRouteData> getETA(TSOCoordinate origin,
                                           TSOCoordinate dest,
                                           long arrivalTime,
                                           MotType userMot,
                                           MotType routeMot,
                                           TransportType transportType,
                                           float accuracy,
                                           boolean useCache,
                                           String sourceFile) {

        return m_segmentedRouteProvider.getETA(origin, dest, arrivalTime, userMot, routeMot, transportType, accuracy, useCache, sourceFile);
    }


    /**
     * The recommender does the input validation, and this delegate adds none.
     */
    @Override
    public ResultData<MotRecommenderData> getMotRecommendationForTTL(TSOCoordinate origin,
                                                                     TSOCoordinate destination,
                                                                     long time,
                                                                     TransportType transportType,
                                                                     MotType userMot) {
        return m_motRecommender.getMotRecommendationForTTL(origin, destination, time, transportType, userMot);
    }

    @Override
    public ResultData<MotRecommenderData> getMotRecommendationForETA(TSOCoordinate origin,
                                                                     TSOCoordinate destination,
                                                                     long estimatedStartTime,
                                                                     TransportType transportType,
                                                                     MotType userMot) {
        return m_motRecommender.getMotRecommendationForETA(origin, destination, estimatedStartTime, transportType, userMot);
    }

    /**
     * Aerial-distance check only. The limit is set in the recommender.
     */
    @Override
    public ResultData<Boolean> isInWalkingDistance(TSOCoordinate origin,
                                                   TSOCoordinate destination) {
        return m_motRecommender.isInWalkingDistance(origin, destination);
    }

}
