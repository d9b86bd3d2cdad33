/*
 * Gives tests a hand-built timeline manager in which only today's timeline can be set; every other
 * getter, calculateTimeLine and switchWorkMode return null. The nested TimeLineMock wraps a
 * caller-supplied task collection and answers most queries with empty, null, false or fixed
 * values. TestTask is a minimal task carrying just a type and a time range. A test builds
 * TestTasks, wraps them in a TimeLineMock and passes that to setTodaysTimeLine.
 */
package com.intel.wearable.platform.timeiq.sinc.managers;

import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.routines.IRoutineObject;
import com.intel.wearable.platform.timeiq.api.timeline.Criteria;
import com.intel.wearable.platform.timeiq.api.timeline.IStay;
import com.intel.wearable.platform.timeiq.api.timeline.ITask;
import com.intel.wearable.platform.timeiq.api.timeline.ITimeLine;
import com.intel.wearable.platform.timeiq.api.timeline.ITimeLineManager;
import com.intel.wearable.platform.timeiq.api.timeline.ITimeLineParams;
import com.intel.wearable.platform.timeiq.api.timeline.ITravelTask;
import com.intel.wearable.platform.timeiq.api.timeline.TaskType;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.WorkMode;
import com.intel.wearable.platform.timeiq.common.time.TimeRange;
import com.intel.wearable.platform.timeiq.routines.RoutineDeviationInfo;
import com.intel.wearable.platform.timeiq.sinc.sxi.TaskStatus;
import com.intel.wearable.platform.timeiq.sinc.timeline.IMultiDayTimeLine;
import com.intel.wearable.platform.timeiq.sinc.timeline.Stay;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TimeLineManagerMock implements ITimeLineManager {

    /**
     * Stays null until setTodaysTimeLine is called and is returned exactly as set.
     */
    ITimeLine todaysTimeLine;

    public TimeLineManagerMock() {
    }

    public void setTodaysTimeLine(final ITimeLine todaysTimeLine) {
        this.todaysTimeLine = todaysTimeLine;
    }

    /**
     * The multi-day timeline, tomorrow's timeline and future-day timelines are always null here,
     * so callers that dereference them need today's timeline only.
     */
    @Override
    public IMultiDayTimeLine getMultiDayTimeLine() {
        return null;
    }

    @Override
    public ITimeLine getTodaysTimeLine() {
        return todaysTimeLine;
    }

    @Override
    public ITimeLine getTomorrowsTimeLine() {
        return null;
    }

    @Override
    public ITimeLine getFutureDayTimeLine(final Calendar day) {
        return null;
    }

    @Override
    public void resetFutureDayTimeLine() {
    }

    @Override
    public Result calculateTimeLine() {
        return null;
    }

    @Override
    public WorkMode switchWorkMode(final WorkMode workMode) {
        return null;
    }

    public static class TimeLineMock implements ITimeLine {
        /**
         * Null until setParam is called; getParams returns it as is.
         */
        private ITimeLineParams mTimeLineParam = null;
        /**
         * Holds the caller's collection by reference, so clearTimeLine empties the caller's
         * collection too, and later changes to it show up in the task lists.
         */
        Collection<ITask> tasks;

        public TimeLineMock(final Collection<ITask> tasks) {
            this.tasks = tasks;
        }

        public void clearTimeLine() {
            tasks.clear();
        }

        @Override
        public ITimeLineParams getParams() {
            return mTimeLineParam;
        }

        public void setParam(ITimeLineParams param) {
            this.mTimeLineParam = param;
        }

        @Override
        public List<ITask> getOrderedTasks() {
            // Copies the tasks in the collection's iteration order; they are not sorted by time,
            // and a null collection yields an empty list.
            ArrayList<ITask> retTasks = new ArrayList<>();
            if (null != tasks)
                retTasks.addAll(tasks);
            return retTasks;

        }

        @Override
        public List<ITask> getOrderedTasks(final TimeRange timeRange) {
            // The range is ignored and every task is copied; unlike the no-argument overload, this
            // one has no null check on the collection.
            return new ArrayList<>(tasks);
        }

        @Override
        public Set<ITask> getConflictingTasks(final ITask task) {
            return null;
        }

        @Override
        public boolean areTasksConflicting(final ITask iTask, final ITask iTask2) {
            return false;
        }

        @Override
        public Set<ITravelTask> getTravelTasks(final ITask iTask) {
            return new HashSet<>();
        }

        @Override
        public List<IStay> getStays() {
            return new ArrayList<>();
        }

        @Override
        public List<ITask> getStayTasks(final IStay stay) {
            return null;
        }

        @Override
        public RoutineDeviationInfo getWorkRoutineDeviation() {
            return null;
        }

        @Override
        public IRoutineObject getWorkRoutineObject() {
            return null;
        }

        @Override
        public long getNextUpdateTime() {
            // A next update time of 0 and the fixed answers below describe a timeline that is
            // complete and never waits for travel data.
            return 0;
        }

        @Override
        public boolean isWaitingForTravelData() {
            return false;
        }

        @Override
        public ITask findFirstTask(final Criteria<ITask> iTaskCriteria) {
            return null;
        }

        @Override
        public List<Stay> findStays(final Criteria<Stay> iStayCriteria) {
            return null;
        }

        @Override
        public boolean isComplete() {
            return true;
        }

        @Override
        public ITask findLastTask(final Criteria<ITask> iTaskCriteria) {
            return null;
        }
    }

    /**
     * TestTask does not implement IReminderTask, so a TestTask of type REMINDER reaching
     * DynamicTimeRemindersManager.updateReminders would fail its cast there.
     */
    public static class TestTask implements ITask {
        private TimeRange timeRange;
        private TaskType type;

        public TestTask(final TaskType type, final TimeRange timeRange) {
            this.timeRange = timeRange;
            this.type = type;
        }

        @Override
        public TaskType getType() {
            return type;
        }

        @Override
        public String getId() {
            // Every TestTask has a null id.
            return null;
        }

        @Override
        public TimeRange getTimeInterval() {
            return timeRange;
        }

        @Override
        public long getLeaveEarlyMin() {
            return 0;
        }

        @Override
        public long getArriveLateMin() {
            return 0;
        }

        @Override
        public TSOPlace getPlace() {
            return null;
        }

        @Override
        public boolean isActive() {
            // Reports active but never previously active, reachable, unreachable or too far.
            return true;
        }

        @Override
        public boolean wasActive() {
            return false;
        }

        @Override
        public boolean isReachable() {
            return false;
        }

        @Override
        public boolean isUnReachable() {
            return false;
        }

        @Override
        public boolean isTooFar() {
            return false;
        }

        /**
         * Returns false even though getTimeInterval returns the range passed to the constructor.
         */
        @Override
        public boolean hasTimeInterval() {
            return false;
        }

        @Override
        public IStay getStay() {
            return null;
        }

        @Override
        public TaskStatus getStatus() {
            // The status is always null.
            return null;
        }
    }
}
