/*
 * Static helpers that read the device clock in the default time zone: one checks whether a
 * timestamp falls on today's date, one builds today's zero-padded day with a short month name, and
 * one renders a timestamp as 24-hour hours and minutes.
 */
package com.intel.wearable.tlc.utils;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtils {

    public static boolean isSameDay(long timeMiliseconds) {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(timeMiliseconds);
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }

    public static String getDayAndMonth() {
        Calendar calendar = Calendar.getInstance();

        String day;
        // Pads single-digit days, so the 5th of March gives "05 Mar" when the default locale is
        // English.
        if(calendar.get(Calendar.DAY_OF_MONTH) < 10){
            day = "0" + calendar.get(Calendar.DAY_OF_MONTH);
        }
        else {
            day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        }
        int month = calendar.get(Calendar.MONTH);

        return day + " " + new DateFormatSymbols().getShortMonths()[month];
    }

    public static String formatTime(long timestamp) {
        Date date = new Date(timestamp);
        return new SimpleDateFormat("HH:mm", Locale.US).format(date);
    }
}
