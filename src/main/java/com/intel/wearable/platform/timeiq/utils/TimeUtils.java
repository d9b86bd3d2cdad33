/*
 * Formats an epoch-millisecond time as a date and millisecond time string in the default time
 * zone, using a new formatter on each call.
 */
package com.intel.wearable.platform.timeiq.utils;

import java.text.SimpleDateFormat;

public class TimeUtils {

    private static final String DATA_FORMAT = "yyyy-MM-dd' 'HH:mm:ss.SSS";

    public static String convertLongToISOTime(long time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATA_FORMAT);
        return simpleDateFormat.format(time);
    }

}
