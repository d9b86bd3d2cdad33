package com.intel.wearable.platform.timeiq.internalApi.route;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.TransportType;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.route.EtaRouteData;
import com.intel.wearable.platform.timeiq.api.route.TtlRouteData;

/**
 * Routing that may cross several modes of travel. ETA results come as EtaRouteData (arrival time)
 * and TTL results as TtlRouteData (duration). Each comes in three overloads: full, shortest, and a
 * freshness-only variant.
 */
public interface ISegmentedRouteProvider {

    /**
     * ETA up to the destination vicinity given from point of origin crossing several motTypes.
     *
     * @param origin                   the point of origin
     * @param dest                     the destination we want to get to
     * @param queryTime                according to what time to make the query ?
     * @param primaryMotType           the primary mean-of-travel
     * @param secondaryMotType         fallback mean of travel, only if the primary will fail, may be null
     * @param transportType            -     WALKING, DRIVING , TRANSIT
     * @param destinationArea          the distance from where we consider as arrived at destination
     * @param checkCurrentTraffic      TRUE if we should take under consideration also the current traffic
     * @param callerId                 changes for a given info query
     * @return arrival time at destination wrapped in EtaRouteData
     */
    ResultData<EtaRouteData> getETA(TSOCoordinate origin, TSOCoordinate dest, long queryTime, MotType primaryMotType, MotType secondaryMotType,
                                    TransportType transportType, float destinationArea, boolean checkCurrentTraffic, String callerId);

    /**
     * Shortest form: no destination area, traffic flag or freshness flag; the implementation
     * chooses what applies in their place.
     */
    ResultData<EtaRouteData> getETA(TSOCoordinate origin, TSOCoordinate dest, long queryTime, MotType primaryMotType, MotType secondaryMotType,
                                    TransportType transportType, String callerId);

    /**
     * bFreshOnly takes the place of destinationArea and checkCurrentTraffic. No overload combines
     * a freshness flag with an explicit destination area.
     */
    ResultData<EtaRouteData> getETA(TSOCoordinate origin, TSOCoordinate dest, long queryTime, MotType primaryMotType, MotType secondaryMotType,
                                    TransportType transportType, boolean bFreshOnly, String callerId);



    /**
     * TTD will compute the estimated-time-to-arrival (actually a time duration period) from the origin to the closest point relative to the destination given a specific MOT.
     * @param origin the point of origin
     * @param dest the destination we want to get to
     * @param queryTime according to what time to make the query ?
     * @param primaryMotType teh primary mean-of-travel
     * @param secondaryMotType fallback mean of travel, only if the primary will fail, may be null
     * @param transportType -     WALKING, DRIVING , TRANSIT
     * @param destinationArea the distance from where we consider as arrived at destination
     * @param checkCurrentTraffic TRUE if we should take under consideration also the current traffic
     * @param callerId changes for a given "trip"
     * @return interval to arrive at destination wrapped in TtlRouteData
     */
    ResultData<TtlRouteData> getTTL(TSOCoordinate origin, TSOCoordinate dest, long queryTime, MotType primaryMotType, MotType secondaryMotType,
                                    TransportType transportType, float destinationArea, boolean checkCurrentTraffic, String callerId);

    /**
     * Shortest TTL form, mirroring the shortest getETA.
     */
    ResultData<TtlRouteData> getTTL(TSOCoordinate origin, TSOCoordinate dest, long queryTime, MotType primaryMotType, MotType secondaryMotType,
                                    TransportType transportType, String callerId);

    /**
     * As with getETA, bFreshOnly cannot be combined with an explicit destination area or traffic
     * flag.
     */
    ResultData<TtlRouteData> getTTL(TSOCoordinate origin, TSOCoordinate dest, long queryTime, MotType primaryMotType, MotType secondaryMotType,
                                    TransportType transportType, boolean bFreshOnly, String callerId);

}
