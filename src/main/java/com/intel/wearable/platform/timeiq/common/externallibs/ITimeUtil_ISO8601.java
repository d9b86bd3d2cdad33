/*
 * Declares conversions between epoch milliseconds and ISO 8601 text, plus current-time strings
 * shifted by whole minutes.
 */
package com.intel.wearable.platform.timeiq.common.externallibs;

import java.text.ParseException;

public interface ITimeUtil_ISO8601 {

    String millisAsISO(long millis);
    String nowAsISO();
    String minusMinutesFromNow(int minus);
    String addMinutesToNow(int plus);
    long getMillisFromIso(String iso) throws ParseException;


}
