package com.intel.wearable.platform.timeiq.api.timeline;

import com.intel.wearable.platform.timeiq.api.routines.IRoutineObject;
import com.intel.wearable.platform.timeiq.common.time.TimeRange;
import com.intel.wearable.platform.timeiq.routines.RoutineDeviationInfo;
import com.intel.wearable.platform.timeiq.sinc.timeline.Stay;

import java.util.List;
import java.util.Set;

/**
 * Interface for a single day timeline
 */
public interface ITimeLine {
    /**
     * Tasks in timeline order. The overload limits them to a time range.
     */
    List<ITask> getOrderedTasks();

    List<ITask> getOrderedTasks(TimeRange timeRange);


    /**
     * Get the earliest Task that meets the criteria
     *
     * @return find task if matches criteria, null if no object found to match
     */
    ITask findFirstTask(Criteria<ITask> criteria);

    /**
     * The latest task meeting the criteria, the counterpart of findFirstTask.
     */
    ITask findLastTask(Criteria<ITask> criteria);


    /**
     * find all stays that match criteria
     *
     * @param criteria find stays  criteria
     * @return list of stay objects that match criteria
     */
    List<Stay> findStays(Criteria<Stay> criteria);

    /**
     * Returns the IStay view, while findStays returns concrete Stay objects.
     */
    List<IStay> getStays();



    /**
     * true if two Tasks don't have a slack between them for travelling, directly
     *
     * @param task1 task1
     * @param task2 task2
     * @return true if two tasks are conflicting
     */
    boolean areTasksConflicting(ITask task1, ITask task2);

    /**
     * get the TimeLine params class
     *
     * @return timeline params class
     */
    ITimeLineParams getParams();

    /**
     * check if calculation of timeline data is complete
     *
     * @return is calculation complete
     */
    boolean isComplete();

    long getNextUpdateTime();

    /**
     * @return is waiting for travel data
     */
    boolean isWaitingForTravelData();


    /**
     * @return found work routine object or null if no routine object was found
     */
    IRoutineObject getWorkRoutineObject();

    /**
     * Returns a concrete routines-package class, unlike the interface-typed getters here.
     */
    RoutineDeviationInfo getWorkRoutineDeviation();

    /**
     * Tasks with no travel slack against the given one, in the sense of areTasksConflicting.
     */
    Set<ITask> getConflictingTasks(ITask task);

    /**
     * Travel tasks whose origin is the given task.
     */
    Set<ITravelTask> getTravelTasks(ITask origin);

    /**
     * Tasks belonging to the given stay, in list order.
     */
    List<ITask> getStayTasks(IStay stay);
}
