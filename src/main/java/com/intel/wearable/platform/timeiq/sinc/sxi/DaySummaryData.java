/*
 * Summarises one day's time line (the constructor parameter is named as tomorrow's) for the sxi
 * layer. It counts events and reminders, keeps the first event and the first event of five hours
 * or more, and totals event time. It also finds the first stay away from the home base and the
 * first work stay, and asks SxiUtils for work routine data. All the work happens in the
 * constructor, which fills the fields once; the getters and isBusyDay then only read them.
 * SxiUtils decides which tasks are events and builds every EventSxiData and StaySxiData kept here.
 */
package com.intel.wearable.platform.timeiq.sinc.sxi;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SemanticTag;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.timeline.IEventTask;
import com.intel.wearable.platform.timeiq.api.timeline.IStay;
import com.intel.wearable.platform.timeiq.api.timeline.ITask;
import com.intel.wearable.platform.timeiq.api.timeline.ITimeLine;
import com.intel.wearable.platform.timeiq.api.timeline.TaskType;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DaySummaryData {

    /**
     * Thresholds read by isBusyDay and processEventTask; LONG_MEETING_TIME_MILLIS and
     * BUSY_DAY_TOTAL_TIME are both five hours in milliseconds.
     */
    protected static final int BUSY_DAY_NUM_OF_MEETINGS = 5;
    protected static final long LONG_MEETING_TIME_MILLIS = TimeUnit.HOURS.toMillis(5);
    protected static final long BUSY_DAY_TOTAL_TIME = TimeUnit.HOURS.toMillis(5);

    protected EventSxiData firstEvent;
    protected EventSxiData firstLongEvent;
    /**
     * Sum of the time-interval ranges of every event task, in milliseconds; compared against
     * BUSY_DAY_TOTAL_TIME.
     */
    protected long sumOfEventsTime;
    protected int numOfEvents;
    protected int numOfRemindes;
    protected int numOfStaysBeforeWork;
    protected StaySxiData firstStay;
    protected WorkRoutineSxiData workRoutine;
    protected StaySxiData firstWorkStay;
    protected boolean homeBaseDefined;

    public DaySummaryData(ITimeLine tomorrowsTimeLine, SxiUtils sxiUtils, long requestTime) {
        processTasks(tomorrowsTimeLine, sxiUtils, requestTime);
        processStays(tomorrowsTimeLine, sxiUtils, requestTime);
        workRoutine = sxiUtils.createWorkRoutineSxiData(tomorrowsTimeLine,requestTime);
        homeBaseDefined = tomorrowsTimeLine.getParams().getStartPlace() != null;
    }

    /**
     * Walks the ordered tasks once. Tasks that SxiUtils treats as events go to processEventTask,
     * REMINDER tasks are only counted, and any other type is ignored. A null list leaves the
     * counters at zero.
     */
    private void processTasks(ITimeLine tomorrowsTimeLine, SxiUtils sxiUtils, long requestTime) {
        List<ITask> tomorrowsOrderedTasks = tomorrowsTimeLine.getOrderedTasks();
        if (tomorrowsOrderedTasks != null) {
            for (ITask task : tomorrowsOrderedTasks) {
                if (sxiUtils.isEventTask(task)) {
                    processEventTask((IEventTask) task, tomorrowsTimeLine, sxiUtils, requestTime);
                } else if (task.getType() == TaskType.REMINDER) {
                    numOfRemindes++;
                }
            }
        }
    }

    /**
     * Scans stays in order until the first one whose place carries the work semantic tag; that
     * stay is captured as firstWorkStay and ends the loop. firstStay is only set when a home base
     * exists, and is the first stay whose place differs from it. It is tested before the work
     * check, so one work stay can fill both fields.
     */
    private void processStays(ITimeLine tomorrowsTimeLine, SxiUtils sxiUtils, long requestTime) {
        List<IStay> tomorrowsStays = tomorrowsTimeLine.getStays();
        TSOPlace homeBasePlace = tomorrowsTimeLine.getParams().getStartPlace();
        if (tomorrowsStays != null){
            for (IStay stay : tomorrowsStays){
                TSOPlace place = stay.getPlace();
                if (homeBasePlace != null && firstStay == null && !homeBasePlace.isSamePlace(place)){
                    firstStay = sxiUtils.createStaySxiData(tomorrowsTimeLine, requestTime, stay);
                }
                if (place != null && place.getSemanticTag() == SemanticTag.PLACE_SEMATIC_WORK ){
                    firstWorkStay = sxiUtils.createStaySxiData(tomorrowsTimeLine, requestTime, stay);
                    break; //no need to process more, we're at work!
                }
                numOfStaysBeforeWork++;
            }
            // One is subtracted when a start place is defined. With stays home, cafe, work, the
            // loop counts home and cafe (2) and stops at work, giving 1; with no work stay every
            // stay is counted.
            numOfStaysBeforeWork -= homeBasePlace != null ? 1 : 0;
        }
    }

    private void processEventTask(IEventTask eventTask, ITimeLine tomorrowsTimeLine, SxiUtils sxiUtils, long requestTime) {
        numOfEvents++;
        // Captured before firstEvent is assigned so that, when this first event is also long,
        // firstLongEvent reuses the same object instead of building a second one.
        boolean firstEventNull = firstEvent == null;
        if (firstEventNull) {
            firstEvent = sxiUtils.createEventSxiData(tomorrowsTimeLine, requestTime, eventTask);
        }
        long period = eventTask.getTimeInterval().getRange();
        sumOfEventsTime += period;

        if (firstLongEvent == null && period >= LONG_MEETING_TIME_MILLIS) {
            firstLongEvent = firstEventNull ? firstEvent : sxiUtils.createEventSxiData(tomorrowsTimeLine, requestTime, eventTask);
        }
    }

    public EventSxiData getFirstEvent() {
        return firstEvent;
    }

    public EventSxiData getFirstLongEvent() {
        return firstLongEvent;
    }

    public int getNumOfEvents() {
        return numOfEvents;
    }

    public int getNumOfReminders() {
        return numOfRemindes;
    }

    /**
     * Busy when either limit is reached. Three two-hour events give only 3 events but 6 hours of
     * total time, which is at least five hours, so the day is busy.
     */
    public boolean isBusyDay(){
        return numOfEvents >= BUSY_DAY_NUM_OF_MEETINGS || sumOfEventsTime >= BUSY_DAY_TOTAL_TIME;
    }

    public int getNumOfStaysBeforeWork() {
		return numOfStaysBeforeWork;
	}

    public StaySxiData getFirstStay(){
		return firstStay;
	}

    public WorkRoutineSxiData getWorkRoutine() {
        return workRoutine;
    }

    public StaySxiData getFirstWorkStay() {
		return firstWorkStay;
	}


    protected boolean isMorningTime(long requestTime){
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(requestTime);
        int hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
        return hourOfDay >= 5 && hourOfDay < 12;
    }

    public boolean hasHomeBase() {
        return homeBaseDefined;
    }
}
