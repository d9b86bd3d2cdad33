/*
 * Implements the timeline-manager interface by forwarding every call to a TaskManager, which holds
 * the timeline state and does the computation. Either initialize overload forwards to the task
 * manager's own initialization. The getters return whatever the task manager currently holds, and
 * calculateTimeLine and switchWorkMode pass their results straight back.
 */
package com.intel.wearable.platform.timeiq.sinc.managers;

import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.timeline.ITimeLine;
import com.intel.wearable.platform.timeiq.api.timeline.ITimeLineManager;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.WorkMode;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.sinc.timeline.IMultiDayTimeLine;

import java.util.Calendar;
import java.util.concurrent.ExecutorService;

public class TimeLineManager implements ITimeLineManager {

    /***************************** fields ***************************************/

    private final TaskManager taskManager;
    private final ITSOTimeUtil timeUtil;

    /***************************** constructors *********************************/

    public TimeLineManager() {
        this(ClassFactory.getInstance());
    }

    /**
     * Resolves the TaskManager and the time utility through the given factory.
     */
    public TimeLineManager(ClassFactory classFactory) {
        this(classFactory.resolve(TaskManager.class), classFactory.resolve(ITSOTimeUtil.class));
    }

    public TimeLineManager(TaskManager taskManager, ITSOTimeUtil timeUtil) {
        this.taskManager = taskManager;
        this.timeUtil = timeUtil;
    }

    /***************************** general *********************************/

    public void initialize() {
        taskManager.initialize();
    }

    /**
     * Passes the supplied executor through to the task manager unchanged.
     */
    public void initialize(final ExecutorService executorService) {
        taskManager.initialize(executorService);
    }
    /***************************** ITimeLineManager *********************************/

    @Override
    public IMultiDayTimeLine getMultiDayTimeLine(){
        // Returns the last multi-day timeline the task manager holds; no new calculation is
        // started here.
        return taskManager.getLastTimeLine();
    }

    @Override
    public ITimeLine getTodaysTimeLine() {
        return taskManager.getTodaysTimeLine();
    }

    @Override
    public ITimeLine getTomorrowsTimeLine() {
        return taskManager.getTomorrowsTimeLine();
    }

    @Override
    public ITimeLine getFutureDayTimeLine(Calendar day) {
        // The success flag of the task manager's result is not checked; callers receive only its
        // data.
        return taskManager.getFutureDayTimeLine(day).getData();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void resetFutureDayTimeLine() {
        taskManager.resetFutureDayTimeLine();
    }


    @Override
    public WorkMode switchWorkMode(WorkMode workMode){
        // Returns the task manager's answer as it is.
        return taskManager.switchWorkMode(workMode);
    }


    @Override
    public Result calculateTimeLine() {
        return taskManager.calculateTimeLine();
    }




}
