package com.intel.wearable.platform.timeiq.destinationhandler;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.destinationhandler.IDestinationData;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;

/**
 * <p/>
 * Destination handler interface
 */
public interface IDestinationHandlerModule {


    /**
     * Sets a new destination from the specific user event.
     *
     * @param eventInstanceId the event instance id
     * @return result set destination status
     */
    Result setDestinationFromEvent(String eventInstanceId, MotType transportType);


    /**
     * Sets a new destination.
     *
     * @param destinationPlace the destination place
     * @return result set destination status
     */
    Result setDestination(TSOPlace destinationPlace, MotType transportType);


    /**
     * Unsets existing destination
     */
    Result unsetDestination();


    /**
     * get the destination data
     *
     * @return destination data
     */
    ResultData<IDestinationData> getDestination();
}
