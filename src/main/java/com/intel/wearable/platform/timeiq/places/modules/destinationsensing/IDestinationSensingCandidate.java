/*
 * Read-only view of a candidate given to listeners: id, place, score, destination flag and name.
 */
package com.intel.wearable.platform.timeiq.places.modules.destinationsensing;

import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;

public interface IDestinationSensingCandidate {
    String getId();
    TSOPlace getPlace();
    double getScore();
    boolean isDestination();
    String getName();
}
