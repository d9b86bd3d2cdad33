package com.intel.wearable.platform.timeiq.internalApi.route;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.TransportType;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;

/**
 * Suggests a mode of travel for a trip, with a reason. The ETA form takes an estimated time and
 * the TTL form a ttd value, both as long. Every answer, including the walking-distance check,
 * comes in ResultData, so the result must be checked before its data is read.
 */
public interface IMotRecommender {

    /**
     * an api to get recommendation for current MOT and recommended alternative if needed
     *
     * @param origin        -     source location
     * @param destination   -     destination
     * @param estimatedTime -     estimated time
     * @param transportType -     WALKING, DRIVING , TRANSIT
     * @param currentMot    -     current MOT used
     * @return- recommended Mot and the reason for that
     */
    ResultData<MotRecommenderData> getMotRecommendationForETA(TSOCoordinate origin,
                                                              TSOCoordinate destination,
                                                              long estimatedTime, TransportType transportType, MotType currentMot);

    /**
     * an api to get recommendation for current MOT and recommended alternative if needed
     *
     * @param origin        -     source location
     * @param destination   -     destination
     * @param ttd -     estimated time
     * @param transportType -     WALKING, DRIVING , TRANSIT
     * @param currentMot    -     current MOT used
     * @return- recommended Mot and the reason for that
     */
    ResultData<MotRecommenderData> getMotRecommendationForTTL(TSOCoordinate origin,
                                                          TSOCoordinate destination,
                                                          long ttd, TransportType transportType, MotType currentMot);

    /**
     * returns true if destination is in walking distance threshold
     */
    ResultData<Boolean> isInWalkingDistance(TSOCoordinate origin, TSOCoordinate destination);


}
