package com.intel.wearable.platform.timeiq.sinc.providers;

import com.intel.wearable.platform.timeiq.sinc.tasks.ATask;
import com.intel.wearable.platform.timeiq.sinc.utils.TimeLineRange;

import java.util.Set;

/**
 * Providers are the entities that hold the tasks of a timeLine.
 * the only thing that a provider knows about the timeLine is its time range.
 */
public interface ITaskProvider {

    /**
     * Comes before getTasks; each implementation decides whether it also registers for updates.
     */
    void initialize(TimeLineRange timeRange);

    /**
     * Returns the cached tasks for the range last passed to resetProvider.
     */
    Set<ATask> getTasks();

    //resetProvider is actually initialize without registering to events
    void resetProvider(TimeLineRange timeRange);

    /**
     * @param timeRange the range to fetch tasks for
     * @return tasks for the given range, bypassing the provider's cache
     */
    public Set<ATask> getTasksIgnoreCache(TimeLineRange timeRange);

}
