/*
 * Extracts calendar fields from epoch milliseconds and finds local midnight. Every method builds a
 * fresh Calendar in the default time zone, so results follow that zone.
 */
package com.intel.wearable.platform.timeiq.common.utils.time;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class TimeConversionUtil
{

    /**
     * A fixed 86,400,000 ms; calendar days across DST changes can be an hour shorter or longer.
     */
    public static final long  MILLISECONDS_IN_DAY = TimeUnit.DAYS.toMillis(1);

    public static int getDayOfMonth(long millis) {
        return getCalendar(millis).get(Calendar.DAY_OF_MONTH);
    }

    public static int getHoursOfDay(long millis) {
        return getCalendar(millis).get(Calendar.HOUR_OF_DAY);
    }

    public static int getMinutes(long millis) { return getCalendar(millis).get(Calendar.MINUTE); }

    public static int getSeconds(long millis) {  return getCalendar(millis).get(Calendar.SECOND); }

    public static int getMilliseconds(long millis) {  return getCalendar(millis).get(Calendar.MILLISECOND); }

    public static long getTimeAtStartOfDay(long millis)
    {
	    Calendar calendar = getCalendar(millis);
	    // The six-argument set leaves MILLISECOND unchanged, hence the separate clear on the next
	    // line.
	    calendar.set(calendar.get(Calendar.YEAR),
			    calendar.get(Calendar.MONTH),
			    calendar.get(Calendar.DAY_OF_MONTH),
			    0, 0, 0);
	    calendar.set(Calendar.MILLISECOND, 0);
	    return calendar.getTime().getTime();
    }

    private static Calendar getCalendar(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }
}
