/*
 * Decides which SxiAction values to offer for a task, with SxiUtils classifying the task and
 * computing the minutes to its start. The no-argument and factory constructors resolve SxiUtils
 * through ClassFactory.
 */
package com.intel.wearable.platform.timeiq.sinc.sxi;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;

import java.util.ArrayList;
import java.util.List;

public class SxiActionProducer {
    private final long TIME_FOR_NAVIGATE_LIMIT_MINUTES = 60;

    private final SxiUtils sxiUtils;

    public SxiActionProducer(SxiUtils sxiUtils) {
        this.sxiUtils = sxiUtils;
    }

    public SxiActionProducer() {
        this(ClassFactory.getInstance());
    }

    public SxiActionProducer(ClassFactory factory) {
        this(factory.resolve(SxiUtils.class));
    }
    /**
     * Returns an empty list for null or for other kinds of task. NEED_TO_LEAVE with 45 minutes to
     * the start gives NOT_GOING and NAVIGATE; with 90 minutes it gives only NOT_GOING, and exactly
     * 60 still qualifies for NAVIGATE.
     */
    public List<SxiAction> getTaskActions(TaskSxiData task){

        List<SxiAction> sxiActionsList = new ArrayList<>();
        if(task != null && (sxiUtils.isEventTask(task) || sxiUtils.isArriveWorkRoutineTask(task))){
            /*
            * NOT_GOING is always offered for event and arrive-to-work routine tasks;
            * NAVIGATE is added when the user is on the way, or needs to leave soon.
            */
            sxiActionsList.add(SxiAction.NOT_GOING);

            if (task.getStatus() == TaskStatus.ON_THE_WAY) {
                sxiActionsList.add(SxiAction.NAVIGATE);
            } else if (task.getStatus() == TaskStatus.NEED_TO_LEAVE
                    && sxiUtils.timeToStartMinutes(task) <= TIME_FOR_NAVIGATE_LIMIT_MINUTES) {
                sxiActionsList.add(SxiAction.NAVIGATE);
            }
        }
        return sxiActionsList;
    }

}
