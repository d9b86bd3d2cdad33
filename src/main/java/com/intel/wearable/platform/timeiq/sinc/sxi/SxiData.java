/*
 * Bundles everything known at one request time into one value: time-line parameters, likely
 * destination, the user's location and its name source, up to two upcoming meetings, conflict
 * counts, tomorrow's summary, triggered reminders, the work routine and the ordered next tasks.
 * Every field is final and set once by the constructor. The methods only read the fields, and the
 * accessors turn missing parts into null, false, zero or INVALID_TIME instead of throwing.
 * toString joins the two meetings' own text and the conflict count.
 */
package com.intel.wearable.platform.timeiq.sinc.sxi;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.timeline.IReminderTask;
import com.intel.wearable.platform.timeiq.api.timeline.ITimeLineParams;
import com.intel.wearable.platform.timeiq.api.timeline.StayNameSource;

import java.util.Calendar;
import java.util.List;

public class SxiData {


    /**
     * The same Long.MIN_VALUE marker that EventSxiData uses for unknown times, so times from both
     * can be compared against it.
     */
    public static final long INVALID_TIME = Long.MIN_VALUE;

    public final long time;
    /**
     * Calendar in the default time zone, set to time.
     */
    public final Calendar calendar;
    public final ITimeLineParams params;
    public final SxiDestinationData destinationData;
    public final TSOPlace userLocation;
    public final String userLocationName;
    public final StayNameSource userLocationSource;
    public final EventSxiData meetingSxi1;
    public final EventSxiData meetingSxi2;
    public final int conflictingEvents;
    public final EventSxiData firstConflictingEventSxi;
    public final DaySummaryData tomorrowsSummary;
    public final List<IReminderTask> recentTriggeredReminders;
    public final int reminders;
    public final RoutineTaskSxiData workRoutine;
    /**
     * Ordered upcoming tasks; index 0 is the next task and index 1 the one after it.
     */
    public final List<TaskSxiData> nextTasks;

    public SxiData(long time, ITimeLineParams params, SxiDestinationData destination,
                   TSOPlace userLocation, String userLocationName, StayNameSource userLocationSource,
                   EventSxiData meetingSxi1, EventSxiData meetingSxi2,
                   int conflictingEvents, EventSxiData firstConflictingEventSxi,
                   DaySummaryData tomorrowsSummary, List<IReminderTask> recentTriggeredReminders,
                   int reminders, RoutineTaskSxiData workRoutine, List<TaskSxiData> nextTasks){

        this.time = time;
        this.calendar = Calendar.getInstance();
        calendar.setTimeInMillis(this.time);
        this.params = params;
        this.destinationData = destination;
        this.userLocation = userLocation;
        this.userLocationName = userLocationName;
        this.userLocationSource = userLocationSource;
        this.meetingSxi1 = meetingSxi1;
        this.meetingSxi2 = meetingSxi2;
        this.conflictingEvents = conflictingEvents;
        this.firstConflictingEventSxi = firstConflictingEventSxi;
        this.tomorrowsSummary = tomorrowsSummary;
        this.recentTriggeredReminders = recentTriggeredReminders;
        this.reminders = reminders;
        this.workRoutine = workRoutine;
        this.nextTasks = nextTasks;
    }
    public TaskSxiData getNextTask(){
        return getTaskAt(0);
    }

    public TaskSxiData getNextNextTask(){
        return getTaskAt(1);
    }

    /**
     * The bounds check keeps short or null lists from throwing: with a one-element list,
     * getNextNextTask asks for index 1 and gets null.
     */
    private TaskSxiData getTaskAt(int idx){
        return nextTasks != null && nextTasks.size() > idx ? nextTasks.get(idx) : null;
    }

    public MotType userMot(){
        return params == null ? null : params.getCurrentMot();
    }

    /* destination info */

    public boolean destinationIsKnown(){
        return destinationData != null;
    }

    public TSOPlace destinationPlace(){
        return destinationData == null ? null : destinationData.getPlace();
    }

    public String destinationName(){
        return  destinationData == null ? null : destinationData.getName();
    }

    /**
     * INVALID_TIME when no destination is known, so check destinationIsKnown or compare with
     * INVALID_TIME before using the value.
     */
    public long destinationEta(){
        return  destinationData == null ? INVALID_TIME : destinationData.getEta();
    }

    public boolean destinationDefinite(){
        return destinationData == null ? false : destinationData.isDefinite();
    }

    public boolean destinationHeadingOut(){
        return destinationData ==  null ? false : destinationData.isHeadingOut();
    }

    /* destination info - end */

    public int triggeredReminders(){
        // A null list is treated as empty: the count is 0 and firstTriggeredReminder returns null.
        return recentTriggeredReminders == null ? 0 : recentTriggeredReminders.size();
    }

    public IReminderTask firstTriggeredReminder(){
        return recentTriggeredReminders == null || recentTriggeredReminders.isEmpty() ? null : recentTriggeredReminders.get(0);
    }

    /**
     * A separator line comes before the second meeting and always follows the meetings; the
     * conflict count is only appended when it is positive.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        if (meetingSxi1 != null){
            meetingSxi1.toString(sb);
            sb.append('\n');
        }

        if (meetingSxi2 != null){
            sb.append("--------------------\n");
            meetingSxi2.toString(sb);
            sb.append('\n');
        }
        sb.append("--------------------\n");
        if (conflictingEvents > 0){
            sb.append("conflicts:").append(conflictingEvents);
        }

        return sb.toString();
    }

}
