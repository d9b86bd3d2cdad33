package com.intel.wearable.platform.timeiq.sinc.timeline;

import com.intel.wearable.platform.timeiq.api.timeline.IReminderTask;
import com.intel.wearable.platform.timeiq.api.timeline.ITimeLine;
import com.intel.wearable.platform.timeiq.sinc.tasks.ATask;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents full timeline model which is a result of timeline computing algorithm for several days.
 */
public class MultiDayTimeLine implements IMultiDayTimeLine {

    /**
     * Contains list of timeline & ordered tasks.
     */
    private final List<TimeLine> timeLines;
    /**
     * Contain list of reminders that were triggered recently.
     * The reminder are kept updating cloud system about MOT for couple more minutes.
     */
    private final RecentTriggeredReminders recentTriggeredReminders;

    /**
     * List of unanchored tasks.
     */
    private final List<ATask> unAnchoredTasks;

    /**
     * The lists are kept as given and are not copied, so later changes made by the caller show
     * through this object.
     */
    public MultiDayTimeLine(List<TimeLine> timeLines, RecentTriggeredReminders recentTriggeredReminders, List<ATask> unAnchoredTasks) {
        this.timeLines = timeLines;
        this.recentTriggeredReminders = recentTriggeredReminders;
        this.unAnchoredTasks = unAnchoredTasks;
    }

    /**
     * @return list of @{@link com.intel.wearable.platform.timeiq.api.timeline.ITimeLine}
     */
    @Override
    public List<ITimeLine> getTimeLines() {
        // Returns a new list each call, so callers cannot add or remove days; the TimeLine objects
        // inside are shared.
        List<ITimeLine> timeLines = new ArrayList<>();
        timeLines.addAll(this.timeLines);
        return timeLines;
    }

    /**
     * Get a single timeline.
     *
     * @param index timeline representation index.
     * @return a specific timeline.
     */
    @Override
    public ITimeLine getTimeLine(int index) {

        // A null list or an index past the end gives null instead of an exception.
        return timeLines != null && timeLines.size() > index ? timeLines.get(index) : null;
    }

    /**
     * @return list of @{@link com.intel.wearable.platform.timeiq.api.timeline.IReminderTask} that were
     * triggered recently so they still consume the cloud MOT reporting. This can be also
     * null if no recent triggered reminders were supplied.
     */
    @Override
    public List<IReminderTask> getRecentTriggeredReminders() {

        // Null when no holder was supplied; otherwise the holder's own list, not a copy.
        return this.recentTriggeredReminders == null ? null : this.recentTriggeredReminders.reminders;
    }

    @Override
    public long getNextUpdateTime() {
        // The first day's time is the default, or 0 with no days. A reminder expiry replaces it
        // only if it is non-zero and earlier. For example, day 10:30 and expiry 10:20 give 10:20.
        // With no days the result stays 0.
        long nextUpdateTime = timeLines != null && !timeLines.isEmpty() ? timeLines.get(0).getNextUpdateTime() : 0;
        if(recentTriggeredReminders != null){
            long riggeredNextUpdateTime = recentTriggeredReminders.nextUpdateTime;
            if(riggeredNextUpdateTime != 0 && riggeredNextUpdateTime < nextUpdateTime){
                nextUpdateTime = riggeredNextUpdateTime;
            }
        }
        return nextUpdateTime;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<ATask> getUnAnchoredTasks() {
        return unAnchoredTasks;
    }

    public List<TimeLine> getRawTimeLines(){
        List<TimeLine> timeLines = new ArrayList<>();
        timeLines.addAll(this.timeLines);
        return timeLines;
    }
}
