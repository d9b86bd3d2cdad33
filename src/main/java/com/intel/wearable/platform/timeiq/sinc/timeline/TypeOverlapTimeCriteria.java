/*
 * Matches timeline tasks whose type is allowed and whose time interval overlaps the range from
 * start to end.
 */
package com.intel.wearable.platform.timeiq.sinc.timeline;

import com.intel.wearable.platform.timeiq.api.timeline.Criteria;
import com.intel.wearable.platform.timeiq.api.timeline.ITask;
import com.intel.wearable.platform.timeiq.api.timeline.TaskType;

import java.util.EnumSet;

public class TypeOverlapTimeCriteria implements Criteria<ITask> {
    private final long start;
    private final long end;
    private final EnumSet<TaskType> types;

    public TypeOverlapTimeCriteria(long start, long end, EnumSet<TaskType> types) {
        this.start = start;
        this.end = end;
        this.types = types;
    }

    @Override
    public boolean matches(ITask task) {
        // Both bounds are inclusive, so a 9:00 to 10:00 task matches a query ending exactly at
        // 9:00; tasks without an interval never match, and a null types set allows every type.
        return (types == null || types.contains(task.getType())) && task.getTimeInterval() != null && start <= task.getTimeInterval().getEnd() && end >= task.getTimeInterval().getStart();
    }
}
