/*
 * Defines the clock and calendar queries that time-dependent code reads: the current time, day
 * boundaries, relative-day tests, hour and minute checks, and time zone offset comparisons.
 * Implementations decide where "now" comes from. In the implementations shown here, every relative
 * check, such as isToday, reads the current time, so a subclass that replaces getCurrentTimeMillis
 * can shift the whole set of answers.
 */
package com.intel.wearable.platform.timeiq.common.utils.time;

import java.util.Calendar;

public interface ITSOTimeUtil {
    int dayOfWeek(long time);

    long endOfDayTime(long time);

    /**
     * TSOTimeUtil returns the system clock here; the mock and offset subclasses override it to
     * supply shifted or fixed times.
     */
    long getCurrentTimeMillis();

    int getDayOfWeek(long time);

    int getDayOfYear(long time);

    long getDayStartTimeInMillis(int dayOffset);

    /**
     * In TSOTimeUtil the millisecond difference is truncated to whole days, so the result can be
     * negative for past times.
     */
    long getNumberOfDaysFromNow(long time);

    String getTimeZoneId();

    Calendar getTodayCalendar(int dayOffset, int hour, int minute, int second, int millis);

    long getTodayTimeInMillis(int hour, int minute, int second, int millis);

    boolean isAllDay(long startTime, long endTime);

    boolean isHourOfDay(int hour);

    boolean isInLastNumberOfDays(long time, int days);

    boolean isInSameDay(long timestamp1, long timestamp2);

    boolean isMinuteOfHour(int minute);

    boolean isNowTimeAfterOrEqualHour(int hour);

    boolean isSameTimeZone(String fromTimeZoneID, String toTimeZoneID);

    boolean isThisWeek(long time);

    boolean isTimeAfterOrEqualHour(long time, int hour);

    boolean isToday(long time);

    boolean isTomorrow(long time);

    boolean isYesterday(long time);

    long startOfDayTime(long time);

    boolean timeIsInTheFuture(long time);

    long updateTimeAccordingToTimeZone(long timeInMillis, String fromTimeZoneID, String toTimeZoneID);
}
