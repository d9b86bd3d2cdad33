/*
 * Renders instants through Date.toString in the default zone, and renders signed durations as
 * hours, minutes, seconds and milliseconds.
 */
package com.intel.wearable.platform.timeiq.common.utils.time;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeFormatUtil {

public static String timeToStr(long time){
	return new Date(time).toString();
}

public static String delayToStr(long millis){
    String sign = millis < 0 ? "-" : "";

	millis = Math.abs(millis);
    
    // A UTC calendar treats the duration as an offset from the epoch, so the minute and second
    // fields are not shifted by a zone.
    Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
	cal.setTimeInMillis(millis);
	// Hours come from plain division, so they can exceed 23. For example, 90,061,001 ms gives "25
	// hour, 1 min, 1 sec 1 millis".
	long hour = millis / 3600000L;
	long min  = cal.get(Calendar.MINUTE);
	long sec  = cal.get(Calendar.SECOND);
    long mill = cal.get(Calendar.MILLISECOND);
	
	return String.format("%s%d hour, %d min, %d sec %d millis", sign, hour , min , sec , mill  );
}

}
