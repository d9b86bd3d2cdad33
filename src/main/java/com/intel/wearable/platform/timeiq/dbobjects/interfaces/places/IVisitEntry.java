/*
 * Synced, user-owned record exposing a time span (start, end, last sample), a center coordinate
 * with radius and accuracy, running latitude and longitude sums, a Wi-Fi signature and a fused
 * location with its sample count.
 */
package com.intel.wearable.platform.timeiq.dbobjects.interfaces.places;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOSyncDbObject;

public interface IVisitEntry extends ITSOSyncDbObject {

    double getSumlat();

    double getSumlong();

    long getLastSampleTime();

    @Override
    String getUserId();

    long getStartTime();

    long getEndTime();

    TSOCoordinate getCenterCoordinate();

    double getRadius();

    IWifiSignature getSignature();

    float getAccuracy();

    ILocationData getFuseLocation();

    int getFuseSamplesNum();
}
