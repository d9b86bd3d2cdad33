/*
 * Gives the first and last millisecond of a local calendar day, the given number of days from the
 * time passed in. Both bounds start from getDay, which moves the instant by whole days in the
 * default time zone.
 */
package com.intel.wearable.platform.timeiq.sinc.utils;

import java.util.Calendar;

/**
 * The bounds of a timeline day: from local midnight to the last millisecond of the day, the given
 * number of days from now.
 */
public class DayBoundsUtils {

    private DayBoundsUtils() {
    }

    /**
     * With now at 22:30 and dayOffset 1, this gives the next day at 00:00:00.000, and
     * getEstimatedEndTime gives 23:59:59.999 on that same day.
     */
    public static Calendar getEstimatedStartTime(long now, int dayOffset) {
        Calendar calendar = getDay(now, dayOffset);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    public static Calendar getEstimatedEndTime(long now, int dayOffset) {
        Calendar calendar = getDay(now, dayOffset);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar;
    }

    private static Calendar getDay(long now, int dayOffset) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        // Adding to DAY_OF_YEAR carries into the year, so offset 1 on a year's last day gives the
        // next year's first day; negative offsets go back.
        calendar.add(Calendar.DAY_OF_YEAR, dayOffset);
        return calendar;
    }
}
