/*
 * Implements the time utility queries on java.util.Calendar in the JVM default time zone. Every
 * "relative to now" method takes the current instant from getCurrentTimeMillis rather than from
 * the system clock directly. This lets subclasses move "now" for all of them at once. Day tests
 * compare year plus day-of-year, and week tests add a correction for weeks that straddle New Year.
 */
package com.intel.wearable.platform.timeiq.common.utils.time;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class TSOTimeUtil implements ITSOTimeUtil {

	public long getCurrentTimeMillis()
	{
		return System.currentTimeMillis();
	}

    public boolean timeIsInTheFuture(long time)
    {
        return time > getCurrentTimeMillis();
    }

    @Override
    public long updateTimeAccordingToTimeZone(long timeInMillis, String fromTimeZoneID, String toTimeZoneID)
    {
        if ((fromTimeZoneID != null) && (toTimeZoneID != null)) {
            TimeZone fromTimeZone = TimeZone.getTimeZone(fromTimeZoneID);
            TimeZone toTimeZone = TimeZone.getTimeZone(toTimeZoneID);

            //Gap between Time Zones without DST
            int gapInZoneOffset = fromTimeZone.getRawOffset() - toTimeZone.getRawOffset();

            //Calc Time with DST
            int currentTimeZoneDSTOffset = fromTimeZone.getDSTSavings() + gapInZoneOffset - toTimeZone.getDSTSavings();
            timeInMillis += currentTimeZoneDSTOffset;
        }
        return timeInMillis;
    }

    @Override
    public boolean isSameTimeZone(String fromTimeZoneID, String toTimeZoneID)
    {
        TimeZone fromTimeZone = TimeZone.getTimeZone(fromTimeZoneID);
        TimeZone toTimeZone = TimeZone.getTimeZone(toTimeZoneID);

        //Gap between Time Zones without DST
        int gapInZoneOffset = fromTimeZone.getRawOffset() - toTimeZone.getRawOffset();

        //Calc Time with DST
        int currentTimeZoneDSTOffset = fromTimeZone.getDSTSavings() + gapInZoneOffset - toTimeZone.getDSTSavings();

        return 0 == currentTimeZoneDSTOffset;
    }

	public boolean isToday(long time){

		final Calendar now = Calendar.getInstance();
		now.setTimeInMillis(getCurrentTimeMillis());

		final Calendar day = Calendar.getInstance();
		day.setTimeInMillis(time);

		// Both year and day-of-year must match; day-of-year alone would equate the same date in
		// different years.
		return now.get(Calendar.YEAR) == day.get(Calendar.YEAR) &&  now.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR);
	}

	@Override
	public boolean isTomorrow(long time)
	{
		final Calendar tomorrow = Calendar.getInstance();
		tomorrow.setTimeInMillis(getCurrentTimeMillis());
		// Calendar.add rolls over month and year ends, so on Dec 31 the target is Jan 1 of the
		// next year.
		tomorrow.add(Calendar.DAY_OF_YEAR, 1);

		final Calendar day = Calendar.getInstance();
		day.setTimeInMillis(time);

		return tomorrow.get(Calendar.YEAR) == day.get(Calendar.YEAR) &&
				tomorrow.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR);
	}

	@Override
	public boolean isYesterday(long time)
	{
		final Calendar tomorrow = Calendar.getInstance();
		tomorrow.setTimeInMillis(getCurrentTimeMillis());
		// The variable holds the day before now; subtracting rolls back across a year boundary.
		tomorrow.add(Calendar.DAY_OF_YEAR, -1);

		final Calendar day = Calendar.getInstance();
		day.setTimeInMillis(time);

		return tomorrow.get(Calendar.YEAR) == day.get(Calendar.YEAR) &&
				tomorrow.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR);
	}
	
	@Override
	public boolean isThisWeek(long time)
	{

		// WEEK_OF_YEAR numbering depends on the default locale's first day of week and minimal
		// days in the first week.
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(getCurrentTimeMillis());

		int nowWeekOfYear = now.get(Calendar.WEEK_OF_YEAR);
		// The plain YEAR field is wrong for straddling weeks, so weekYear is used instead.
		int nowYear = weekYear(now);

		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(time);

		int dayWeekOfYear = day.get(Calendar.WEEK_OF_YEAR);
		int dayYear = weekYear(day);

		boolean thisWeek = (nowWeekOfYear == dayWeekOfYear) && (nowYear ==  dayYear);
		return thisWeek;
	}

	/**
	 * Assigns a week to the year it is numbered in. For example, Dec 30 in week 1 belongs to
	 * year+1, and Jan 1 in week 52 or 53 belongs to year-1.
	 */
	private static int weekYear(Calendar cal) {
		int year = cal.get(Calendar.YEAR);
		int week = cal.get(Calendar.WEEK_OF_YEAR);
		int month = cal.get(Calendar.MONTH);
		if (week == 1 && month == Calendar.DECEMBER) {
			return year + 1;
		}
		if (week >= 52 && month == Calendar.JANUARY) {
			return year - 1;
		}
		return year;
	}

	public String getTimeZoneId() {
		return Calendar.getInstance().getTimeZone().getID();
	}

	public boolean isNowTimeAfterOrEqualHour(int hour) {
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(getCurrentTimeMillis());
		return now.get(Calendar.HOUR_OF_DAY) >= hour;
	}

    @Override
    public boolean isTimeAfterOrEqualHour(long time, int hour)
    {
        Calendar timeCalendar = Calendar.getInstance();
        timeCalendar.setTimeInMillis(time);
        return timeCalendar.get(Calendar.HOUR_OF_DAY) >= hour;
    }

	public boolean isInLastNumberOfDays(long time, int days)
    {
		final Calendar now = Calendar.getInstance();
		now.setTimeInMillis(getCurrentTimeMillis());
		// Moves now back by days calendar days, so DST changes do not alter the count. The test is
		// strictly after that point, so times in the future also return true.
		now.add(Calendar.DAY_OF_YEAR, days * -1);
		Calendar timeCal = Calendar.getInstance();
		timeCal.setTimeInMillis(time);
		return timeCal.after(now);
	}

	public long getNumberOfDaysFromNow(long time) {
		long timeDiffFromNow = time - getCurrentTimeMillis();
		// toDays truncates toward zero: +36h gives 1, -36h gives -1, and anything under 24h either
		// way gives 0.
		return TimeUnit.MILLISECONDS.toDays(timeDiffFromNow);
	}

	public int dayOfWeek(long time) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		return cal.get(Calendar.DAY_OF_WEEK);
	}

    public long startOfDayTime(long time)
    {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(time);
        // Sets local midnight on the same calendar date; MILLISECOND must be cleared too, or the
        // result keeps the input's leftover milliseconds.
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        return now.getTimeInMillis();
    }

    @Override
    public long endOfDayTime(long time)
    {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(time);
        // Returns the last millisecond of the local day, 23:59:59.999, which isAllDay compares
        // against exactly.
        now.set(Calendar.HOUR_OF_DAY, 23);
        now.set(Calendar.MINUTE, 59);
        now.set(Calendar.SECOND, 59);
        now.set(Calendar.MILLISECOND, 999);
        return now.getTimeInMillis();
    }

    public int getDayOfWeek(long currentTime) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(currentTime);
        return cal.get(Calendar.DAY_OF_WEEK);
    }

	public int getDayOfYear(long currentTime) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(currentTime);
		return cal.get(Calendar.DAY_OF_YEAR);
	}


	public Calendar getTodayCalendar(int dayOffset, int hour, int minute, int second, int millis){
		Calendar calendar =  Calendar.getInstance();
		calendar.setTimeInMillis(getCurrentTimeMillis());
		calendar.set( Calendar.HOUR_OF_DAY, hour );
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, second);
		calendar.set(Calendar.MILLISECOND, millis);
		// The time fields are set first and the day offset added last, so the offset moves across
		// month and year ends while keeping the chosen time.
		calendar.add(Calendar.DAY_OF_MONTH, dayOffset);
		return calendar;
	}

	public long getTodayTimeInMillis(int hour, int minute, int second, int millis){
		return getTodayCalendar( 0, hour,  minute,  second,  millis).getTimeInMillis();
	}

	public long getDayStartTimeInMillis(int dayOffset) {
		// Offset 0 gives today's local midnight, 1 gives tomorrow's, and -1 gives yesterday's.
		return getTodayCalendar( dayOffset,0,0,0,0).getTimeInMillis();
	}

	public boolean isAllDay(long startTime,long endTime){

		long start = startOfDayTime(startTime);
		long end = endOfDayTime(endTime);
		// True only when startTime is exactly local midnight and endTime exactly 23:59:59.999 of
		// its own day; the two may be on different days.
		if(start == startTime && end == endTime)
			return true;
		else
			return false;
	}

	public boolean isInSameDay(long timestamp1,long timestamp2){
		Calendar cal1 = Calendar.getInstance();
		cal1.setTimeInMillis(timestamp1);
		Calendar cal2 = Calendar.getInstance();
		cal2.setTimeInMillis(timestamp2);
		return (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)) && (cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
	}

	public boolean isHourOfDay(int hour) {
		return (hour>=0 && hour <= 23);
	}

	public boolean isMinuteOfHour(int minute) {
		return (minute>=0 && minute <= 59);
	}
}
