package com.intel.wearable.platform.timeiq.platform.android.common.timezone;

/**
 * Stand-in for the lat/long to time-zone table (a full table would outgrow its one caller,
 * TimeZoneResolver): gives the nautical zone of the longitude, "Etc/GMT[+-]h" (the Etc sign is
 * reversed: east of Greenwich is "-"), or null for coordinates off the globe.
 */
public class TimezoneMapper {

    public static String latLngToTimezoneString(double lat, double lng) {
        if (Double.isNaN(lat) || Double.isNaN(lng) || Math.abs(lat) > 90 || Math.abs(lng) > 180) {
            return null;
        }
        int hours = (int) Math.round(lng / 15.0);
        if (hours == 0) {
            return "Etc/GMT";
        }
        return hours > 0 ? "Etc/GMT-" + hours : "Etc/GMT+" + (-hours);
    }
}
