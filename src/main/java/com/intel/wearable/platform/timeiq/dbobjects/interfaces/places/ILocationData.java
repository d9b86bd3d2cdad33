/*
 * Read-only view of one location fix: the coordinate inherited from IGeoCoordinate plus time,
 * timezone, altitude, speed, bearing and accuracy, with isHas flags for speed, bearing, altitude
 * and accuracy, and map conversion from IMappable.
 */
package com.intel.wearable.platform.timeiq.dbobjects.interfaces.places;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.IGeoCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

public interface ILocationData extends IGeoCoordinate, IMappable {
    float getDistance();

    long getElapsedRealtimeNanos();

    long getTime();

    String getTimezone();

    double getAltitude();

    float getInitialBearing();

    boolean isHasSpeed();

    boolean isHasBearing();

    boolean isHasAltitude();

    boolean isHasAccuracy();

    float getAccuracy();

    float getSpeed();

    float getBearing();

}
