/*
 * Static helpers for recurring reminders: they expand a recurrence rule into an ascending list of
 * start times, derive a first instance from a trigger, validate a rule's fields and build short
 * display text. The int fields of RecurrenceDetails use -1 for "unset".
 * calculateStartTimesForRecurrence replaces those with defaults before expanding, and
 * validateRecurrentDetails checks the same fields per recurrence type. Date arithmetic goes
 * through a Calendar in the default time zone, so the time of day of the starting instant is kept
 * as days, weeks, months or years are added. No state is shared between calls.
 */
package com.intel.wearable.platform.timeiq.recurrence;

import com.intel.wearable.platform.timeiq.api.common.recurrence.RecurrenceDetails;
import com.intel.wearable.platform.timeiq.api.common.recurrence.RecurrenceType;
import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;
import com.intel.wearable.platform.timeiq.api.triggers.TriggerType;
import com.intel.wearable.platform.timeiq.api.triggers.place.PlaceTrigger;
import com.intel.wearable.platform.timeiq.api.triggers.time.TimeTrigger;
import com.intel.wearable.platform.timeiq.api.triggers.wakeUp.WakeUpTrigger;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.time.TimeRange;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class RecurrenceUtils {
    /**
     * Display fragments appended by getRecurrenceText after "Repeats "; EVERY_WEEK_TEXT ends in a
     * space because the day list from getWeeklyDaysText follows it.
     */
    public static final String ONCE_A_MONTH_TEXT = "every month";
    public static final String EVERY_WEEK_TEXT = "every ";
    public static final String EVERY_TWO_WEEKS_TEXT = "every two weeks";
    public static final String EVERY_THREE_WEEKS_TEXT = "every three weeks";
    public static final String EVERY_DAY_TEXT = "every day";

    /**
     * Short day names chosen by getWeeklyDaysText for Calendar.DAY_OF_WEEK values 1 (Sunday)
     * through 7 (Saturday).
     */
    public static final String SUNDAY_SHORT_DISPLAY = "Sun";
    public static final String MONDAY_SHORT_DISPLAY = "Mon";
    public static final String TUESDAY_SHORT_DISPLAY = "Tue";
    public static final String WEDNESDAY_SHORT_DISPLAY = "Wed";
    public static final String THURSDAY_SHORT_DISPLAY = "Thu";
    public static final String FRIDAY_SHORT_DISPLAY = "Fri";
    public static final String SATURDAY_SHORT_DISPLAY = "Sat";

    /**
     * Log tag used when createBaseRecurrenceInstanceFromTrigger meets an unsupported trigger type.
     */
    private static final String TAG = "TSO_RecurrenceUtils";

    /**
     * Converts the inner details to a public RecurrenceDetails and delegates, so both overloads
     * share one expansion algorithm.
     */
    public static List<Long> calculateStartTimesForRecurrence(long initialRecurrenceTime, RecurrenceDetailsInner recurrenceDetailsInner) {
        return calculateStartTimesForRecurrence(initialRecurrenceTime, (RecurrenceDetails) recurrenceDetailsInner.createRecurrenceDetails());
    }

    //initialRecurrenceTime is the start of the next period to look for trigger for that recurrence
    public static List<Long> calculateStartTimesForRecurrence(long initialRecurrenceTime, RecurrenceDetails recurrenceDetails) {
        // The result is capped by both the end time and the occurrence count, and a time equal to
        // the end time is still included. Recurrence types without a case below yield an empty
        // list.
        Long[] startTimes;

        List<Long> recurrenceStartTimes = new ArrayList<>();

        // get recurrence params
        boolean recurrentIsForever = recurrenceDetails.isNoEndDate();
        int recurrenceIntervals = recurrenceDetails.getRecurInterval();
        int numberOfOccurrences = recurrenceDetails.getNumberOfOccurrences();
        List<Integer> daysOfWeek = recurrenceDetails.getDaysOfWeek();
        long recurrenceEndDate = recurrenceDetails.getEndTime();
        RecurrenceType recurrenceType = recurrenceDetails.getRecurrenceType();

        //initial check, if recurrence doesn't get any parameter then default them
        //defaults:
        //recurrenceIntervals=1
        //EndTime=Long.MAX
        //NumberOfOccurrence=365

        if (recurrenceIntervals == -1) {
            // An interval of one means every day, week, month or year.
            recurrenceIntervals = 1;
        }
        // An open-ended rule or an unset end time both lift the end bound to Long.MAX_VALUE,
        // leaving the occurrence count as the only limit.
        if ((recurrentIsForever) || (recurrenceEndDate == -1)) {
            recurrenceEndDate = Long.MAX_VALUE;
        } else if (recurrenceEndDate == -1) {
            recurrenceEndDate = 0;
        }
        // Gives an open-ended rule a finite result.
        if (numberOfOccurrences == -1) {
            numberOfOccurrences = 365; //the max number of recurrence time we will calculate
        }

        Calendar calendar = Calendar.getInstance();
        int i;
        long calculatedTime;
        i = 0;
        switch (recurrenceType) {
            case DAILY:
                // DAILY: each occurrence is computed from initialRecurrenceTime plus i*interval
                // days, not from the previous one. With interval 2 and count 3 the result is
                // start, start+2 days and start+4 days. initialRecurrenceTime itself is the first
                // entry when it does not exceed the end time.
                calculatedTime = initialRecurrenceTime;
                while ((calculatedTime <= recurrenceEndDate) && (i < numberOfOccurrences)) {
                    recurrenceStartTimes.add(calculatedTime);
                    i++;
                    calendar.setTimeInMillis(initialRecurrenceTime);
                    calendar.add(Calendar.DATE, i * recurrenceIntervals);
                    calculatedTime = calendar.getTimeInMillis();
                }
                break;

            case WEEKLY:
                startTimes = new Long[daysOfWeek.size()];
                //for each day (of the daysOfWeek list) create the first startTime to be associate with the recurrence
                for (i = 0, calculatedTime = 0; i < daysOfWeek.size(); i++) {
                    calendar.setTimeInMillis(initialRecurrenceTime);
                    // Moves to the requested weekday within the calendar's current week and keeps
                    // the time of day. Which days form that week depends on the default locale's
                    // first day of week.
                    calendar.set(Calendar.DAY_OF_WEEK, daysOfWeek.get(i));

                    calculatedTime = calendar.getTimeInMillis();
                    // A weekday earlier than the initial time is pushed forward by one whole
                    // interval of weeks, not just to the next week. For example, with days Mon and
                    // Wed, interval 2 and a Tuesday start, Wed stays in this week and Mon moves
                    // two weeks ahead.
                    if (calculatedTime < initialRecurrenceTime) {
                        calendar.add(Calendar.WEEK_OF_YEAR, recurrenceIntervals);
                        calculatedTime = calendar.getTimeInMillis();
                    }
                    startTimes[i] = calculatedTime;
                }
                //startTimes contain initial start time of each day in the current week.
                Arrays.sort(startTimes);

                // The sorted slots are walked round-robin: index picks the day slot and
                // weekIteration picks how many intervals of weeks to add. Continuing the example,
                // i = 0..3 gives Wed, Mon+2w, Wed+2w and Mon+4w. numberOfOccurrences counts
                // entries across all days, not per day.
                i = 0;
                // done is true while iteration should continue. An empty day list skips the loop
                // and returns an empty list. Otherwise the loop stops at the first time past the
                // end or once the count is reached.
                boolean done = startTimes.length > 0;
                while (done) {
                    int index = i % startTimes.length;
                    int weekIteration = i / startTimes.length;
                    calendar.setTimeInMillis(startTimes[index]);
                    calendar.add(Calendar.WEEK_OF_YEAR, weekIteration * recurrenceIntervals);
                    calculatedTime = calendar.getTimeInMillis();
                    done = (calculatedTime <= recurrenceEndDate) && (i < numberOfOccurrences);
                    i++;
                    if (done) {
                        recurrenceStartTimes.add(calculatedTime);
                    }
                }
                break;
            case MONTHLY:
                // MONTHLY: places the day of month in the initial month. If that date falls before
                // the initial time, it moves forward by one interval of months.
                calendar.setTimeInMillis(initialRecurrenceTime);
                calendar.set(Calendar.DAY_OF_MONTH, recurrenceDetails.getDayOfMonth());
                if (calendar.getTimeInMillis() < initialRecurrenceTime) {
                    calendar.add(Calendar.MONTH, recurrenceIntervals);
                }
                calculatedTime = calendar.getTimeInMillis();
                long initialStartTime = calculatedTime;
                while ((calculatedTime <= recurrenceEndDate) && (i < numberOfOccurrences)) {
                    recurrenceStartTimes.add(calculatedTime);
                    i++;
                    // Each occurrence is added from initialStartTime, not from the previous one,
                    // so Calendar's clamping in short months does not accumulate. Jan 31 plus one
                    // month gives the last day of February, and plus two months gives Mar 31.
                    calendar.setTimeInMillis(initialStartTime);
                    calendar.add(Calendar.MONTH, i * recurrenceIntervals);
                    calculatedTime = calendar.getTimeInMillis();
                }
                break;
            case YEARLY:
                calendar.setTimeInMillis(initialRecurrenceTime);
                calendar.set(Calendar.DAY_OF_MONTH, recurrenceDetails.getDayOfMonth());
                // monthOfYear is the zero-based Calendar.MONTH value, matching the 0-11 range that
                // validateRecurrentDetails accepts.
                calendar.set(Calendar.MONTH, recurrenceDetails.getMonthOfYear());
                if (calendar.getTimeInMillis() < initialRecurrenceTime) {
                    calendar.add(Calendar.YEAR, recurrenceIntervals);
                }
                calculatedTime = calendar.getTimeInMillis();
                long startTime = calculatedTime;
                while ((calculatedTime <= recurrenceEndDate) && (i < numberOfOccurrences)) {
                    recurrenceStartTimes.add(calculatedTime);
                    i++;
                    // Counting years from startTime keeps a Feb 29 rule from drifting: it lands on
                    // Feb 28 in common years and on Feb 29 again in leap years.
                    calendar.setTimeInMillis(startTime);
                    calendar.add(Calendar.YEAR, i * recurrenceIntervals);
                    calculatedTime = calendar.getTimeInMillis();
                }
                break;
            default:
                break;
        }
        // Callers get ascending order whichever branch built the list.
        Collections.sort(recurrenceStartTimes);
        return recurrenceStartTimes;
    }

    /**
     * Time-point triggers supply their trigger time with no range, while range-based and place
     * triggers supply the range start together with the range. Returns null for a null trigger,
     * for time or place triggers that lack their time or range, and for unsupported types.
     */
    public static RecurrenceInstance createBaseRecurrenceInstanceFromTrigger(ITSOLogger logger, ITrigger trigger) {

        RecurrenceInstance baseInstance = null;
        if (trigger != null) {
            Long triggerFrom;
            TriggerType triggerType = trigger.getTriggerType();

            switch (triggerType) {
                case EXACT_TIME:
                case LATER_TODAY:
                case AFTER_MEETING:
                    triggerFrom = ((TimeTrigger) trigger).getTriggerTime();
                    if (triggerFrom != null) {
                        baseInstance = new RecurrenceInstance(triggerFrom, 0, null);
                    }
                    break;

                case PART_OF_DAY:
                case WHEN_FREE:
                case TIME_RANGE:
                    TimeRange timeRange = ((TimeTrigger) trigger).getTimeRange();
                    if (timeRange != null) {
                        baseInstance = new RecurrenceInstance(timeRange.getStart(), 0, timeRange);
                    }
                    break;

                case WAKE_UP:
                    triggerFrom = ((WakeUpTrigger) trigger).getWakeUpDate();
                    // The wake-up date is passed on as returned, without a null check.
                    baseInstance = new RecurrenceInstance(triggerFrom, 0, null);
                    break;

                case PLACE:
                    // A place trigger contributes only when it carries a time range.
                    timeRange = ((PlaceTrigger) trigger).getTimeRange();
                    if (timeRange != null) {
                        baseInstance = new RecurrenceInstance(timeRange.getStart(), 0, timeRange);
                    }
                    break;

                default:
                    // An unsupported type is logged as an error and leaves the result null.
                    logger.e(TAG, "createBaseRecurrenceInstanceFromTrigger: unsupported trigger type: " + triggerType.name());
                    break;
            }
        }
        return baseInstance;
    }

    /**
     * Returns the first failing check of the first chain, but the second chain, which looks for
     * fields set for the wrong type, can replace it. For example, MONTHLY with dayOfMonth 0 and
     * daysOfWeek [2] first gets INVALID_VALUE_DAY_OF_MONTH and ends as
     * WEEK_OF_DAYS_SUPPORTED_ONLY_FOR_WEEKLY_TYPE.
     */
    public static Result validateRecurrentDetails(RecurrenceDetails recurrenceDetails) {
        ResultCode validationResult = ResultCode.SUCCESS;   //For now all valid, till proven otherwise!!
        RecurrenceType recurrenceType = recurrenceDetails.getRecurrenceType();
        List<Integer> daysOfWeek = recurrenceDetails.getDaysOfWeek();
        int dayOfMonth = recurrenceDetails.getDayOfMonth();
        int monthOfYear = recurrenceDetails.getMonthOfYear();

        //Semantic Checks

        //Check if Weekly Recurrence type must state days of week
        if (recurrenceType.equals(RecurrenceType.WEEKLY) && ((daysOfWeek == null) || (daysOfWeek.isEmpty()))) {
            validationResult = ResultCode.ERROR_WEEKLY_RECURRENCE_MUST_STATE_THE_DAYS_OF_WEEK;
            // Check if Monthly Recurrence type must state day of month
        } else if (recurrenceType.equals(RecurrenceType.MONTHLY) && (dayOfMonth == -1)) {
            validationResult = ResultCode.ERROR_MONTHLY_RECURRENCE_MUST_STATE_THE_DAY_OF_MONTH;
            // Check if Yearly Recurrence type must state day of month and month of year
        } else if (recurrenceType.equals(RecurrenceType.YEARLY) && ((dayOfMonth == -1) || (monthOfYear == -1))) {
            validationResult = ResultCode.ERROR_YEARLY_RECURRENCE_MUST_STATE_THE_DAY_OF_MONTH_AND_MONTH_OF_YEAR;
            //Check that if there is NoEndDate Boolean true, than there will be no End Time
        } else if (recurrenceDetails.isNoEndDate() && (recurrenceDetails.getEndTime() >= 0)) {
            validationResult = ResultCode.ERROR_RECURRENCE_SHOULD_EITHER_HAVE_ENDDATE_OR_SET_BOOLEAN_NOENDDATE_TO_TRUE;
            //Check that if there is NoEndDate Boolean true, than there will be no Number of Occurrences
        } else if (recurrenceDetails.isNoEndDate() && (recurrenceDetails.getNumberOfOccurrences() >= 0)) {
            validationResult = ResultCode.ERROR_RECURRENCE_SHOULD_EITHER_HAVE_NUMBEROFOCCURRENCES_OR_SET_BOOLEAN_NOENDDATE_TO_TRUE;
            //Check that if recurInterval is set it has a positive value
        } else if ((recurrenceDetails.getRecurInterval() != -1) && (recurrenceDetails.getRecurInterval() <= 0)) {
            validationResult = ResultCode.ERROR_RECURRENCE_INTERVAL_MUST_BE_GREATER_THAN_ZERO;
            //Check if daysOfWeek contain valid values
        } else if ((recurrenceType.equals(RecurrenceType.WEEKLY) && (daysOfWeek != null) && (!daysOfWeek.isEmpty()))) {
            for (int day : daysOfWeek) {
                if ((day <= 0) || (day > 7)) validationResult = ResultCode.ERROR_RECURRENCE_INVALID_VALUE_DAYS_OF_WEEK;
            }
            //Check if dayOfMonth contain valid value
        } else if ((recurrenceType.equals(RecurrenceType.MONTHLY) || recurrenceType.equals(RecurrenceType.YEARLY))
                && ((dayOfMonth <= 0) || (dayOfMonth > 31))) {
            validationResult = ResultCode.ERROR_RECURRENCE_INVALID_VALUE_DAY_OF_MONTH;
            //Check if monthOfYear contain valid value
        } else if (recurrenceType.equals(RecurrenceType.YEARLY) && ((monthOfYear < 0) || (monthOfYear > 11))) {
            validationResult = ResultCode.ERROR_RECURRENCE_INVALID_VALUE_MONTH_OF_YEAR;
        }

        //Check for none relevant field has been set for a specific recurrence type

        if ((daysOfWeek != null) && (!daysOfWeek.isEmpty()) && (!recurrenceType.equals(RecurrenceType.WEEKLY))) {
            validationResult = ResultCode.ERROR_RECURRENCE_WEEK_OF_DAYS_SUPPORTED_ONLY_FOR_WEEKLY_TYPE;
        } else if ((dayOfMonth != -1) && !(recurrenceType.equals(RecurrenceType.MONTHLY) ||
                recurrenceType.equals(RecurrenceType.YEARLY))) {
            validationResult = ResultCode.ERROR_RECURRENCE_DAY_OF_MONTH_SUPPORTED_ONLY_FOR_MONTHLY_AND_YEARLY_TYPES;
        } else if ((monthOfYear != -1) && (!recurrenceType.equals(RecurrenceType.YEARLY))) {
            validationResult = ResultCode.ERROR_RECURRENCE_MONTH_OF_YEAR_SUPPORTED_ONLY_FOR_YEARLY_TYPE;
        }

        if (!validationResult.equals(ResultCode.SUCCESS)) {

            // The logger is resolved from ClassFactory only when validation failed.
            ITSOLogger logger = ClassFactory.getInstance().resolve(ITSOLogger.class);
            logger.w("RecurrenceUtils", "Invalid Recurrence Rule: " + validationResult + recurrenceDetails.toString());

        }
        return new Result(validationResult);
    }

    // getDayOfWeek - get for provided date the value of day of week field (according to Calendar definition)
    // returns [1-7] for [SUNDAY - SATURDAY]
    public static int getDayOfWeek(long date) {
        // Uses the default time zone, so the same instant can fall on different weekdays in
        // different zones; getDayOfMonth below works the same way.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    // getDayOfMonth - get for provided date the value of day of month field
    // returns [1-31]
    public static int getDayOfMonth(long date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    // Builds a display text for daily, weekly and monthly recurrences; other types yield an empty text
    public static String getRecurrenceText(RecurrenceDetails recurrence) {
        StringBuilder recurrenceTextStringBuilder = new StringBuilder("");
        String recurrenceTextString = "";
        // A null recurrence yields an empty string.
        if (recurrence != null) {
            recurrenceTextStringBuilder.append("Repeats ");
            switch (recurrence.getRecurrenceType()) {
                case DAILY:
                    recurrenceTextStringBuilder.append(EVERY_DAY_TEXT);
                    break;
                case WEEKLY:
                    // Only intervals 1-3 have wording, so a weekly rule with any other interval
                    // produces just "Repeats ". Days are listed only for interval 1: days [2,4]
                    // give "Repeats every Mon, Wed " with a trailing space.
                    switch (recurrence.getRecurInterval()) {
                        case 1:
                            recurrenceTextStringBuilder.append(EVERY_WEEK_TEXT + getWeeklyDaysText(recurrence.getDaysOfWeek()));
                            break;
                        case 2:
                            recurrenceTextStringBuilder.append(EVERY_TWO_WEEKS_TEXT);
                            break;
                        case 3:
                            recurrenceTextStringBuilder.append(EVERY_THREE_WEEKS_TEXT);
                            break;
                        default:
                            break;
                    }
                    break;
                case MONTHLY:
                    recurrenceTextStringBuilder.append(ONCE_A_MONTH_TEXT);
                    break;
                default:
                    recurrenceTextStringBuilder = new StringBuilder("");
            }
        }
        recurrenceTextString = recurrenceTextStringBuilder.toString();
        return recurrenceTextString;
    }

    /**
     * Joins short day names with ", " and ends with a single space, and null yields "". A value
     * outside 1-7 gives an empty name but still adds its separator, so [1,9,7] gives "Sun, , Sat
     * ".
     */
    public static String getWeeklyDaysText(List<Integer> daysOfWeek) {
        String weeklyDaysText = "";
        String ordinarDay = "";
        if (daysOfWeek != null) {
            for (int i = 0; i < daysOfWeek.size(); i++) {
                // Each following line overrides the name only on a match, so one name, or "" for
                // no match, remains per day.
                ordinarDay = (daysOfWeek.get(i) == 1 ? SUNDAY_SHORT_DISPLAY : "");
                ordinarDay = (daysOfWeek.get(i) == 2 ? MONDAY_SHORT_DISPLAY : ordinarDay);
                ordinarDay = (daysOfWeek.get(i) == 3 ? TUESDAY_SHORT_DISPLAY : ordinarDay);
                ordinarDay = (daysOfWeek.get(i) == 4 ? WEDNESDAY_SHORT_DISPLAY : ordinarDay);
                ordinarDay = (daysOfWeek.get(i) == 5 ? THURSDAY_SHORT_DISPLAY : ordinarDay);
                ordinarDay = (daysOfWeek.get(i) == 6 ? FRIDAY_SHORT_DISPLAY : ordinarDay);
                ordinarDay = (daysOfWeek.get(i) == 7 ? SATURDAY_SHORT_DISPLAY : ordinarDay);

                weeklyDaysText += ordinarDay + ((i + 1) < daysOfWeek.size() ? ", " : " ");
            }
        }
        return weeklyDaysText;
    }


    /**
     * Builds a new details object from the given one through its builder, marks the reminder's
     * instance time as REMOVED_INSTANCE in it and returns it. The reminder's trigger must
     * implement IRecurrableInstance or the cast throws ClassCastException.
     */
    public static RecurrenceDetailsInner removeRecurrentInstance(RecurrenceDetailsInner recurrenceDetailsInner, IReminder reminder) {
        RecurrenceDetailsInner updatedDetails = new RecurrenceDetailsInner.RecurrenceDetailsInnerBuilder(recurrenceDetailsInner).build();
        updatedDetails.updateInstance(((IRecurrableInstance) reminder.getTrigger()).getRecurrenceInstanceTime(), RecurrenceDetailsInner.REMOVED_INSTANCE);
        return updatedDetails;
    }

}
