/*
 * Orders tasks by the start of their time interval, ascending. A task with no interval is treated
 * as starting at Long.MIN_VALUE, so it sorts ahead of every timed task.
 */
package com.intel.wearable.platform.timeiq.sinc.timeline;

import com.intel.wearable.platform.timeiq.api.timeline.ITask;
import com.intel.wearable.platform.timeiq.common.time.TimeRange;

import java.util.Comparator;

public class TaskStartTimeComparator implements Comparator<ITask> {

    @Override
    public int compare(ITask o1, ITask o2) {
        TimeRange timeRange1 =  o1.getTimeInterval();
        TimeRange timeRange2 =  o2.getTimeInterval();
        Long start1 = (timeRange1 != null) ? timeRange1.getStart():Long.MIN_VALUE;
        Long start2 = (timeRange2 != null) ? timeRange2.getStart():Long.MIN_VALUE;

        return Long.compare(start1, start2);
    }


}
