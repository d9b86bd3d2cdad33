package com.intel.wearable.platform.timeiq.dbobjects.places.cluster;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.IGeoCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * This class has all the necessary functionality needed for holding a lat,lan coordinate
 *
 */
public class Coord implements IGeoCoordinate, IMappable, Serializable, Comparable<Coord> {

    // Lazily computed cosine of the latitude, used for the plane projection
    private transient Double latProjectionComponent;

    protected double latitude;
    protected double longitude;

    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";


    /**
     * Default empty Coord C'tor
     * Don't use if not needed!
     */
    public Coord() {

    }


    /**
     * Creates a new Coord object
     *
     * @param latitude
     * @param longitude
     */
    public Coord(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Converts coordinates into plane coordinates (brute force) - note that result coordinates units are in meters
     *
     * @param longitudeRefPoint - reference longitude of the equirectangular projection
     * @return plane coordinates representation of the coordinates object
     */
    public XY project(double longitudeRefPoint){
        // Y is latitude in degrees times 111322 metres per degree, cut toward zero to whole
        // metres. For example, latitude 32.0 gives 3562304.
        long y = (long) (latitude * 111322.0);
        // The longitude offset from the reference is shrunk by cos(latitude) before scaling. For
        // example, latitude 60 (cos 0.5), longitude 35 and reference 34 give (0.5 * 1 + 34) *
        // 111322 = 3840609.
        long x = (long) ((getLatProjectionComponent() * (longitude - longitudeRefPoint) + longitudeRefPoint) * 111322.0);
        return new XY(x,y);
    }

    /**
     * Converts plane coordinates into geographic (lat-long) representation (B-force)
     * @param xy            - representation of plane coordinates
     * @param longitudeRefPoint - reference longitude of the equirectangular projection
     * @return                - the geographic location corresponding to the input xy
     */
    public static Coord back(XY xy, double longitudeRefPoint){
        // This undoes project(). Because project() cuts values to whole metres, a round trip can
        // move a point by up to about one metre per axis.
        double latitude = xy.getY()/111322.0;
        // The cosine is taken from the recovered latitude, which matches the latitude project()
        // used to within that rounding.
        double longitude = ((xy.getX()/111322.0)-longitudeRefPoint)/Math.cos(Math.PI * latitude / 180.0)+longitudeRefPoint;
        return new Coord(latitude,longitude);
    }

    /**
     * Returns the latitude of this Coord object.
     *
     * @return the latitude
     */
    @Override
    public double getLatitude() {
        return latitude;
    }

    /**
     * Returns the longitude of this Coord object.
     *
     * @return the longitude
     */
    @Override
    public double getLongitude() {
        return longitude;
    }


    /**
     * This is not the projected x from project(): getX returns the latitude and getY returns the
     * longitude.
     */
    public double getX() {
        return latitude;
    }


    public double getY() {
        return longitude;
    }

    /**
     * Overrides the toString() method.
     *
     * @return a string representation of the Coord object
     */
    @Override
    public String toString() {

        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setMaximumFractionDigits(5);

        return this.latitude + "," + this.longitude;

    }

    /**
     * Overrides the hashcode() method.
     * for Equal Coords we supply the same hashcode.
     * for two non-identical coords, we hope to get different hashcodes (not guaranteed)
     *
     * @return our hash code
     */
    @Override
    public int hashCode() {

        // Each component is folded the same way as Double.hashCode, so values that equals() treats
        // as equal (same bits under Double.compare) always hash alike.
        long temp = Double.doubleToLongBits(this.latitude);
        int result = 31 + (int) (temp ^ (temp >>> 32));

        temp = Double.doubleToLongBits(this.longitude);

        result = 31 * result + (int) (temp ^ (temp >>> 32));

        return result;

    }

    /**
     * compares this Coord to another Coord in a "rough" manner (0.00001)
     *
     * @param c2           the other Coord to compare with
     * @param epsilon_degrees the epsilon to accept if true
     * @return a boolean value indicating the result
     */
    public boolean isClose(Coord c2, double epsilon_degrees) {

        // This sums the absolute latitude and longitude differences in degrees and uses a strict
        // less-than. For example, differences of 0.00003 and 0.00004 sum to 0.00007, which is
        // below 0.0001, so the result is true.
        return Math.abs(c2.getLatitude() - this.getLatitude()) + Math.abs(c2.getLongitude() - this.getLongitude()) < epsilon_degrees;
    }

    /**
     * Overrides the compareTo() method.
     *
     * @param otherCoord the other Coord to compare with
     * @return 0 if both coords are exactly equal, 1 if they differ by less than 0.00001 in the
     * compared component, -1 otherwise.
     */
    @Override
    public int compareTo(Coord otherCoord) {
        // The sign reports closeness, not order: a near pair returns 1 in both directions and a
        // far pair returns -1 in both.
        int ret = 1;
        if ((this.latitude == otherCoord.latitude) && (this.longitude == otherCoord.longitude)) {
            ret = 0;
        } else {
            // When latitudes are exactly equal only the longitude gap counts; otherwise only the
            // latitude gap counts, so a longitude gap of 5 degrees still returns 1 if latitudes
            // differ by less than 0.00001.
            if (this.latitude == otherCoord.latitude) {
                if (!(Math.abs(this.longitude - otherCoord.longitude) < 0.00001)) {
                    ret = -1;
                }
            } else if (!(Math.abs(this.latitude - otherCoord.latitude) < 0.00001)) {
                ret = -1;
            }
        }

        return ret;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> mapObj) {
        this.latitude = MapConversionUtils.getDouble(mapObj, LATITUDE);
        this.longitude = MapConversionUtils.getDouble(mapObj, LONGITUDE);
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        // These keys must match the ones read in initObjectFromMap.
        map.put(LATITUDE, this.latitude);
        map.put(LONGITUDE, this.longitude);

        return map;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        Coord coord = (Coord) obj;

        // Double.compare makes NaN equal to NaN and keeps 0.0 apart from -0.0, matching the
        // bit-based hashCode.
        if (Double.compare(coord.latitude, latitude) != 0) return false;
        return Double.compare(coord.longitude, longitude) == 0;

    }

    public double getLatProjectionComponent() {
        // The value is computed once, under the instance lock. Since the field is transient, it is
        // recomputed after deserialization.
        if (latProjectionComponent==null){
            synchronized (this){
                if (latProjectionComponent==null) {
                    latProjectionComponent = Math.cos(latitude * Math.PI / 180.0);
                }
            }
        }
        return latProjectionComponent;


    }

}
