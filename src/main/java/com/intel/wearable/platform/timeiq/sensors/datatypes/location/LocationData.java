/*
 * Represents one location fix that implements ILocationData and converts to and from a flat map.
 * Constructors fill the fields directly, or use a short form that derives the has-flags, or copy
 * another ILocationData with a replacement time. objectToMap writes every numeric value as a
 * Double and each flag as a Boolean, and initObjectFromMap casts back to exactly those types, so
 * the two methods must stay in step on keys and types. Timezone is kept apart: it is set only
 * through setTimezone and is left out of the map, equals and hashCode.
 */
package com.intel.wearable.platform.timeiq.sensors.datatypes.location;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.ILocationData;

import java.util.HashMap;
import java.util.Map;

public class LocationData implements IMappable, ILocationData
{

    /**
     * Map keys, one per serialized field, shared by objectToMap and initObjectFromMap; timezone
     * has no key.
     */
    private static final String DISTANCE_FIELD = "m_distance";
    private static final String ELPASED_TIME_FIELD = "m_elapsedRealtimeNanos";
    private static final String TIME_FIELD = "m_time";
    private static final String ALTITUDE_FIELD = "m_altitude";
    private static final String LONGITUDE_FIELD = "m_longitude";
    private static final String LATITUDE_FIELD = "m_latitude";
    private static final String INITIAL_BEARING_FIELD = "m_initialBearing";
    private static final String HAS_SPEED_FIELD = "m_hasSpeed";
    private static final String HAS_BEARING_FIELD = "m_hasBearing";
    private static final String HAS_ALTITUDE_FIELD = "m_hasAltitude";
    private static final String HAS_ACCURACY_FIELD = "m_hasAccuracy";
    private static final String ACCURACY_FIELD = "m_Accuracy";
    private static final String SPEED_FIELD = "m_speed";
    private static final String BEARING_FIELD = "m_bearing";
    /**
     * Set only through setTimezone; no constructor assigns it, so it starts null.
     */
    private String m_timezone;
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

    /**
     * Empty constructor for initObjectFromMap to fill; until then every value is zero or false.
     */
    public LocationData()
    {
        super();
    }

    /**
     * Short form that derives the has-flags: hasSpeed is speed >= 0 and hasAccuracy is always
     * true, while altitude, bearing and distance are zero with their flags false. For example
     * speed -1 gives hasSpeed false but still stores -1 as the speed.
     */
    public LocationData(long time, double latitude, double longitude, float accuracy, float speed){
        this(0,0,time,0,longitude,latitude,0,speed>=0,false,false,true,accuracy,speed,0);
    }

    public LocationData(float distance, long elapsedRealtimeNanos, long time, double altitude, double longitude,
                        double latitude, float initialBearing, boolean hasSpeed, boolean hasBearing, boolean hasAltitude,
                        boolean hasAccuracy, float accuracy, float speed, float bearing)
    {
        m_distance = distance;
        m_elapsedRealtimeNanos = elapsedRealtimeNanos;
        m_time = time;
        m_altitude = altitude;
        m_longitude = longitude;
        m_latitude = latitude;
        m_initialBearing = initialBearing;
        m_hasSpeed = hasSpeed;
        m_hasBearing = hasBearing;
        m_hasAltitude = hasAltitude;
        m_hasAccuracy = hasAccuracy;
        m_Accuracy = accuracy;
        m_speed = speed;
        m_bearing = bearing;
    }

    /**
     * Copies every ILocationData value except time, which comes from the argument, and timezone,
     * which stays null.
     */
    public LocationData (ILocationData locationData, long time){
        m_distance = locationData.getDistance();
        m_elapsedRealtimeNanos = locationData.getElapsedRealtimeNanos();
        m_time = time;
        m_altitude = locationData.getAltitude();
        m_longitude = locationData.getLongitude();
        m_latitude =locationData.getLatitude();
        m_initialBearing= locationData.getInitialBearing();
        m_hasSpeed = locationData.isHasSpeed();
        m_hasBearing = locationData.isHasBearing();
        m_hasAltitude = locationData.isHasAltitude();
        m_hasAccuracy = locationData.isHasAccuracy();
        m_Accuracy = locationData.getAccuracy();
        m_speed = locationData.getSpeed();
        m_bearing = locationData.getBearing();
    }

    public float getDistance()
    {
        return m_distance;
    }

    public long getElapsedRealtimeNanos()
    {
        return m_elapsedRealtimeNanos;
    }

    public String getTimezone() { return m_timezone;}

    public void setTimezone(String timezone)
    {
        m_timezone = timezone;
    }

    public long getTime()
    {
        return m_time;
    }

    public double getAltitude()
    {
        return m_altitude;
    }

    public double getLongitude()
    {
        return m_longitude;
    }

    public double getLatitude()
    {
        return m_latitude;
    }

    public float getInitialBearing()
    {
        return m_initialBearing;
    }

    public boolean isHasSpeed()
    {
        return m_hasSpeed;
    }

    @Override public boolean isHasBearing()
    {
        return m_hasBearing;
    }

    public boolean isHasAltitude()
    {
        return m_hasAltitude;
    }

    public boolean isHasAccuracy()
    {
        return m_hasAccuracy;
    }

    public float getAccuracy()
    {
        return m_Accuracy;
    }

    public float getSpeed()
    {
        return m_speed;
    }

    public float getBearing(){return m_bearing;}

    @Override
    public String toString()
    {
        // Shows only latitude, longitude and accuracy, for example LocationData: (32.1,34.8, acc:
        // 5.0).
        String sb = "("+getLatitude()+","+getLongitude()+", acc: "+getAccuracy()+")";
        return "LocationData: " + sb;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LocationData that = (LocationData) o;

        // Float.compare and Double.compare differ from ==: NaN equals NaN, and 0.0 differs from
        // -0.0. Timezone takes no part.
        if (Float.compare(that.m_Accuracy, m_Accuracy) != 0) return false;
        if (Double.compare(that.m_altitude, m_altitude) != 0) return false;
        if (Float.compare(that.m_bearing, m_bearing) != 0) return false;
        if (Float.compare(that.m_distance, m_distance) != 0) return false;
        if (m_elapsedRealtimeNanos != that.m_elapsedRealtimeNanos) return false;
        if (m_hasAccuracy != that.m_hasAccuracy) return false;
        if (m_hasAltitude != that.m_hasAltitude) return false;
        if (m_hasBearing != that.m_hasBearing) return false;
        if (m_hasSpeed != that.m_hasSpeed) return false;
        if (Float.compare(that.m_initialBearing, m_initialBearing) != 0) return false;
        if (Double.compare(that.m_latitude, m_latitude) != 0) return false;
        if (Double.compare(that.m_longitude, m_longitude) != 0) return false;
        if (Float.compare(that.m_speed, m_speed) != 0) return false;
        if (m_time != that.m_time) return false;

        return true;
    }

    @Override public int hashCode()
    {
        // Combines the same fields that equals compares, multiplying by 31 at each step; a float
        // that is +0.0f or -0.0f adds 0, since != sees them as equal, and unequal objects may
        // share a hash.
        int result = m_distance != +0.0f ? Float.floatToIntBits(m_distance) : 0;
        // A long is folded to an int by XOR of its high and low halves, for example 0x100000002
        // gives 1 ^ 2 = 3.
        result = 31 * result + (int) (m_elapsedRealtimeNanos ^ (m_elapsedRealtimeNanos >>> 32));
        result = 31 * result + (int) (m_time ^ (m_time >>> 32));
        long temp;
        // Doubles are turned into their long bit pattern and folded the same way.
        temp = Double.doubleToLongBits(m_altitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(m_longitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(m_latitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (m_initialBearing != +0.0f ? Float.floatToIntBits(m_initialBearing) : 0);
        result = 31 * result + (m_hasSpeed ? 1 : 0);
        result = 31 * result + (m_hasBearing ? 1 : 0);
        result = 31 * result + (m_hasAltitude ? 1 : 0);
        result = 31 * result + (m_hasAccuracy ? 1 : 0);
        result = 31 * result + (m_Accuracy != +0.0f ? Float.floatToIntBits(m_Accuracy) : 0);
        result = 31 * result + (m_speed != +0.0f ? Float.floatToIntBits(m_speed) : 0);
        result = 31 * result + (m_bearing != +0.0f ? Float.floatToIntBits(m_bearing) : 0);
        return result;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void initObjectFromMap(Map<String, Object> objAsMap)
    {
        // Each key must be present and hold a Double, or a Boolean for the flags; a missing key
        // fails unboxing with NullPointerException, and an Integer or Long fails the cast with
        // ClassCastException.
        m_distance = ((Double)objAsMap.get(DISTANCE_FIELD)).floatValue();
        // Longs come back through Double.longValue; the round trip is exact only while the
        // magnitude is at most 2^53, as for any long stored as a double.
        m_elapsedRealtimeNanos = ((Double)objAsMap.get(ELPASED_TIME_FIELD)).longValue();
        m_time = ((Double)objAsMap.get(TIME_FIELD)).longValue();
        m_altitude = ((Double)objAsMap.get(ALTITUDE_FIELD));
        m_longitude = ((Double)objAsMap.get(LONGITUDE_FIELD));
        m_latitude = ((Double)objAsMap.get(LATITUDE_FIELD));
        m_initialBearing = ((Double)objAsMap.get(INITIAL_BEARING_FIELD)).floatValue();
        m_hasSpeed = ((Boolean)objAsMap.get(HAS_SPEED_FIELD));
        m_hasBearing = ((Boolean)objAsMap.get(HAS_BEARING_FIELD));
        m_hasAltitude = ((Boolean)objAsMap.get(HAS_ALTITUDE_FIELD));
        m_hasAccuracy = ((Boolean)objAsMap.get(HAS_ACCURACY_FIELD));
        m_Accuracy = ((Double)objAsMap.get(ACCURACY_FIELD)).floatValue();
        m_speed = ((Double)objAsMap.get(SPEED_FIELD)).floatValue();
        m_bearing = ((Double)objAsMap.get(BEARING_FIELD)).floatValue();
    }

    @Override
    public Map<String, Object> objectToMap()
    {
        // Widens floats and longs to double so initObjectFromMap can cast each number to Double;
        // float to double and back is exact, for example 3.5f becomes 3.5 and returns as 3.5f.
        Map<String, Object> ret = new HashMap<>();
        ret.put(DISTANCE_FIELD,(double)m_distance);
        ret.put(ELPASED_TIME_FIELD,(double)m_elapsedRealtimeNanos);
        ret.put(TIME_FIELD,(double)m_time);
        ret.put(ALTITUDE_FIELD,m_altitude);
        ret.put(LONGITUDE_FIELD,m_longitude);
        ret.put(LATITUDE_FIELD,m_latitude);
        ret.put(INITIAL_BEARING_FIELD,(double)m_initialBearing);
        // Flags are stored as Boolean through autoboxing, matching the Boolean casts when reading.
        ret.put(HAS_SPEED_FIELD,m_hasSpeed);
        ret.put(HAS_BEARING_FIELD,m_hasBearing);
        ret.put(HAS_ALTITUDE_FIELD,m_hasAltitude);
        ret.put(HAS_ACCURACY_FIELD,m_hasAccuracy);
        ret.put(ACCURACY_FIELD,(double)m_Accuracy);
        ret.put(SPEED_FIELD,(double)m_speed);
        ret.put(BEARING_FIELD,(double)m_bearing);
        return ret;
    }

}
