/*
 * Formats a location as a one-line debug string with its accuracy and coordinates, or a fixed
 * marker when there is no location.
 */
package com.intel.wearable.platform.timeiq.platform.android.sensors.sensors.util;

import android.location.Location;

public class DebugUtils {


    public static String getLocationSummary(Location location) {
        String toReturn;
        if (location != null) {
            double lat = location.getLatitude();
            double lon = location.getLongitude();
            // Accuracy is cut to a whole number by intValue, so 12.7 becomes 12, giving e.g.
            // "Accuracy: 12, (32.1 , 34.8 )".
            toReturn =
                "Accuracy: "+String.valueOf(Float.valueOf(location.getAccuracy()).intValue()+", ("+String.valueOf(lat)+" , "+String.valueOf(lon)+" )");
        }
        else{
            toReturn = "NO LOCATION";
        }


        return toReturn;

    }



}
