/*
 * Converts between timestamps and named parts of the day, using Calendar in the JVM default time
 * zone unless a zone is passed in. getTimeRangeForType turns a TimeRangeType into a concrete
 * millisecond range on a given day, and can push that range one day forward once it has ended.
 * calcNextValidTimeRangeType steps through parts of the day with getNextPartOfDay, using
 * getTimeRangeForType until a range stays on the given day. Overloads that take no "now" read the
 * clock from the ITSOTimeUtil that ClassFactory resolves, so that service must be registered
 * before they run.
 */
package com.intel.wearable.platform.timeiq.common.time;

import com.intel.wearable.platform.timeiq.api.triggers.time.TimeTrigger;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.common.utils.time.PlacesTimeFormatUtil;

import java.util.Calendar;
import java.util.TimeZone;

public class TimeTriggerUtil {

    /**
     * Adds 90 minutes to the current time before the start-of-day check is applied.
     */
    private static final int TIME_TO_ADD_IF_NOW_IS_BEFORE_START_OF_DAY = (1 * 60) + 30;
    private static final int CURRENT_TIME_HOUR_START_DAY = 8;
    private static final int CURRENT_TIME_MIN_START_DAY = 0;
    private static final int ROUND_TO_NEAREST = 5;

    /**
     * Returns the current time plus 90 minutes, pushed to 08:00 when that lands before 8 o'clock,
     * then handed to roundToNearestMinutes with a step of 5. For example, 23:00 plus 90 minutes is
     * 00:30 the next day, which is moved to 08:00 that same next day. A time of 06:00 gives 07:30,
     * which also becomes 08:00.
     */
    public static long calculateLaterTodayTime() {
        ITSOTimeUtil lService = ClassFactory.getInstance().resolve(ITSOTimeUtil.class);
        long currentTime = lService.getCurrentTimeMillis();
        Calendar tempCalendar = Calendar.getInstance();
        tempCalendar.setTimeInMillis(currentTime);
        tempCalendar.add(Calendar.MINUTE, TIME_TO_ADD_IF_NOW_IS_BEFORE_START_OF_DAY);
        // Compares the hour after adding, so a late-evening now that rolls past midnight also
        // lands on 08:00 of the next day.
        if (tempCalendar.get(Calendar.HOUR_OF_DAY) < CURRENT_TIME_HOUR_START_DAY)
        {
            tempCalendar.set(Calendar.HOUR_OF_DAY, CURRENT_TIME_HOUR_START_DAY);
            tempCalendar.set(Calendar.MINUTE, CURRENT_TIME_MIN_START_DAY);
            tempCalendar.set(Calendar.SECOND, 0);
            tempCalendar.set(Calendar.MILLISECOND, 0);
        }

        return PlacesTimeFormatUtil.roundToNearestMinutes(tempCalendar.getTimeInMillis(), ROUND_TO_NEAREST);
    }

    public static TimeRangeType getPartOfDayForTime(long pTime)
    {
        TimeZone localTimeZone = TimeZone.getDefault();
        return getPartOfDayForTime(pTime, localTimeZone);
    }

    /**
     * Buckets the hour in the given zone. Every hour from 0 to 23 matches a branch, so WHEN_FREE
     * is never returned. Hours 0 to 5 also map to EARLY_MORNING, even though getTimeRangeForType
     * starts that range at 06:00.
     */
    public static TimeRangeType getPartOfDayForTime(long pTime, TimeZone pTimeZone)
    {
        Calendar timeCalendar = Calendar.getInstance(pTimeZone);
        timeCalendar.setTimeInMillis(pTime);
        int hour = timeCalendar.get(Calendar.HOUR_OF_DAY);
        TimeRangeType retVal = TimeRangeType.WHEN_FREE;

        if (hour < 8)
        {
            retVal = TimeRangeType.EARLY_MORNING;
        }
        else if (hour < 12)
        {
            retVal = TimeRangeType.MORNING;
        }
        else if (hour < 14)
        {
            retVal = TimeRangeType.NOON;
        }
        else if (hour < 18)
        {
            retVal = TimeRangeType.AFTERNOON;
        }
        else if (hour < 21)
        {
            retVal = TimeRangeType.EVENING;
        }
        else if (hour >= 21)
        {
            retVal = TimeRangeType.NIGHT;
        }

        return retVal;
    }

    public static TimeRange getTimeRangeForType(long pTimeInRange, TimeRangeType pTimeRangeType, boolean pAllowRangesLowerThanNow)
    {
        // Supplies the current time from ITSOTimeUtil as the "now" used by the roll-forward check
        // and by the WHEN_FREE today test.
        return getTimeRangeForType(pTimeInRange, pTimeRangeType, pAllowRangesLowerThanNow, ClassFactory.getInstance().resolve(ITSOTimeUtil.class).getCurrentTimeMillis());
    }


    /**
     * Builds the range for the given part of the day on the calendar day of pTimeInRange, in the
     * default zone. Each range runs from the whole hour to the last millisecond before the next
     * part starts, for example MORNING is 08:00:00.000 to 11:59:59.999.
     */
    public static TimeRange getTimeRangeForType(long pTimeInRange, TimeRangeType pTimeRangeType, boolean pAllowRangesLowerThanNow, long pNowInMilies)
    {
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(pTimeInRange);
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(pTimeInRange);
        switch (pTimeRangeType)
        {
            case EARLY_MORNING:
                start.set(Calendar.HOUR_OF_DAY, 6);
                start.set(Calendar.MINUTE, 0);
                start.set(Calendar.SECOND, 0);
                start.set(Calendar.MILLISECOND, 0);

                end.set(Calendar.HOUR_OF_DAY, 7);
                end.set(Calendar.MINUTE, 59);
                end.set(Calendar.SECOND, 59);
                end.set(Calendar.MILLISECOND, 999);
                break;

            case MORNING:
                start.set(Calendar.HOUR_OF_DAY, 8);
                start.set(Calendar.MINUTE, 0);
                start.set(Calendar.SECOND, 0);
                start.set(Calendar.MILLISECOND, 0);

                end.set(Calendar.HOUR_OF_DAY, 11);
                end.set(Calendar.MINUTE, 59);
                end.set(Calendar.SECOND, 59);
                end.set(Calendar.MILLISECOND, 999);
                break;

            case NOON:
                start.set(Calendar.HOUR_OF_DAY, 12);
                start.set(Calendar.MINUTE, 0);
                start.set(Calendar.SECOND, 0);
                start.set(Calendar.MILLISECOND, 0);

                end.set(Calendar.HOUR_OF_DAY, 13);
                end.set(Calendar.MINUTE, 59);
                end.set(Calendar.SECOND, 59);
                end.set(Calendar.MILLISECOND, 999);
                break;

            case AFTERNOON:
                start.set(Calendar.HOUR_OF_DAY, 14);
                start.set(Calendar.MINUTE, 0);
                start.set(Calendar.SECOND, 0);
                start.set(Calendar.MILLISECOND, 0);

                end.set(Calendar.HOUR_OF_DAY, 17);
                end.set(Calendar.MINUTE, 59);
                end.set(Calendar.SECOND, 59);
                end.set(Calendar.MILLISECOND, 999);
                break;

            case EVENING:
                start.set(Calendar.HOUR_OF_DAY, 18);
                start.set(Calendar.MINUTE, 0);
                start.set(Calendar.SECOND, 0);
                start.set(Calendar.MILLISECOND, 0);

                end.set(Calendar.HOUR_OF_DAY, 20);
                end.set(Calendar.MINUTE, 59);
                end.set(Calendar.SECOND, 59);
                end.set(Calendar.MILLISECOND, 999);
                break;

            case NIGHT:
                start.set(Calendar.HOUR_OF_DAY, 21);
                start.set(Calendar.MINUTE, 0);
                start.set(Calendar.SECOND, 0);
                start.set(Calendar.MILLISECOND, 0);

                end.set(Calendar.HOUR_OF_DAY, 23);
                end.set(Calendar.MINUTE, 59);
                end.set(Calendar.SECOND, 59);
                end.set(Calendar.MILLISECOND, 999);
                break;

            case WHEN_FREE:
                // Picks the whole-day window when pTimeInRange falls on the same day of year as
                // pNowInMilies. Any other day gets the narrower window.
                Calendar today = Calendar.getInstance();
                today.setTimeInMillis(pNowInMilies);
                int currentDayOfYear = today.get(Calendar.DAY_OF_YEAR);

                if (start.get(Calendar.DAY_OF_YEAR) == currentDayOfYear) {
                    // Sets today's window to 00:00 through 23:59:59.999. Any other day gets 09:00
                    // through 20:59:59.999 once the minute, second and millisecond fields are set
                    // below.
                    start.set(Calendar.HOUR_OF_DAY, 0);
                    end.set(Calendar.HOUR_OF_DAY, 23);
                }
                else {
                    start.set(Calendar.HOUR_OF_DAY, 9);
                    end.set(Calendar.HOUR_OF_DAY, 20);
                }

                start.set(Calendar.MINUTE, 0);
                start.set(Calendar.SECOND, 0);
                start.set(Calendar.MILLISECOND, 0);

                end.set(Calendar.MINUTE, 59);
                end.set(Calendar.SECOND, 59);
                end.set(Calendar.MILLISECOND, 999);
                break;
        }

        // Moves a range that has already ended forward by exactly one day, and only once. For
        // example, MORNING on today's date with now at 13:00 becomes tomorrow 08:00 to
        // 11:59:59.999.
        if (!pAllowRangesLowerThanNow)
        {
            if (end.getTimeInMillis() < pNowInMilies)
            {
                start.add(Calendar.DAY_OF_YEAR, 1);
                end.add(Calendar.DAY_OF_YEAR, 1);
            }
        }

        return new TimeRange(start.getTimeInMillis(),end.getTimeInMillis());
    }

    public static TimeRangeType getNextPartOfDay(TimeRangeType partOfDay)
    {
        // Gives null for NIGHT and WHEN_FREE, and calcNextValidTimeRangeType relies on that null
        // to stop its search.
        TimeRangeType retVal = null;
        if (partOfDay == TimeRangeType.EARLY_MORNING)
            retVal = TimeRangeType.MORNING;
        else if (partOfDay == TimeRangeType.MORNING)
            retVal= TimeRangeType.NOON;
        else if (partOfDay== TimeRangeType.NOON)
            retVal = TimeRangeType.AFTERNOON;
        else if (partOfDay == TimeRangeType.AFTERNOON)
            retVal = TimeRangeType.EVENING;
        else if (partOfDay == TimeRangeType.EVENING)
            retVal = TimeRangeType.NIGHT;

        return retVal;

    }

    /**
     * Finds the first part of the day, starting from MORNING, whose range built for timerTime has
     * not been pushed to another day. The roll-forward check compares against the real clock, not
     * timerTime. For example, with timerTime and the clock both at 13:00 today, MORNING ends at
     * 11:59:59.999, is moved to tomorrow and fails. NOON ends at 13:59:59.999 and stays today, so
     * the result is NOON. If NIGHT also moves, the result is WHEN_FREE.
     */
    public static TimeRangeType calcNextValidTimeRangeType(long timerTime) {
        Calendar now = Calendar.getInstance();
        Calendar rangeEnd = Calendar.getInstance();
        now.setTimeInMillis(timerTime);
        int currentDayOfYear = now.get(Calendar.DAY_OF_YEAR);

        boolean found = true;
        TimeRange timeRange;

        // Starts the search at MORNING, so EARLY_MORNING is never returned.
        TimeRangeType trType = TimeRangeType.MORNING;
        while (found) {
            timeRange = getTimeRangeForType(timerTime, trType, false);
            rangeEnd.setTimeInMillis(timeRange.getEnd());
            // A different day of year at the range end means getTimeRangeForType moved the range
            // forward because it had already ended.
            if (currentDayOfYear != rangeEnd.get(Calendar.DAY_OF_YEAR)) {
                found = true;
                trType = getNextPartOfDay(trType);
                if (trType == null) {
                    trType = TimeRangeType.WHEN_FREE;
                    found = false;
                }

            } else
                found = false;
        }
        return trType;
    }

    /**
     * get trigger time of a time trigger
     */
    public static long getTriggerTime(TimeTrigger pTimeTrigger){

        // Prefers an explicit trigger time, then falls back to the start of the trigger's time
        // range. It returns 0 when neither is set.
        long triggerTime = 0;
        Long pttime = pTimeTrigger.getTriggerTime();
        if( pttime != null){
            triggerTime = pttime;
        }else{
            TimeRange timerange = pTimeTrigger.getTimeRange();
            triggerTime = timerange != null ? timerange.getStart() : 0;
        }
        return triggerTime;
    }

}
