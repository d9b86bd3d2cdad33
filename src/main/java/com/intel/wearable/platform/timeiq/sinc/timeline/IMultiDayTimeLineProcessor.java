package com.intel.wearable.platform.timeiq.sinc.timeline;

import com.intel.wearable.platform.timeiq.sinc.tasks.ATask;

import java.util.Collection;
import java.util.List;

/**
 * This interface specifies abstract timeline processing logic.
 * Its implementation is responsible to accept timeline params for several days and compute
 * <code>ITimeLine</code> model which is returned to the consumer.
 */
public interface IMultiDayTimeLineProcessor {

    /**
     * Computes <code>ITimeLine</code> for each timeline input param in the list according to given tasks.
     *
     * @param currentTime current time when processing took place.
     * @param tasks    list of tasks which will be placed in one or more timelines
     * @param listTimeLineParams list of timeline params objects containing timeline settings for all the days.
     * @return <code>IMultiDayTimeLine</code>
     */
    MultiDayTimeLine createTimeLine(long currentTime, Collection<ATask> tasks, List<TimeLineParams> listTimeLineParams);

}
