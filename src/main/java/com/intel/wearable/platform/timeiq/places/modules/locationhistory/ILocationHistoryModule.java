/*
 * Contract for a module that keeps a time-limited history of location samples, can be started and
 * stopped, and answers whether a coordinate lies within a given distance of any kept sample.
 */
package com.intel.wearable.platform.timeiq.places.modules.locationhistory;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.ILocationData;

import java.util.List;

public interface ILocationHistoryModule {

    void initEngine();

    void disposeEngine();

    List<ILocationData> getHistory();

    List<ILocationData> getHistory(int maxAccuracy);

    boolean isPointCloseToPointInHistory(TSOCoordinate coordinate, double maxDistance);

    boolean isPointCloseToPointInHistory(TSOCoordinate coordinate, double maxDistance, int MinAccuracyMeters);

}
