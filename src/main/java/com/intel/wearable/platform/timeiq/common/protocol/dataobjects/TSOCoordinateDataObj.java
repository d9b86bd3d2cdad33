/*
 * Holds a latitude/longitude pair and converts it to and from a string-keyed map for
 * serialization. Equality and hashing both work on the exact bit patterns of the two doubles, so
 * they stay consistent.
 */
package com.intel.wearable.platform.timeiq.common.protocol.dataobjects;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.HashMap;
import java.util.Map;

public final class TSOCoordinateDataObj implements IMappable {
    private double latitude;
    private double longitude;

    private static final String LATITUDE_KEY = "latitude";
    private static final String LONGITUDE_KEY = "longitude";

    /**
     * Leaves both fields at 0.0 until initObjectFromMap fills them.
     */
    public TSOCoordinateDataObj() {
        //for deserialization
    }

    public TSOCoordinateDataObj(double lat, double lng) {
        latitude = lat;
        longitude = lng;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public String toString() {
        return "[lat: " + latitude + " lng: " + longitude + "]";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (!(o instanceof TSOCoordinateDataObj)) return false;

        TSOCoordinateDataObj that = (TSOCoordinateDataObj) o;

        // Double.compare treats NaN as equal to NaN and tells 0.0 from -0.0. This matches the
        // doubleToLongBits hashing below, so equal objects get equal hashes.
        if (Double.compare(that.getLatitude(), latitude) != 0) return false;
        if (Double.compare(that.getLongitude(), longitude) != 0) return false;

        return true;
    }

    @Override
    public int hashCode() {
        long temp;
        temp = Double.doubleToLongBits(latitude);
        // Folds the high 32 bits of the 64-bit pattern into the low 32, as Double.hashCode does,
        // then combines the two coordinates with the usual 31 multiplier.
        int result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(longitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> data) {
        // A null map leaves the coordinates unchanged. Otherwise both keys must map to Double
        // values: an Integer gives ClassCastException, and a missing key gives a
        // NullPointerException when unboxing.
        if (data != null) {
            Double lat = (Double) data.get(LATITUDE_KEY);
            Double lon = (Double) data.get(LONGITUDE_KEY);

            this.latitude = lat;
            this.longitude = lon;
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        // The doubles are autoboxed to Double, which is exactly the type initObjectFromMap casts
        // to, so a map from here restores the same coordinates.
        Map<String, Object> ret = new HashMap<String, Object>();

        ret.put(LATITUDE_KEY, this.latitude);
        ret.put(LONGITUDE_KEY, this.longitude);

        return ret;
    }
}
