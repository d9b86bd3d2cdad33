/*
 * Decides which time-based reminder options fit the user's calendar right now. Both checks and
 * getAfterMeetingTime rest on getUserCurrentMeeting, which reads today's timeline from the given
 * ITimeLineManager over the next hour and picks the meeting in progress. The after-meeting option
 * needs such a meeting. The when-free option also needs another calendar meeting starting soon
 * after that one ends. No state is kept: every call reads the timeline and the clock again.
 */
package com.intel.wearable.platform.timeiq.reminders;

import com.intel.wearable.platform.timeiq.api.timeline.ITask;
import com.intel.wearable.platform.timeiq.api.timeline.ITimeLine;
import com.intel.wearable.platform.timeiq.api.timeline.ITimeLineManager;
import com.intel.wearable.platform.timeiq.api.timeline.TaskType;
import com.intel.wearable.platform.timeiq.common.time.TimeRange;

import java.util.Calendar;
import java.util.Collection;
import java.util.concurrent.TimeUnit;

public class RemindersTriggerOptionsUtils {

    /**
     * Added directly to millisecond times in the back-to-back check, where 300000 ms comes to five
     * minutes.
     */
    public static final int B2B_TIME_GAP = 300000;

    public static boolean isWhenFreeValidOption(ITimeLineManager timeLineManager) {
        return isInBack2BackMeeting(timeLineManager);
    }

    public static boolean isAfterMeetingValidOption(ITimeLineManager timeLineManager) {
        return isInMeeting(timeLineManager);
    }

    /**
     * End time of the current meeting, or -1 when there is none; e.g. at 9:40 during a 9:00–10:00
     * meeting it returns the 10:00 timestamp.
     */
    public static long getAfterMeetingTime(ITimeLineManager timeLineManager) {
        long time = -1;
        ITask task = getUserCurrentMeeting(timeLineManager);
        if (task != null) {
            time = task.getTimeInterval().getEnd();
        }
        return time;
    }


    private static boolean isInMeeting(ITimeLineManager timeLineManager) {
        return getUserCurrentMeeting(timeLineManager) != null;
    }

    private static boolean isInBack2BackMeeting(ITimeLineManager timeLineManager) {
        boolean isInBack2BackMeeting = false;
        ITask currentMeeting = getUserCurrentMeeting(timeLineManager);
        if (currentMeeting != null) {
            long time = currentMeeting.getTimeInterval().getEnd();
            long endTime = time + TimeUnit.MINUTES.toMillis(B2B_TIME_GAP);
            TimeRange tr = new TimeRange(time, endTime);
            // Fetches tasks in a window that opens at the current meeting's end; the loop below
            // applies the exact gap test.
            Collection<ITask> tasks = timeLineManager.getTodaysTimeLine().getOrderedTasks(tr);
            // Example: the current meeting ends at 10:00; a calendar meeting starting at 10:05
            // passes since 10:00 plus five minutes reaches 10:05, while one starting at 10:06
            // fails.
            for (ITask task : tasks) {
                // another calendar meeting starting within the gap after the current one ends
                if (task.getType() == TaskType.CALENDAR
                        && !currentMeeting.equals(task)
                        && currentMeeting.getTimeInterval().getEnd() + B2B_TIME_GAP >= task.getTimeInterval().getStart()) {
                    // No break: the flag only goes from false to true, so later tasks cannot clear
                    // it.
                    isInBack2BackMeeting = true;
                }
            }
        }
        return isInBack2BackMeeting;
    }

    // active calendar task that has started, with the earliest end
    private static ITask getUserCurrentMeeting(ITimeLineManager timeLineManager) {
        ITask task = null;
        ITimeLine todaysTimeLine = timeLineManager.getTodaysTimeLine();
        if (todaysTimeLine != null) {
            // Now comes from the device clock via Calendar, so the result follows the system time.
            long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
            long endTime = currentTimeMillis + TimeUnit.HOURS.toMillis(1);
            TimeRange tr = new TimeRange(currentTimeMillis, endTime);
            Collection<ITask> orderedTasks = todaysTimeLine.getOrderedTasks(tr);
            for (ITask taskItr : orderedTasks) {
                // Inactive tasks and non-calendar tasks never count as a meeting.
                if (!taskItr.isActive() || taskItr.getType() != TaskType.CALENDAR)
                    continue;

                // Tasks starting after now are skipped, and the strict less-than keeps the first
                // task met when two end times tie. E.g. at 9:40, with 9:00–10:00 and 9:30–9:45
                // both active, the 9:45 meeting wins.
                if (taskItr.getTimeInterval().getStart() <= currentTimeMillis && (task == null || taskItr.getTimeInterval().getEnd() < task.getTimeInterval().getEnd())) {
                    task = taskItr;
                }
            }
        }
        // Null when today has no timeline or no task qualifies.
        return task;
    }
}
