package com.intel.wearable.platform.timeiq.api.destinationhandler;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;

/**
 * Holds one current destination. setDestination and setDestinationFromEvent set it,
 * unsetDestination clears it, and getDestination reads it. Each outcome is reported through a
 * Result or ResultData.
 */
public interface IDestinationHandler {
    /**
     * Set destination.
     * @param destination - destination place
     * @param destinationTransportType - mode of transport
     * @return {@link Result}
     */
    Result setDestination(TSOPlace destination, MotType destinationTransportType);

    /**
     * Remove the current destination.
     * @return {@link Result}
     */
    Result unsetDestination();

    /**
     * Returns current destination.
     * @return {@link ResultData}
     */
    ResultData<IDestinationData> getDestination();

    /**
     * Set destination from an event.
     * @param eventId - id of the event
     * @param destinationTransportType - mode of transport
     * @return {@link Result}
     */
    Result setDestinationFromEvent(String eventId, MotType destinationTransportType);
}
