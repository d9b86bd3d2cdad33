package com.intel.wearable.platform.timeiq.common.utils.geo;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;

public abstract class TSOCoordinateUtils {

    /** Radius of Earth and PI constants */
    public static final double EARTH_RADIUS_IN_METERS = 6371000d;
    public static final double PI = 3.141592653589793d;

    /**
     * returns human representation of distance - if distance is more then 1000 m then returns in kilometers and meters
     * @param distance
     * @return
     */
    public static String distanceToString(long distance) {
        // Values below 1000, including negatives, are printed as whole meters.
        if (distance < 1000) {
            return distance + " m";
        } else {
            long kiloMeters = distance / 1000;
            // first decimal digit of the kilometers
            long m1000 = (distance % 1000) / 100;
            if (m1000 == 0) {
                return kiloMeters + " km";
            } else {
                return kiloMeters + "." + m1000 + " km";
            }
        }
    }


    /**
     * Takes coordinates in degrees and converts them to radians. Returns null if either coordinate
     * is null.
     */
    public static Double getHaversineDistanceInMeters(TSOCoordinate c1, TSOCoordinate c2) {
        if ((c1 != null) && (c2 != null)) {
            return getHaversineDistanceInMeters(toRadians(c1.getLatitude()), toRadians(c1.getLongitude()),
                    toRadians(c2.getLatitude()), toRadians(c2.getLongitude()));
        }
        return null;
    }

    /**
     * Calculate the Haversine distance in meters.
     *
     * @param startLatitude
     * @param startLongitude
     * @param endLatitude
     * @param endLongitude
     * @return haversine distance in meters
     */
    public static double getHaversineDistanceInMeters(double startLatitude, double startLongitude, double endLatitude, double endLongitude) {
        return getHaversineDistanceInMeters(EARTH_RADIUS_IN_METERS, startLatitude, startLongitude, endLatitude, endLongitude);
    }


    /**
     * Calculate the Haversine distance in meters between two coordinates.
     *
     * @param radius         Radius specified in meters. For the Earth it is specified in meters (e.g., 6371000).
     * @param startLatitude  Starting latitude in radians.
     * @param startLongitude Starting longitude in radians.
     * @param endLatitude    Ending latitude in radians.
     * @param endLongitude   Ending longitude in radians.
     * @return Haversine distance in meters between start and end points.
     */
    public static double getHaversineDistanceInMeters(double radius, double startLatitude, double startLongitude, double endLatitude, double endLongitude) {
        // Haversine formula: a = sin²(Δlat/2) + cos(lat1)·cos(lat2)·sin²(Δlon/2), and d =
        // 2·R·asin(√a).
        double inverseHaversin1 = Math.sin((endLatitude - startLatitude) / 2);
        double inverseHaversin2 = Math.sin((endLongitude - startLongitude) / 2);
        // The result is in the units of radius. With the Earth radius, one degree of latitude
        // comes to about 111195 m.
        return 2 * radius * Math.asin(Math.sqrt(Math.pow(inverseHaversin1, 2) + Math.cos(startLatitude) * Math.cos(endLatitude) * Math.pow(inverseHaversin2, 2)));
    }

    /**
     * Convert an angle in degrees to radians.
     *
     * @param degreeMinuteSecondsInDegrees
     * @return angle in radians
     */
    public static double toRadians(double degreeMinuteSecondsInDegrees) {
        // For example, 180 degrees gives PI and 90 degrees gives PI/2.
        return degreeMinuteSecondsInDegrees / 180 * PI;
    }

    /**
     * Convert an angle in radians to degrees.
     *
     * @param angle in radians
     * @return angle in degrees
     */
    public static double toDegrees(double angle) {
        return (180 * angle) / PI;
    }


}
