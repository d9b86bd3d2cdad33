/*
 * Fluent builder for LocationData: each setter stores one value and returns the same builder for
 * chaining. build passes all fourteen stored values, by position, to the fourteen-argument
 * LocationData constructor. Values never set keep Java defaults, zero or false. Timezone has no
 * setter, so a built object has a null timezone.
 */
package com.intel.wearable.platform.timeiq.sensors.datatypes.location;

public class LocationBuilder
{
    /**
     * Unset fields keep their defaults; for example setLatitude(32.1).setLongitude(34.8).build()
     * gives all has-flags false and distance, time, altitude, accuracy, speed and both bearings
     * zero.
     */
    private float m_distance;
    private long m_elapsedRealtimeNanos;
    private long m_time;
    private double m_altitude;
    private double m_longitude;
    private double m_latitude;
    private float m_initialBearing;
    private boolean m_hasSpeed;
    private boolean m_hasBearing;
    private boolean m_hasAltitude;
    private boolean m_hasAccuracy;
    private float m_Accuracy;
    private float m_speed;
    private float m_bearing;

    public LocationBuilder setDistance(float distance)
    {
        m_distance = distance;
        return this;
    }

    public LocationBuilder setElapsedRealtimeNanos(long elapsedRealtimeNanos)
    {
        m_elapsedRealtimeNanos = elapsedRealtimeNanos;
        return this;
    }

    public LocationBuilder setTime(long time)
    {
        m_time = time;
        return this;
    }

    public LocationBuilder setAltitude(double altitude)
    {
        m_altitude = altitude;
        return this;
    }

    public LocationBuilder setLongitude(double longitude)
    {
        m_longitude = longitude;
        return this;
    }

    public LocationBuilder setLatitude(double latitude)
    {
        m_latitude = latitude;
        return this;
    }

    public LocationBuilder setInitialBearing(float initialBearing)
    {
        m_initialBearing = initialBearing;
        return this;
    }

    public LocationBuilder setHasSpeed(boolean hasSpeed)
    {
        m_hasSpeed = hasSpeed;
        return this;
    }

    public LocationBuilder setHasBearing(boolean hasBearing)
    {
        m_hasBearing = hasBearing;
        return this;
    }

    public LocationBuilder setHasAltitude(boolean hasAltitude)
    {
        m_hasAltitude = hasAltitude;
        return this;
    }

    public LocationBuilder setHasAccuracy(boolean hasAccuracy)
    {
        m_hasAccuracy = hasAccuracy;
        return this;
    }

    /**
     * Sets accuracy only; the hasAccuracy flag stays as set by setHasAccuracy, so callers set
     * both.
     */
    public LocationBuilder setAccuracy(float accuracy)
    {
        m_Accuracy = accuracy;
        return this;
    }

    public LocationBuilder setSpeed(float speed)
    {
        m_speed = speed;
        return this;
    }

    public LocationBuilder setBearing(float bearing)
    {
        m_bearing = bearing;
        return this;
    }

    /**
     * Creates a new LocationData on every call, so the builder can be reused; the argument order
     * must match the constructor, which takes longitude before latitude.
     */
    public LocationData build()
    {
        return new LocationData(m_distance, m_elapsedRealtimeNanos, m_time, m_altitude,
                m_longitude, m_latitude, m_initialBearing, m_hasSpeed, m_hasBearing, m_hasAltitude, m_hasAccuracy,
                m_Accuracy, m_speed, m_bearing);
    }
}
