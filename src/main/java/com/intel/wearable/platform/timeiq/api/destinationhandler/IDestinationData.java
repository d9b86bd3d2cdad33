/*
 * Read-only view of one destination, exposing its DestinationType, TSOPlace location and name.
 */
package com.intel.wearable.platform.timeiq.api.destinationhandler;

import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;

public interface IDestinationData {
    DestinationType getDestinationType();

    TSOPlace getDestinationLocation();

    String getDestinationName();
}
