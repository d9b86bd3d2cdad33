package com.intel.wearable.platform.timeiq.sinc.timeline;

import com.intel.wearable.platform.timeiq.api.timeline.ITimeLine;
import com.intel.wearable.platform.timeiq.sinc.tasks.ATask;

import java.util.Collection;

/**
 * API for processing future days <code>ATask</code> to a <code>ITimeLine</code>
 */
public interface IFutureDayTimeLineProcessor {

    /**
     * Create a <code>ITimeLine</code> arrangement from a collection of <code>ATask</code>
     * @param params
     * @param tasks
     * @param prevTimeLine
     * @return <code>ITimeLine</code>
     */
    ITimeLine createTimeLine(TimeLineParams params, Collection<ATask> tasks, MultiDayTimeLine prevTimeLine);

}
