/*
 * Turns a task's SXI status into a single short display line. init must run first with a formatter
 * and a wording set. getTaskSxiStatus then switches on the task's status and hands the task to one
 * helper per status. Most statuses yield text only for BE and CALENDAR tasks, which are cast to
 * EventSxiData. Each helper picks a template, fills it with minute spans, clock times or names
 * from SxiFormat, and formats it through getStatusLine. When no line applies, null comes back.
 */
package com.intel.wearable.platform.timeiq.sinc.sxi.text;

import com.intel.wearable.platform.timeiq.api.timeline.TaskType;
import com.intel.wearable.platform.timeiq.sinc.api.TravelTimeType;
import com.intel.wearable.platform.timeiq.sinc.sxi.EventSxiData;
import com.intel.wearable.platform.timeiq.sinc.sxi.RoutineTaskSxiData;
import com.intel.wearable.platform.timeiq.sinc.sxi.TaskSxiData;
import com.intel.wearable.platform.timeiq.sinc.sxi.TravelSxiData;

import java.util.concurrent.TimeUnit;

public class EventSxiTextProducer
{
    /**
     * Used for minute spans, clock times and rounding; it stays null until init is called.
     */
    private SxiFormat        format;
    private EventSxiTextConstants text;

    /**
     * Must be called before getTaskSxiStatus, because the helpers dereference format and text
     * without checking them.
     */
    public void init(SxiFormat format, EventSxiTextConstants text)
    {
        if (format == null)
        {
            throw new IllegalArgumentException("format cannot be null");
        }

        if (text == null)
        {
            throw new IllegalArgumentException("text cannot be null");
        }

        this.format = format;
        this.text = text;

    }

    /**
     * Returns null for a null task, for a non-event task in an event-only status, for a status
     * with no case, and whenever the chosen helper yields null.
     */
    public String getTaskSxiStatus(TaskSxiData taskSxiData)
    {
        if (taskSxiData == null)
        {
            return null;
        }
        String sxiStatus = null;

        // Only BE and CALENDAR tasks count as events; the EventSxiData casts in the event-only
        // cases rely on this check.
        boolean isEvent = taskSxiData.getTaskType() == TaskType.BE || taskSxiData.getTaskType() == TaskType.CALENDAR ? true : false;

        switch (taskSxiData.status)
        {

            // NEED_TO_LEAVE, NEED_TO_LEAVE_NOT_FROM_HERE and ON_THE_WAY run for any task type;
            // needToLeave does its own branching on type.
            case NEED_TO_LEAVE:
                sxiStatus = needToLeave(taskSxiData);
                break;
            case NEED_TO_LEAVE_NOT_FROM_HERE:
                sxiStatus = needToLeaveNotFromHere(taskSxiData);
                break;
            case ROUTE_NOT_CALCULATED_UNKNOWN_POSITION:
            {
                if (isEvent)
                {
                    sxiStatus = positionUnknown((EventSxiData)taskSxiData);
                }
                break;
            }
            case AROUND_THE_PLACE:
            {
                if (isEvent)
                {
                    sxiStatus = aroundThePlace((EventSxiData)taskSxiData);
                }
                break;
            }
            case ON_THE_WAY:
                sxiStatus = onTheWay(taskSxiData);
                break;
            case SHOULD_BE_THERE:
            {
                if (isEvent)
                {
                    sxiStatus = shouldBeThere((EventSxiData)taskSxiData);
                }
                break;
            }
            case SHOULD_BE_AROUND_THE_PLACE:
            {
                if (isEvent)
                {
                    sxiStatus = shouldBeAroundThePlace(taskSxiData);
                }
                break;
            }
            case WAITING_FOR_EVENT:
            {
                if (isEvent)
                {
                    sxiStatus = waitingForEvent((EventSxiData)taskSxiData);
                }
                break;
            }
            case IN_MEETING:
            {
                if (isEvent)
                {
                    sxiStatus = inMeeting((EventSxiData)taskSxiData);
                }
                break;
            }
            case WONT_MAKE_IT:
            {
                if (isEvent)
                {
                    sxiStatus = wontMakeIt((EventSxiData)taskSxiData);
                }
                break;
            }
            case EVENT_DONE:
            {
                if (isEvent)
                {
                    sxiStatus = eventDone((EventSxiData)taskSxiData);
                }
                break;
            }
            case WAITING_FOR_ROUTE:
            {
                if (isEvent)
                {
                    sxiStatus = waitingForRoute(taskSxiData);
                }
                break;
            }
            case ROUTE_ERROR:
            {
                if (isEvent)
                {
                    sxiStatus = routeError(taskSxiData);
                }
                break;
            }
            case AMBIGUOUS_TRAVEL:
            {
                if (isEvent)
                {
                    sxiStatus = ambigousTravel(taskSxiData);
                }
                break;
            }
        }

        return sxiStatus;
    }

    private String positionUnknown(EventSxiData eventSxi)
    {
        // A task left 25 minutes before start gives formatMinutesSpan(25) = "25min", so the line
        // reads "In 25min".
        long timeToEvent = eventSxi.timeToEventStartMinutes();
        return getStatusLine(text.POSITION_UNKNOWN_1, format.formatMinutesSpan(timeToEvent));
    }

    private String ambigousTravel(TaskSxiData taskSxiData)
    {
        return null;
    }

    private String routeError(TaskSxiData taskSxiData)
    {
        return getStatusLine(text.ROUTE_ERROR_1);
    }

    private String waitingForRoute(TaskSxiData eventSxi)
    {
        return getStatusLine(text.WAITING_FOR_ROUTE_1);
    }

    private String eventDone(EventSxiData eventSxi)
    {
        return null;
    }

    private String wontMakeIt(EventSxiData eventSxi)
    {
        return getStatusLine(text.WONT_MAKE_IT_1);
    }

    private String inMeeting(EventSxiData eventSxi)
    {
        long timeToEnd = eventSxi.timeToMeetingEndMinutes();
        // Under 5 minutes left, including negative values, gives "About to end"; otherwise 90
        // minutes gives "Ends in 1h30m" and 120 gives "Ends in 2h".
        return timeToEnd < 5 ? getStatusLine(text.IN_MEETING_1) : getStatusLine(text.IN_MEETING_2, format.formatMinutesSpan(timeToEnd));
    }

    private String shouldBeThere(EventSxiData eventSxi)
    {
        return getStatusLine(text.SHOULD_BE_THERE_1);
    }

    private String waitingForEvent(EventSxiData eventSxi)
    {
        String statusLabelText = null;
        // Meetings that are not tied to reaching a place (no place, too far, phone or online) get
        // a plain countdown: 3 minutes gives "About to start" and 20 gives "In 20min".
        if (!eventSxi.hasPlace() || eventSxi.isTooFar() || eventSxi.isPhoneMeeting() || eventSxi.isOnlineMeeting())
        {
            statusLabelText = eventSxi.timeToEventStartMinutes() < 5 ? getStatusLine(text.WAITING_FOR_EVENT_4) : getStatusLine(text.WAITING_FOR_EVENT_5, format
                    .formatMinutesSpan(eventSxi.timeToEventStartMinutes()));
        }
        else if (eventSxi.isCalendarTypeEvent())
        {
            long timeToEvent = eventSxi.timeToEventStartMinutes();
            // A calendar event at its place shows the countdown with "It's here", with the same
            // 5-minute cutoff.
            statusLabelText = timeToEvent < 5 ? getStatusLine(text.WAITING_FOR_EVENT_1) : getStatusLine(text.WAITING_FOR_EVENT_2, format.formatMinutesSpan(timeToEvent));
        }
        //be
        else if (eventSxi.isBeTypeEvent())
        {
            // A BE event shows a fixed line with no time; an event that is neither calendar nor BE
            // type leaves the result null.
            statusLabelText = getStatusLine(text.WAITING_FOR_EVENT_3);
        }
        return statusLabelText;
    }

    private String shouldBeAroundThePlace(TaskSxiData taskSxiData)
    {
        return getStatusLine(text.SHOULD_BE_AROUND_THE_PLACE_1);
    }

    private String aroundThePlace(EventSxiData eventSxi)
    {
        String statusLabelText = null;

        //calendar
        if (eventSxi.isCalendarTypeEvent())
        {
            // Once the meeting has started, elapsed minutes fill "Started %1$s"; before that,
            // minutes to start fill "Starts in %1$s".
            statusLabelText = eventSxi.meetingStarted() ? getStatusLine(text.AROUND_THE_PLACE_1, format.formatMinutesSpan(eventSxi.timeFromMeetingStartMinutes())) : getStatusLine(
                    text.AROUND_THE_PLACE_2, format.formatMinutesSpan(eventSxi.timeToEventStartMinutes()));
        }
        //be
        else if (eventSxi.isBeTypeEvent())
        {
            // BE events at the place get a fixed line; other types return null.
            statusLabelText = getStatusLine(text.AROUND_THE_PLACE_3);
        }
        return statusLabelText;
    }

    private String needToLeaveNotFromHere(TaskSxiData taskSxi)
    {
        TravelSxiData travelSxi = taskSxi.getTravel();
        // startTime is an epoch time in milliseconds, so the step is 5 minutes in milliseconds
        // (300000), and a travel start of 10:07 is shown as 10:05.
        long meetingStartTimeRoundMinutes = format.roundDownToNearest(travelSxi.startTime(), TimeUnit.MINUTES.toMillis(5));
        return getStatusLine(text.NEED_TO_LEAVE_NOT_FROM_HERE_1, format.formatTime(meetingStartTimeRoundMinutes), travelSxi.originName());
    }

    /**
     * For events with valid travel, the line depends on the minutes until travel start (T). T of
     * 60 or more shows a clock time, 15 to 59 a span rounded down to 5, 5 to 14 the exact span,
     * and -5 to 4 a fixed prompt. Below -5 it turns to lateness or to time since the meeting
     * started.
     */
    private String needToLeave(TaskSxiData taskSxiData)
    {
        String travelInfo = null;

        if (taskSxiData.getTaskType() == TaskType.CALENDAR || taskSxiData.getTaskType() == TaskType.BE)
        {
            EventSxiData eventSxiData = (EventSxiData)taskSxiData;
            if (eventSxiData.isValidTravel())
            {
                long timeToTravel = eventSxiData.timeToTravelStartMinutes();
                if (timeToTravel >= 60)
                {
                    // Here the rounding step is in milliseconds because travelStartTime is a
                    // timestamp, unlike the minute count rounded below.
                    long travelStartTimeRoundMinutes = format.roundDownToNearest(eventSxiData.travelStartTime(), TimeUnit.MINUTES.toMillis(5));
                    travelInfo = getStatusLine(text.NEED_TO_LEAVE_1, format.formatTime(travelStartTimeRoundMinutes));
                }
                else if (timeToTravel >= 15)
                {
                    // T is already in minutes, so the step is 5: for example, 37 becomes 35 and
                    // the line reads "Leave in 35min".
                    long timeToTravel5 = format.roundDownToNearest(timeToTravel, 5);
                    travelInfo = getStatusLine(text.NEED_TO_LEAVE_2, format.formatMinutesSpan(timeToTravel5));
                }
                else if (timeToTravel >= 5)
                {
                    travelInfo = getStatusLine(text.NEED_TO_LEAVE_3, format.formatMinutesSpan(timeToTravel));
                }
                else if (timeToTravel >= -5)
                {
                    travelInfo = getStatusLine(text.NEED_TO_LEAVE_4);
                }
                else if (eventSxiData.meetingStarted())
                {
                    long timeFromMeetingStart = eventSxiData.timeFromMeetingStartMinutes();
                    // Up to 30 minutes after the start, the line shows elapsed time, for example
                    // "Started 12min ago"; later, it shows the start clock time instead.
                    travelInfo = timeFromMeetingStart <= 30 ? getStatusLine(text.NEED_TO_LEAVE_7, format.formatMinutesSpan(timeFromMeetingStart)) : getStatusLine(text.NEED_TO_LEAVE_8, format
                            .formatTime(eventSxiData.meetingStartTime()));
                }
                else if (timeToTravel >= -10)
                {
                    // T from -6 to -10 gives the vague "Few min late".
                    travelInfo = getStatusLine(text.NEED_TO_LEAVE_5);
                }
                else
                {
                    // Math.abs drops the minus sign: T of -25 gives "25min late".
                    travelInfo = getStatusLine(text.NEED_TO_LEAVE_6, format.formatMinutesSpan(Math.abs(timeToTravel)));
                }
            }
            else if (!eventSxiData.meetingStarted())
            {
                long timeToMeetingStart = eventSxiData.timeToMeetingStartMinutes();
                String time = format.formatMinutesSpan(timeToMeetingStart);
                if (eventSxiData.isCalendarTypeEvent())
                {
                    travelInfo = getStatusLine(text.NEED_TO_LEAVE_9, time);
                }
                else if (eventSxiData.isBeTypeEvent())
                {
                    travelInfo = getStatusLine(text.NEED_TO_LEAVE_10, time);
                }
            }
            else
            {
                long timeFromMeetingStart = eventSxiData.timeFromMeetingStartMinutes();
                String time = format.formatMinutesSpan(timeFromMeetingStart);
                if (eventSxiData.isCalendarTypeEvent())
                {
                    travelInfo = getStatusLine(text.NEED_TO_LEAVE_11, time);
                }
                else if (eventSxiData.isBeTypeEvent())
                {
                    travelInfo = getStatusLine(text.NEED_TO_LEAVE_12, time);
                }
            }
        }
        else if (taskSxiData.getTaskType() == TaskType.ROUTINE)
        {
            RoutineTaskSxiData routineTaskSxiData = (RoutineTaskSxiData)taskSxiData;
            if (routineTaskSxiData.isValid())
            {
                TravelSxiData travelInfoData = routineTaskSxiData.getTravel();
                if (travelInfoData.isValid())
                {
                    long timeToStartInMin = travelInfoData.timeToStartMinutes();
                    // An ETA-type travel time is checked before any threshold, so it always gives
                    // "From here it's" with no duration.
                    if (travelInfoData.timeType() == TravelTimeType.ETA)
                    {
                        travelInfo = getStatusLine("From here it's");
                    }
                    else if (timeToStartInMin >= 60)
                    {
                        long startTime5MinRound = format.roundDownToNearest(travelInfoData.startTime(), TimeUnit.MINUTES.toMillis(5));
                        travelInfo = getStatusLine("Leave ~ %1$s", format.formatTime(startTime5MinRound));
                    }
                    else if (timeToStartInMin >= 15)
                    {
                        // Rounding here is in minutes: 22 becomes 20, giving "Leave in about
                        // 20min".
                        long startIn5MinRound = format.roundDownToNearest(timeToStartInMin, 5);
                        travelInfo = getStatusLine("Leave in about %1$s", format.formatMinutesSpan(startIn5MinRound));
                    }
                    else if (timeToStartInMin >= 5)
                    {
                        travelInfo = getStatusLine("Leave soon");
                    }
                    else if (timeToStartInMin >= -5)
                    {
                        travelInfo = getStatusLine("Time to get going");
                    }
                }
            }
        }
        return travelInfo;
    }

    private String onTheWay(TaskSxiData taskSxiData)
    {
        // Returned without String.format; this matches formatting only while the template has no %
        // sequences.
        return text.ON_THE_WAY_1;
    }

    /**
     * The parameter named format shadows the SxiFormat field and holds the template here. A
     * template with more placeholders than arguments makes String.format throw
     * MissingFormatArgumentException.
     */
    private String getStatusLine(String format, Object... args)
    {
        return String.format(format, args);
    }

}
