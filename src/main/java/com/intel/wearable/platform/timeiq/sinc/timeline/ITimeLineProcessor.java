package com.intel.wearable.platform.timeiq.sinc.timeline;

import com.intel.wearable.platform.timeiq.sinc.tasks.ATask;

import java.util.Collection;

/**
 * This interface specifies abstract timeline processing logic.
 * Its implementation is responsible to accept timeline params and list of tasks and create
 * <code>TimeLine</code> model.
 */
public interface ITimeLineProcessor {


    /**
     * Creates <code>TimeLine</code> according to tasks that were given.
     *
     * @param timeLineParams timeline params
     * @param tasks    list of tasks
     * @return <code>TimeLine</code>
     */
    TimeLine createTimeLine(TimeLineParams timeLineParams, Collection<ATask> tasks);

}
