package com.intel.wearable.platform.timeiq.internalApi.route;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.routeprovider.routing.RouteInfo;

import java.util.concurrent.TimeUnit;

public interface IBasicRouteProvider {
    /**
     * Cache matching bounds in meters. The destination bound (50) is five times tighter than the
     * origin bound (250), so a cached route may start further from the requested origin than it
     * may end from the requested destination.
     */
    float ORIGIN_CACHE_RADIUS_THRESHOLD_METERS = 250.0F;
    float DESTINATION_CACHE_RADIUS_THRESHOLD_METERS = 50.0F;
    /**
     * Half-width of the cache time window: 1 minute = 60000 ms, so a request stamped t accepts
     * cached routes stamped from t - 60000 to t + 60000.
     */
    long TIME_CACHE_THRESHOLD_MILLIS = TimeUnit.MINUTES.toMillis(1L);


    /***
     * ETA will compute the estimated-time-of-arrival (actually time period) from the origin to the destination given a specific MOT.
     * @param origin the point of origin
     * @param dest the destination we want to get to
     * @param callerId the id of the caller
     * @param mot the mean-of-travel
     * @param isTrafficEnabled is traffic considered ?
     * @param originRadiusInMeters radius around the origin to be considered as origin
     * @param destinationRadiusInMeters radius around the destination to be considered as destination
     * @param timeStampMillis to use routes from cache with timestamps within the range [timeStampMillis - cache_threshold_millis, timeStampMillis + cache_threshold_millis]
     * @param skipCache skipping the cache
     * @return the route info
     */
    ResultData<RouteInfo> getETA(TSOCoordinate origin, TSOCoordinate dest, String callerId, MotType mot, Boolean isTrafficEnabled,
                                 float originRadiusInMeters, float destinationRadiusInMeters, long timeStampMillis, boolean skipCache, String apiKey);

    /**
     * Same as the full form, but without the skipCache flag.
     */
    ResultData<RouteInfo> getETA(TSOCoordinate origin, TSOCoordinate dest, String callerId, MotType mot, Boolean isTrafficEnabled,
                                 float originRadiusInMeters, float destinationRadiusInMeters, long timeStampMillis, String apiKey);

    /**
     * Drops the radii and the timestamp but keeps skipCache.
     */
    ResultData<RouteInfo> getETA(TSOCoordinate origin, TSOCoordinate dest, String callerId, MotType mot, Boolean isTrafficEnabled, boolean skipCache, String apiKey);

    /**
     * Shortest form: only the endpoints, caller, mode of travel, traffic flag and key.
     */
    ResultData<RouteInfo> getETA(TSOCoordinate origin, TSOCoordinate dest, String callerId, MotType mot, Boolean isTrafficEnabled, String apiKey);


    /**
     * TTL counterpart of getETA with the same cache parameters. Unlike getETA, TTL has no overload
     * that takes skipCache without radii and timestamp.
     */
    ResultData<RouteInfo> getTTL(TSOCoordinate origin, TSOCoordinate dest, String callerId, MotType mot, Boolean isTrafficEnabled,
                                 float originRadiusInMeters, float destinationRadiusInMeters, long timeStampMillis, boolean skipCache, String apiKey);

    ResultData<RouteInfo> getTTL(TSOCoordinate origin, TSOCoordinate dest, String callerId, MotType mot, Boolean isTrafficEnabled,
                                 float originRadiusInMeters, float destinationRadiusInMeters, long timeStampMillis, String apiKey);

    ResultData<RouteInfo> getTTL(TSOCoordinate origin, TSOCoordinate dest, String callerId, MotType mot, Boolean isTrafficEnabled, String apiKey);


}
