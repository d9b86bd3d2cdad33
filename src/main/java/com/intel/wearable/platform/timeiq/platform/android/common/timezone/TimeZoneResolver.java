/*
 * Resolves a time zone from coordinates through TimezoneMapper; epochTime is accepted but not
 * read, so the result never varies with the date, and getTimeZoneObj wraps the ID in a
 * java.util.TimeZone, returning null when no ID was found.
 */
package com.intel.wearable.platform.timeiq.platform.android.common.timezone;

import com.intel.wearable.platform.timeiq.common.utils.time.ITimeZoneResolver;

import java.util.TimeZone;

public class TimeZoneResolver implements ITimeZoneResolver {
    @Override
    public String getTimeZone(double latitude, double longitude, long epochTime) {
        return TimezoneMapper.latLngToTimezoneString(latitude, longitude);
    }

    @Override
    public TimeZone getTimeZoneObj(double latitude, double longitude, long epochTime) {
        String timeZoneStr = getTimeZone(latitude, longitude, epochTime);
        TimeZone timeZone = null;

        if (timeZoneStr != null) {
            timeZone = TimeZone.getTimeZone(timeZoneStr);
        }

        return timeZone;
    }
}
