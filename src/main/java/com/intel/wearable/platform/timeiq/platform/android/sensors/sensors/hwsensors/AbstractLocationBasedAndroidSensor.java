/*
 * Base for Android sensors that work with location, adding a helper that turns a platform Location
 * into the SDK's LocationData through LocationBuilder.
 */
package com.intel.wearable.platform.timeiq.platform.android.sensors.sensors.hwsensors;

import android.content.Context;
import android.location.Location;

import com.intel.wearable.platform.timeiq.sensors.datatypes.location.LocationBuilder;
import com.intel.wearable.platform.timeiq.sensors.datatypes.location.LocationData;
import com.intel.wearable.platform.timeiq.sensors.hwsensors.ILocationAwareSensor;

public abstract class AbstractLocationBasedAndroidSensor extends AbstractAndroidSensor implements ILocationAwareSensor {

    public AbstractLocationBasedAndroidSensor(Context context, long sampleIntervalInMillis) {
        super(context, sampleIntervalInMillis);
    }


    /**
     * Copies coordinates, altitude, bearing, speed and accuracy along with each hasX flag, so
     * consumers can tell a real zero from an absent value; the timestamp is the caller's time
     * argument, not the Location's own time.
     */
    protected LocationData getLocationDataFromPlatformLocation(long time, Location location) {
        return new LocationBuilder().
                setAccuracy(location.getAccuracy()).
                setAltitude(location.getAltitude()).
                setBearing(location.getBearing()).
                setAccuracy(location.getAccuracy()).
                setHasAccuracy(location.hasAccuracy()).
                setHasAltitude(location.hasAltitude()).
                setHasBearing(location.hasBearing()).
                setHasSpeed(location.hasSpeed()).
                setLatitude(location.getLatitude()).
                setLongitude(location.getLongitude()).
                setSpeed(location.getSpeed()).setTime(time).build();
    }

}
