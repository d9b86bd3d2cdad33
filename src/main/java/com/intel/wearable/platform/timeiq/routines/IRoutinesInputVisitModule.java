package com.intel.wearable.platform.timeiq.routines;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.routines.protocol.RoutinesInputVisitsResponse;

/**
 * Supplies routine visits used as input; both overloads wrap them in ResultData. In the second
 * overload, remainingTime comes before numVisits in the argument list, which differs from the
 * order its parameter docs list them.
 */
public interface IRoutinesInputVisitModule {
    /**
     *
     * @param routineId routine id (if null than select first valid routine that isn't disabled if no valid routine visits then empty visits list will be send back)
     * @param  placeId in case of routineId = null validate that routine contains given place id ,
     *                 in case of null place id choose the first available
     * @return ResultData<RoutinesInputVisitsResponse> data result visits
     */
    ResultData<RoutinesInputVisitsResponse> getRoutinesInputVisits(String routineId, PlaceID placeId);


    /**
     * @param routineId routine id (if null than select first valid routine that isn't disabled if no valid routine visits then empty visits list will be send back)
     * @param  placeId in case of routineId = null validate that routine contains given place id , in case of null place id choose the first available
     * @param  numVisits number of visits
     * @param  remainingTime remaining time from input
     * @param  nextPlaceId next place id from user input (optional)
     * @return ResultData<RoutinesInputVisitsResponse> data result visits
     */
    ResultData<RoutinesInputVisitsResponse> getRoutinesInputVisits(String routineId, PlaceID placeId, final Long remainingTime, final Long numVisits,final Integer nextPlaceId);

}
