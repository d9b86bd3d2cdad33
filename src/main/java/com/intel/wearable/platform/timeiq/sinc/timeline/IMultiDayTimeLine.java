package com.intel.wearable.platform.timeiq.sinc.timeline;

import com.intel.wearable.platform.timeiq.api.timeline.IReminderTask;
import com.intel.wearable.platform.timeiq.api.timeline.ITimeLine;

import java.util.List;

/**
 * Represents full timeline model which is a results of timeline computing algorithm for several days.
 * <code>ITimeLine</code> which is included in this timeline must be exposed to external consumer.
 */
public interface IMultiDayTimeLine {

    /**
     * @return list of @{@link com.intel.wearable.platform.timeiq.api.timeline.ITimeLine}
     */
    List<ITimeLine> getTimeLines();

    /**
     * Get a single timeline.
     * @return a specific timeline.
     */
    ITimeLine getTimeLine(int index);

    /**
     * @return list of @{@link com.intel.wearable.platform.timeiq.api.timeline.IReminderTask} that were
     * triggered recently so they still consuming the cloud MOT reporting. This can be also
     * null if no recent triggered reminders were supplied.
     */
    List<IReminderTask> getRecentTriggeredReminders();

    /**
     * Get the next time that the timeline should be updated.
     * @return time update in millisecond.
     */
    long getNextUpdateTime();
}
