/*
 * Wraps one event task together with the request time, time-line parameters, travel data and
 * status, and answers questions about it for the sxi layer. These cover the meeting name and
 * place, whether the user is at that place, start and end times, and minutes to or from them. Most
 * accessors handle missing data without exceptions: object answers fall back to null, flags to
 * false, and time answers to Long.MIN_VALUE, which callers test as the no-value marker. Time
 * differences are measured against the time passed to the superclass, which is also loaded into
 * calendar.
 */
package com.intel.wearable.platform.timeiq.sinc.sxi;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.events.BeEvent;
import com.intel.wearable.platform.timeiq.api.events.CalendarEvent;
import com.intel.wearable.platform.timeiq.api.events.TSOEventType;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.timeline.ICalendarEventTask;
import com.intel.wearable.platform.timeiq.api.timeline.IEventTask;
import com.intel.wearable.platform.timeiq.api.timeline.ITask;
import com.intel.wearable.platform.timeiq.api.timeline.ITimeLineParams;
import com.intel.wearable.platform.timeiq.api.timeline.TaskType;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class EventSxiData extends TaskSxiData{

    /**
     * Calendar in the default time zone, set to the request time.
     */
    public final Calendar calendar;
    public final ITimeLineParams params;
    public final IEventTask eventTask;

    public EventSxiData(long time, ITimeLineParams params, IEventTask eventTask, TravelSxiData travel, TaskStatus status) {
        super(travel, status, time);
        this.calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        this.params = params;
        this.eventTask = eventTask;
    }

    public MotType userMot(){
        return params == null ? null : params.getCurrentMot();
    }

    public String meetingName(){
        return eventTask == null || eventTask.getEvent() == null ? null : eventTask.getEvent().getSubject();
    }

    public TSOPlace meetingPlace(){
        return eventTask == null ? null : eventTask.getPlace();
    }

    /**
     * Resolved means the task has a place; a calendar location string alone does not count, unlike
     * in hasLocation.
     */
    public boolean isResolved(){
        return meetingPlace() != null;
    }

    public String meetingPlaceName(){
        return eventTask == null || eventTask.getPlace() == null ? null : eventTask.getPlace().getName();
    }

    /**
     * The travel accessors delegate to the travel data given to the constructor, which must
     * therefore be non-null.
     */
    public String travelOriginName(){
        return travel.originName();
    }

    public MotType travelMot(){
        return travel.mot();
    }

    public long travelTimeMinutes(){
        return travel.timeMinutes();
    }

    public long leaveEarlyMinutes(){
        return eventTask.getLeaveEarlyMin();
    }

    public long arriveLateyMinutes(){
        return eventTask.getArriveLateMin();
    }

    /**
     * Compares the user's current place, not the meeting itself, with the event's place through
     * atPlace; false when params or either place is missing.
     */
    public boolean atMeetingPlace(){
        return params == null ? false : atPlace(params.getCurrentPlace());
    }

    public boolean atWorkPlace(){
        return params == null ? false : atPlace(params.getWorkPlace());
    }

    public boolean atHomePlace(){
        return params == null ? false : atPlace(params.getHomePlace());
    }

    /**
     * Shared by the three place checks: false when the task or the given place is null, otherwise
     * isSamePlace against the event's place decides.
     */
    protected boolean atPlace(TSOPlace place){
        return eventTask == null || place == null ? false : place.isSamePlace(eventTask.getPlace());
    }

    public boolean hasPlace(){
        return eventTask != null && eventTask.getPlace() != null;
    }

    /**
     * Only CALENDAR-type events carry a location field. It is trimmed, and a null or blank value
     * yields null so that callers can fall back to the resolved place.
     */
    public String meetingCalendarLocation(){
        String roomStr = null;
        if (eventTask != null && eventTask.getEvent() != null && eventTask.getEvent().getEventType() == TSOEventType.CALENDAR){
            CalendarEvent calEvent = (CalendarEvent)eventTask.getEvent();
            if (calEvent.getLocationField() != null && calEvent.getLocationField().trim().length() != 0){
                roomStr = calEvent.getLocationField().trim();
            }
        }
        return roomStr;
    }

    public boolean hasLocation(){
        return hasPlace() || meetingCalendarLocation() != null;
    }

    /**
     * Prefers the free-text calendar location over the resolved place name, so a room name from
     * the invitation wins when both exist.
     */
    public String locationName(){
        String roomStr = meetingCalendarLocation();
        if (roomStr == null){
            roomStr = meetingPlaceName();
        }
        return roomStr;
    }


    /**
     * Returns the event start time.
     * In case a user travels to event location, the travel start time is returned instead.
     */
    public long eventStartTime(){
        // travelStartTime comes from the superclass; when it reports Long.MIN_VALUE there is no
        // travel, and the meeting start is used instead.
        long travelStart = travelStartTime();
        return travelStart == Long.MIN_VALUE ? meetingStartTime() : travelStart;
    }

    public long meetingStartTime(){
        // Long.MIN_VALUE marks a missing task or interval, and every minute, duration and started
        // calculation below passes it on instead of computing.
        return eventTask != null && eventTask.getTimeInterval() != null ? eventTask.getTimeInterval().getStart() : Long.MIN_VALUE;
    }

    public long meetingEndTime(){
        return  eventTask != null && eventTask.getTimeInterval() != null ? eventTask.getTimeInterval().getEnd() : Long.MIN_VALUE;
    }

    public long timeToMeetingStartMinutes(){
        // toMinutes truncates, so with the start 90 000 ms after the request time it gives 1 and
        // the method returns 2.
        long startTime = meetingStartTime();
        // + 1 to round up to the next minute
        return startTime == Long.MIN_VALUE ? Long.MIN_VALUE :  TimeUnit.MILLISECONDS.toMinutes(startTime - time) + 1;
    }

    /**
     * Minutes elapsed since the start, truncated; the result is negative before the meeting
     * begins, so 30 minutes before the start gives -30.
     */
    public long timeFromMeetingStartMinutes(){
        long startTime = meetingStartTime();
        return startTime == Long.MIN_VALUE ? Long.MIN_VALUE : TimeUnit.MILLISECONDS.toMinutes(time - startTime);
    }

    public long timeFromMeetingStartPercentage(){
        // A 60-minute meeting with 15 minutes elapsed gives a ratio of 0.25, so 25. Before the
        // start the ratio is clamped to 0, and after the end to 1, giving 100.
        long meetingDuration = meetingDuration();
        // elapsed fraction of the meeting, clamped to [0, 1], as a percentage
        return meetingDuration == Long.MIN_VALUE ? Long.MIN_VALUE :
                (long)(Math.min(Math.max(((float)(time - meetingStartTime())) / meetingDuration , 0), 1.0F) * 100);
    }

    public long timeToMeetingEndMinutes(){
        long endTime = meetingEndTime();
        // + 1 to round up to the next minute
        return endTime == Long.MIN_VALUE ? Long.MIN_VALUE :  TimeUnit.MILLISECONDS.toMinutes(endTime - time) + 1;
    }

    public long meetingDuration(){
        long meetingStartTime = meetingStartTime();
        long meetingEndTime = meetingEndTime();
        return meetingStartTime == Long.MIN_VALUE || meetingEndTime == Long.MIN_VALUE ? Long.MIN_VALUE : meetingEndTime - meetingStartTime;
    }

    /**
     * @return if user is traveling to the meeting, the minutes until the travel start,
     * otherwise the minutes until the meeting start
     */
    public long timeToEventStartMinutes(){
        long toTravelStart = timeToTravelStartMinutes();
        return toTravelStart == Long.MIN_VALUE ? timeToMeetingStartMinutes() : toTravelStart;
    }

    /**
     * @return true if the meeting start time is before the request time
     */
    public boolean meetingStarted(){
        long meetingTime = meetingStartTime();
        return meetingTime != Long.MIN_VALUE && meetingTime < time;
    }

    /**
     * BE tasks with a user-defined duration count as calendar-like, and isBeTypeEvent takes the
     * other BE tasks, so each BE task falls in exactly one group. Both methods cast the event to
     * BeEvent for BE tasks, so that event must be non-null and of that class.
     */
    public boolean isCalendarTypeEvent(){
        return eventTask != null &&
                (eventTask.getType() == TaskType.CALENDAR || (eventTask.getType() == TaskType.BE && ((BeEvent)eventTask.getEvent()).isUserDefinedDuration()));
    }

    public boolean isBeTypeEvent(){
        return eventTask != null && eventTask.getType() == TaskType.BE && !(((BeEvent)eventTask.getEvent()).isUserDefinedDuration());
    }

    public boolean isPhoneMeeting(){
        // Short-circuit && means the cast to ICalendarEventTask only runs after the CALENDAR type
        // check has passed.
        return  eventTask != null && eventTask.getType() == TaskType.CALENDAR && ((ICalendarEventTask)eventTask).isPhoneMeeting();
    }

    public boolean isOnlineMeeting(){
        return  eventTask != null && eventTask.getType() == TaskType.CALENDAR && ((ICalendarEventTask)eventTask).isOnlineMeeting();
    }
    public int attendeesCount(){
        return 0;
    }

    public boolean isTooFar(){
        return eventTask != null && eventTask.isTooFar();
    }

    public boolean isValidTravel(){
        return travel.isValid();
    }

    public boolean isUnReachable(){
        return eventTask != null && eventTask.isUnReachable();
    }

    public String getEventId() {
        return (eventTask == null || eventTask.getEvent() == null)? null:eventTask.getEvent().getId();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        toString(sb);
        return sb.toString();
    }

    /**
     * Appends into a caller's builder so that SxiData.toString can join several events into one
     * string; it dereferences eventTask and travel is appended as is.
     */
    public void toString(StringBuilder sb) {
        sb.append(eventTask.toString()).append(' ').append(eventTask.getTimeInterval()).append('\n');
        sb.append(travel);
        sb.append(status);
    }

    @Override
    public TaskType getTaskType() {
        return eventTask.getType();
    }

    @Override
    public ITask getTask() {
        return eventTask;
    }

}
