/*
 * Holds one latitude/longitude pair and exposes it through IGeoCoordinate. It also converts the
 * pair to and from a string-keyed map with the keys "latitude" and "longitude", so objectToMap
 * output can be read back by initObjectFromMap. Equality and hashing both work from the exact
 * double values, so equal coordinates always give equal hash codes.
 */
package com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * TSO latitude, longitude coordinate object.
 *
 */
public final class TSOCoordinate implements IGeoCoordinate,IMappable,Serializable {

	/** The GeoCoordinate latitude property. */
	private double latitude;

	/** The GeoCoordinate longitude property. */
	private double longitude;

	/** GeoCoordinate latitude property map key */
	private static final String LATITUDE_KEY  = "latitude";

	/** GeoCoordinate longitude property map key */
	private static final String LONGITUDE_KEY = "longitude";


    /**
     * Both coordinates stay at 0.0 until initObjectFromMap sets them.
     */
    public TSOCoordinate(){}

	/**
	 * TSO Coordinate constructor
	 * @param latitude
	 * @param longitude
	 */
	public TSOCoordinate(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/** {@inheritDoc} */
	@Override
	public double getLatitude() {
		return latitude;
	}

	/** {@inheritDoc} */
	@Override
	public double getLongitude() {
		return longitude;
	}

	/** {@inheritDoc} */
	@Override
	public String toString() {
		return "[lat: " + latitude + " lng: " + longitude + "]";
	}

    /** {@inheritDoc} */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
            return true;
        }
        if (!(o instanceof TSOCoordinate)) {
            return false;
        }

        TSOCoordinate that = (TSOCoordinate) o;

        // Double.compare is used instead of ==, so NaN equals NaN and 0.0 differs from -0.0. This
        // matches the bit-based hashCode below.
        if (Double.compare(that.getLatitude(), latitude) != 0) {
            return false;
        }
        return Double.compare(that.getLongitude(), longitude) == 0;
    }

    /** {@inheritDoc} */
	@Override
	public int hashCode() {
		long temp;
        temp = Double.doubleToLongBits(latitude);
        // Folds the 64-bit pattern into 32 bits by XORing its high and low halves, the same way
        // Double.hashCode does.
        int result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(longitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
	}

    @Override
    public void initObjectFromMap(Map<String, Object> objectAsMap) {
        // A null map leaves both coordinates unchanged.
        if (objectAsMap != null) {
            // Both keys must be present and hold Double values. A missing key fails when unboxed
            // into the primitive field, and an Integer or Long value fails the cast.
            Double lat = (Double) objectAsMap.get(LATITUDE_KEY);
            Double lon = (Double) objectAsMap.get(LONGITUDE_KEY);
            latitude = lat;
            longitude = lon;
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<>();

        // The doubles are autoboxed to Double, which is the type that initObjectFromMap casts back
        // to.
        map.put(LATITUDE_KEY, latitude);
        map.put(LONGITUDE_KEY, longitude);

        return map;
    }
}
