package com.intel.wearable.platform.timeiq.momentos.moments;

import com.intel.wearable.platform.timeiq.api.TimedData;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.events.IEvent;
import com.intel.wearable.platform.timeiq.api.userstate.VisitedPlaces;
import com.intel.wearable.platform.timeiq.common.calls.CallData;
import com.intel.wearable.platform.timeiq.common.time.TimeRangeType;
import com.intel.wearable.platform.timeiq.sinc.sxi.TaskSxiData;

import java.util.List;

/**
 * represents the state context needed for calculating moment states
 * 
 */
public interface MomentStateCtx {

    /**
     * get the user's time of waking up in the current device wake-up cycle
     *
     * @return the user's time of waking up in the current device wake-up cycle
     */
    long getAwakeningTime();

    /**
     * get device time now
     *
     * @return device time now
     */
    long getCurrentTime();

    /**
     * get user's place info
     *
     * @return user's place info
     */
    TimedData<VisitedPlaces> getVisitedPlaces();

    /**
     * get part of day
     *
     * @return part of day
     */
    TimedData<TimeRangeType> getPartOfDay();

    /**
     * get user's mot
     *
     * @return user's mot
     */
    TimedData<MotType> getMot();

    /**
     * get if user is currently playing music
     *
     * @return true if user is currently playing music, else false
     */
    TimedData<Boolean> isPlayingMusic();

    /**
     * get active phone calls
     *
     * @return active phone calls
     */
    List<CallData> getActiveCalls();

    /**
     * get user's on-going events
     *
     * @return user's on-going events
     */
    List<IEvent> getOnGoingEvents();

    /**
     * get the need-to-leave tasks info
     *
     * @return the need-to-leave tasks info
     */
    NeedToLeaveTasksData getNeedToLeaveTasks();

    /**
     * A nested class in an interface is implicitly public and static. It is an immutable holder
     * for both values.
     */
    class NeedToLeaveTasksData{

        private final List<TaskSxiData> tasks;
        /**
         * No range check, so any int is accepted, including zero or negative.
         */
        private final int minutesBeforeLeave;

        /**
         * The list reference is kept as given, not copied. Later changes to the caller's list show
         * through getTasks.
         */
        public NeedToLeaveTasksData(List<TaskSxiData> tasks, int minutesBeforeLeave) {
            this.tasks = tasks;
            this.minutesBeforeLeave = minutesBeforeLeave;
        }

        /**
         * get the need-to-leave tasks
         * @return the need-to-leave tasks
         */
        public List<TaskSxiData> getTasks() {
            // Returns null if the holder was built with null.
            return tasks;
        }

        /**
         * get the number of minutes before the user leave
         * @return the number of minutes before the user leave
         */
        public int getMinutesBeforeLeave() {
            return minutesBeforeLeave;
        }
    }
}
