/*
 * Converts between epoch milliseconds and text in six fixed patterns selected by DateFormatType,
 * and rounds times to minute buckets. The formatters are shared static SimpleDateFormat instances,
 * which are not thread-safe. The format and parse methods are therefore static synchronized, so
 * they lock the same class monitor and never run concurrently. Failures do not throw: formatting a
 * negative time gives "NA", and a failed parse is logged and gives -1.
 */
package com.intel.wearable.platform.timeiq.common.utils.time;

import com.intel.wearable.platform.timeiq.common.logger.TSOLogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class PlacesTimeFormatUtil {

    private static final String TAG = PlacesTimeFormatUtil.class.getSimpleName();


    /**
     * Every format and parse uses the JVM default time zone and locale, taken when the class is
     * initialized; access must stay inside the synchronized methods.
     */
    private static final SimpleDateFormat DATE_FORMAT_FULL = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss.SSS");
    private static final SimpleDateFormat DATE_FORMAT_DATE = new SimpleDateFormat("dd/MM/yyyy");
    private static final SimpleDateFormat DATE_FORMAT_TIME = new SimpleDateFormat("HH:mm:ss");
    private static final SimpleDateFormat DATE_FORMAT_TRIMMED = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
    private static final SimpleDateFormat TIME_FORMAT_SHORT = new SimpleDateFormat("HH:mm");
    private static final SimpleDateFormat DATE_TIME_FORMAT_SHORT = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	public static String convertTimeStampToDateString(long timeStamp)
	{
		return convertTimeStampToDateString(timeStamp, DateFormatType.FULL);
	}

    public static synchronized String convertTimeStampToDateString(long timeStamp, DateFormatType formatType)
    {
        // The "NA" default is returned for any negative timestamp, including -1, the value the
        // parse method uses to report failure.
        String res = "NA";
        if(timeStamp >= 0)
        {
            Calendar cal = Calendar.getInstance();
	        cal.setTimeInMillis(timeStamp);
	        Date date = cal.getTime();
	        // DATE_SHORT outputs date and time (yyyy-MM-dd HH:mm). A null formatType makes the
	        // switch throw NullPointerException.
	        switch (formatType)
	        {
                case DATE:
	                res = DATE_FORMAT_DATE.format(date);
                    break;
                case TIME_SHORT:
                    res = TIME_FORMAT_SHORT.format(date);
                    break;
                case DATE_SHORT:
                    res = DATE_TIME_FORMAT_SHORT.format(date);
                    break;
	            case TIME:
		            res = DATE_FORMAT_TIME.format(date);
		            break;

	            case TRIMMED:
		            res = DATE_FORMAT_TRIMMED.format(date);
		            break;
	            case FULL:
	            default:
		            res = DATE_FORMAT_FULL.format(date);
            }

        }
        return res;
    }

    public static long convertDateStringToTimeStamp(String dateString){
        // Only the FULL pattern is reachable from outside the class, so input must look like
        // yyyy-MM-dd_HH-mm-ss.SSS.
        return convertDateStringToTimeStamp(dateString, DateFormatType.FULL);
    }

    public static long roundToNearestMinutes(long timeInMillis, int minutes)
    {
        long msInBucket = TimeUnit.MINUTES.toMillis(minutes);
        // Rounds half up to the nearest bucket. For example, minutes=15 gives 900,000 ms, and
        // 1,350,000 / 900,000 = 1.5 rounds to 2, giving 1,800,000.
        return msInBucket * (Math.round((double)timeInMillis / msInBucket));
    }
    
    public long roundDownToNearestMinutes(long timeInMillis, int minutes)
    {
        long msInBucket = TimeUnit.MINUTES.toMillis(minutes);
        // Integer division truncates: 1,350,000 with 15 minutes gives 1 × 900,000 = 900,000. A
        // minutes value of zero throws ArithmeticException.
        return msInBucket * (timeInMillis / msInBucket);
    }

    private static synchronized long convertDateStringToTimeStamp(String dateStr, DateFormatType formatType){
        // -1 signals a null, empty or unparseable string.
        long timeStamp = -1;
        if(dateStr != null && !dateStr.isEmpty())
        {
            try
            {
                switch (formatType)
                {
	                case DATE:
		                Date date = DATE_FORMAT_DATE.parse(dateStr);
		                timeStamp = date.getTime();
		                break;
	                case TIME:
		                // The time-only patterns parse onto the epoch date, so the result is just
		                // the time-of-day offset in the default zone.
		                date = DATE_FORMAT_TIME.parse(dateStr);
		                timeStamp = date.getTime();
		                break;
                    case TRIMMED:
		                date = DATE_FORMAT_TRIMMED.parse(dateStr);
		                timeStamp = date.getTime();
		                break;
                    case TIME_SHORT:
                        date = TIME_FORMAT_SHORT.parse(dateStr);
                        timeStamp = date.getTime();
                        break;
                    case DATE_SHORT:
                        date = DATE_TIME_FORMAT_SHORT.parse(dateStr);
                        timeStamp = date.getTime();
                        break;

	                case FULL:
	                default:
		                date = DATE_FORMAT_FULL.parse(dateStr);
		                timeStamp = date.getTime();
                }
            } catch (ParseException e) {
               // A ParseException is logged rather than rethrown, so callers must check for -1.
               TSOLogger.get().e(TAG, "Failed to convert Date STR: " + dateStr + " to timeStamp", e);
            }
        }
        return timeStamp;
    }


}
