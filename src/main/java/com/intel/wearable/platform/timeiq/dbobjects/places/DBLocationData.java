/*
 * Mutable, serializable location fix implementing ILocationData, with one field per value, plain
 * getters and setters, map conversion under fixed string keys through initObjectFromMap and
 * objectToMap, and value equality over every field except the timezone. Both convenience
 * constructors end in the field defaults or the full constructor, and none of them sets the
 * timezone, which only setTimezone changes.
 */
package com.intel.wearable.platform.timeiq.dbobjects.places;

import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.ILocationData;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class DBLocationData implements ILocationData, Serializable {

    /**
     * Fixed stream identifier for Java serialization; keeping it unchanged lets instances
     * serialized earlier still deserialize after compatible field changes.
     */
    private static final long       serialVersionUID    = 7315164131994118497L;

    private float                   m_distance;
    private long                    m_elapsedRealtimeNanos;
    private long                    m_time;
    private double                  m_altitude;
    private double                  m_longitude;
    private double                  m_latitude;
    private float                   m_initialBearing;
    /**
     * The four flags are stored independently of their values; only the five-argument constructor
     * derives one (m_hasSpeed from speed >= 0), and no getter here consults a flag before
     * returning its value.
     */
    private boolean                 m_hasSpeed;
    private boolean                 m_hasBearing;
    private boolean                 m_hasAltitude;
    private boolean                 m_hasAccuracy;
    private float                   m_Accuracy;
    private float                   m_speed;
    private float                   m_bearing;

    /**
     * objectToMap does not write it, initObjectFromMap leaves it as it was, and equals and
     * hashCode ignore it, so two fixes differing only in timezone are equal.
     */
    private String                  m_timezone;

    /**
     * Map keys equal the field names; stored maps are read back by these exact strings, so
     * renaming one makes initObjectFromMap miss entries saved under the old key.
     */
    private static final String     DISTANCE_FIELD              = "m_distance";
    private static final String     ELPASED_TIME_FIELD          = "m_elapsedRealtimeNanos";
    private static final String     TIME_FIELD                  = "m_time";
    private static final String     ALTITUDE_FIELD              = "m_altitude";
    private static final String     LONGITUDE_FIELD             = "m_longitude";
    private static final String     LATITUDE_FIELD              = "m_latitude";
    private static final String     INITIAL_BEARING_FIELD       = "m_initialBearing";
    private static final String     HAS_SPEED_FIELD             = "m_hasSpeed";
    private static final String     HAS_BEARING_FIELD           = "m_hasBearing";
    private static final String     HAS_ALTITUDE_FIELD          = "m_hasAltitude";
    private static final String     HAS_ACCURACY_FIELD          = "m_hasAccuracy";
    private static final String     ACCURACY_FIELD              = "m_Accuracy";
    private static final String     SPEED_FIELD                 = "m_speed";
    private static final String     BEARING_FIELD               = "m_bearing";

    @Override
    public float getDistance() {
        return m_distance;
    }

    public void setDistance(float m_distance) {
        this.m_distance = m_distance;
    }

    @Override
    public long getElapsedRealtimeNanos() {
        return m_elapsedRealtimeNanos;
    }

    public void setElapsedRealtimeNanos(long m_elapsedRealtimeNanos) {
        this.m_elapsedRealtimeNanos = m_elapsedRealtimeNanos;
    }

    @Override
    public long getTime() {
        return m_time;
    }

    @Override
    public String getTimezone() {
        return m_timezone;
    }

    public void setTimezone(String m_timezone) {
        this.m_timezone = m_timezone;
    }

    public void setTime(long m_time) {
        this.m_time = m_time;
    }

    @Override
    public double getAltitude() {
        return m_altitude;
    }

    public void setAltitude(double m_altitude) {
        this.m_altitude = m_altitude;
    }

    @Override
    public double getLongitude() {
        return m_longitude;
    }

    public void setLongitude(double m_longitude) {
        this.m_longitude = m_longitude;
    }

    @Override
    public double getLatitude() {
        return m_latitude;
    }

    public void setLatitude(double m_latitude) {
        this.m_latitude = m_latitude;
    }

    @Override
    public float getInitialBearing() {
        return m_initialBearing;
    }

    public void setInitialBearing(float m_initialBearing) {
        this.m_initialBearing = m_initialBearing;
    }

    @Override
    public boolean isHasSpeed() {
        return m_hasSpeed;
    }

    public void setHasSpeed(boolean m_hasSpeed) {
        this.m_hasSpeed = m_hasSpeed;
    }

    @Override
    public boolean isHasBearing() {
        return m_hasBearing;
    }

    public void setHasBearing(boolean m_hasBearing) {
        this.m_hasBearing = m_hasBearing;
    }

    @Override
    public boolean isHasAltitude() {
        return m_hasAltitude;
    }

    public void setHasAltitude(boolean m_hasAltitude) {
        this.m_hasAltitude = m_hasAltitude;
    }

    @Override
    public boolean isHasAccuracy() {
        return m_hasAccuracy;
    }

    public void setHasAccuracy(boolean m_hasAccuracy) {
        this.m_hasAccuracy = m_hasAccuracy;
    }

    @Override
    public float getAccuracy() {
        return m_Accuracy;
    }

    public void setAccuracy(float m_Accuracy) {
        this.m_Accuracy = m_Accuracy;
    }

    @Override
    public float getSpeed() {
        return m_speed;
    }

    public void setSpeed(float m_speed) {
        this.m_speed = m_speed;
    }

    @Override
    public float getBearing() {
        return m_bearing;
    }

    public void setBearing(float m_bearing) {
        this.m_bearing = m_bearing;
    }

    /**
     * Leaves every number zero, every flag false and the timezone null until initObjectFromMap or
     * the setters fill them.
     */
    public DBLocationData() {
        super();
    }

    /**
     * Latitude comes before longitude here but after it in the full constructor, and the call
     * passes them in the full constructor's order. Accuracy is always marked present, altitude and
     * bearing absent, and hasSpeed follows the sign: speed 3.5 gives true, speed -1 gives false
     * while m_speed still holds -1. Distance, elapsed nanos, altitude and both bearings are zero.
     */
    public DBLocationData(long time, double latitude, double longitude, float accuracy, float speed) {
        this(0F, 0, time, 0d, longitude, latitude, 0F, speed >= 0, false, false, true, accuracy, speed, 0);
    }

    /**
     * Copies each argument into its field unchanged, with no range or flag checks; longitude
     * precedes latitude in this parameter list.
     */
    public DBLocationData(float distance, long elapsedRealtimeNanos, long time, double altitude, double longitude, double latitude,
            float initialBearing, boolean hasSpeed, boolean hasBearing, boolean hasAltitude, boolean hasAccuracy,
            float Accuracy, float speed, float bearing) {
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
        m_Accuracy = Accuracy;
        m_speed = speed;
        m_bearing = bearing;
    }

    /**
     * Overwrites every mapped field, so a reused instance keeps nothing from its earlier state
     * except m_timezone; a key missing from the map yields the fallback given as the third
     * argument, zero or false. Each key is read with the MapConversionUtils getter matching the
     * field's type.
     */
    @Override
    public void initObjectFromMap(Map<String, Object> map) {

        m_distance = MapConversionUtils.getFloat(map, DISTANCE_FIELD, 0F);
        m_elapsedRealtimeNanos = MapConversionUtils.getLong(map, ELPASED_TIME_FIELD, 0L);
        m_time = MapConversionUtils.getLong(map, TIME_FIELD, 0L);
        m_altitude = MapConversionUtils.getDouble(map, ALTITUDE_FIELD, 0d);
        m_longitude = MapConversionUtils.getDouble(map, LONGITUDE_FIELD, 0d);
        m_latitude = MapConversionUtils.getDouble(map, LATITUDE_FIELD, 0d);
        m_initialBearing = MapConversionUtils.getFloat(map, INITIAL_BEARING_FIELD, 0F);
        m_hasSpeed = MapConversionUtils.getBoolean(map, HAS_SPEED_FIELD, false);
        m_hasBearing = MapConversionUtils.getBoolean(map, HAS_BEARING_FIELD, false);
        m_hasAltitude = MapConversionUtils.getBoolean(map, HAS_ALTITUDE_FIELD, false);
        m_hasAccuracy = MapConversionUtils.getBoolean(map, HAS_ACCURACY_FIELD, false);
        m_Accuracy = MapConversionUtils.getFloat(map, ACCURACY_FIELD, 0F);
        m_speed = MapConversionUtils.getFloat(map, SPEED_FIELD, 0F);
        m_bearing = MapConversionUtils.getFloat(map, BEARING_FIELD, 0F);
    }

    @Override
    public Map<String, Object> objectToMap() {
        // Builds a fresh HashMap on each call, so callers may change the result without touching
        // this object. Floats and longs are widened to double before boxing, so every numeric
        // entry is a Double and only the four flags are Booleans; widening a float is exact, e.g.
        // 1.5F is stored as 1.5.
        Map<String, Object> map = new HashMap<>();
        map.put(DISTANCE_FIELD, (double) m_distance);
        map.put(ELPASED_TIME_FIELD, (double) m_elapsedRealtimeNanos);
        map.put(TIME_FIELD, (double) m_time);
        map.put(ALTITUDE_FIELD, m_altitude);
        map.put(LONGITUDE_FIELD, m_longitude);
        map.put(LATITUDE_FIELD, m_latitude);
        map.put(INITIAL_BEARING_FIELD, (double) m_initialBearing);
        map.put(HAS_SPEED_FIELD, m_hasSpeed);
        map.put(HAS_BEARING_FIELD, m_hasBearing);
        map.put(HAS_ALTITUDE_FIELD, m_hasAltitude);
        map.put(HAS_ACCURACY_FIELD, m_hasAccuracy);
        map.put(ACCURACY_FIELD, (double) m_Accuracy);
        map.put(SPEED_FIELD, (double) m_speed);
        map.put(BEARING_FIELD, (double) m_bearing);

        return map;
    }

    /**
     * Combines the same fourteen fields that equals compares, as 31 times the running result plus
     * each field's hash: floats by bit pattern, doubles and longs by XOR-folding their high 32
     * bits into the low, booleans as 1231 or 1237 like Boolean.hashCode.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + Float.floatToIntBits(m_Accuracy);
        long temp;
        temp = Double.doubleToLongBits(m_altitude);
        // For temp = 0x0000000100000002, temp >>> 32 is 1, the XOR gives 0x0000000100000003 and
        // the int cast keeps 3.
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result + Float.floatToIntBits(m_bearing);
        result = prime * result + Float.floatToIntBits(m_distance);
        result = prime * result + (int) (m_elapsedRealtimeNanos ^ (m_elapsedRealtimeNanos >>> 32));
        result = prime * result + (m_hasAccuracy ? 1231 : 1237);
        result = prime * result + (m_hasAltitude ? 1231 : 1237);
        result = prime * result + (m_hasBearing ? 1231 : 1237);
        result = prime * result + (m_hasSpeed ? 1231 : 1237);
        result = prime * result + Float.floatToIntBits(m_initialBearing);
        temp = Double.doubleToLongBits(m_latitude);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(m_longitude);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result + Float.floatToIntBits(m_speed);
        result = prime * result + (int) (m_time ^ (m_time >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires the exact same runtime class, so an instance of a subclass never equals a
        // DBLocationData.
        if (getClass() != obj.getClass())
            return false;
        DBLocationData other = (DBLocationData) obj;
        // Comparing bit patterns instead of using == makes NaN equal to NaN and 0.0F unequal to
        // -0.0F, which keeps equals consistent with hashCode.
        if (Float.floatToIntBits(m_Accuracy) != Float.floatToIntBits(other.m_Accuracy))
            return false;
        if (Double.doubleToLongBits(m_altitude) != Double.doubleToLongBits(other.m_altitude))
            return false;
        if (Float.floatToIntBits(m_bearing) != Float.floatToIntBits(other.m_bearing))
            return false;
        if (Float.floatToIntBits(m_distance) != Float.floatToIntBits(other.m_distance))
            return false;
        if (m_elapsedRealtimeNanos != other.m_elapsedRealtimeNanos)
            return false;
        if (m_hasAccuracy != other.m_hasAccuracy)
            return false;
        if (m_hasAltitude != other.m_hasAltitude)
            return false;
        if (m_hasBearing != other.m_hasBearing)
            return false;
        if (m_hasSpeed != other.m_hasSpeed)
            return false;
        if (Float.floatToIntBits(m_initialBearing) != Float.floatToIntBits(other.m_initialBearing))
            return false;
        if (Double.doubleToLongBits(m_latitude) != Double.doubleToLongBits(other.m_latitude))
            return false;
        if (Double.doubleToLongBits(m_longitude) != Double.doubleToLongBits(other.m_longitude))
            return false;
        if (Float.floatToIntBits(m_speed) != Float.floatToIntBits(other.m_speed))
            return false;
        if (m_time != other.m_time)
            return false;
        return true;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("DBLocationData: ");
        // Shows only latitude, longitude and accuracy; a fix at 32.1, 34.8 with accuracy 10 prints
        // "DBLocationData: (32.1,34.8, acc: 10.0)".
        String location = "(" + getLatitude() + "," + getLongitude();
        String accuracy = ", acc: " + getAccuracy() + ")";
        sb.append(location).append(accuracy);
        return sb.toString();
    }

}
