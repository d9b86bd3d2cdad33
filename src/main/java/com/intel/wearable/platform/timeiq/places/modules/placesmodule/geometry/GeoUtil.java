/*
 * Computes the great-circle distance in meters between two latitude/longitude points with the
 * haversine formula on a sphere of 6371 km.
 */
package com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.IGeoCoordinate;

public class GeoUtil {
    private static Double EARTH_RADIUS = 6371.00;

    public static Double calculateDistance(Double lat1, Double lon1, Double lat2, Double lon2) {

        Double R = EARTH_RADIUS;

        Double latDistance = toRadians(lat2 - lat1);
        Double lonDistance = toRadians(lon2 - lon1);

        // a is the haversine of the central angle, c is the angle in radians, and R·c gives
        // kilometres, hence the ×1000; one degree of latitude comes to about 111.2 km.
        Double a = Math.sin(latDistance / 2) * Math.sin(latDistance / 2) + Math.cos(toRadians(lat1)) * Math.cos(toRadians(lat2))
                * Math.sin(lonDistance / 2) * Math.sin(lonDistance / 2);

        Double c = 2 * Math.asin(Math.sqrt(a));

        // Convert to Meters
        Double distance = R * c * 1000;

        return distance;
    }


    public static Double toRadians(Double latOrLong) {
        return latOrLong * 3.1415926 / 180;
    }


    public static double calculateDistance(final IGeoCoordinate p1, final IGeoCoordinate p2) {
        // A missing point yields Double.MAX_VALUE, so it compares as farther than any real
        // distance.
        if (p1 == null || p2 == null) {
            return Double.MAX_VALUE;
        } else {

            return calculateDistance(p1.getLatitude(), p1.getLongitude(), p2.getLatitude(), p2.getLongitude());
        }
    }
}
