/*
 * Holds a task's computed status, the reference time it was computed for and its travel data;
 * subclasses supply the task and its type. Travel times come from TravelSxiData, and INVALID_TIME
 * equals its Long.MIN_VALUE sentinel.
 */
package com.intel.wearable.platform.timeiq.sinc.sxi;

import com.intel.wearable.platform.timeiq.api.timeline.ITask;
import com.intel.wearable.platform.timeiq.api.timeline.TaskType;

import java.util.concurrent.TimeUnit;

public abstract class TaskSxiData {

    public static final long INVALID_TIME = Long.MIN_VALUE;

    protected final TravelSxiData travel;

    public final TaskStatus status;

    public final long time;

    public TaskSxiData(TravelSxiData travel, TaskStatus status, long time) {

        this.travel = travel;
        this.status = status;
        this.time = time;
    }

    public TravelSxiData getTravel() {

        return travel;
    }

    public long travelStartTime() {

        return travel.startTime();
    }

    public long travelEndTime() {

        return travel.endTime();
    }

    /**
     * Whole minutes from time to travel start, truncated then plus one: a start 90 s after time
     * gives 1 + 1 = 2. Travel must be non-null.
     */
    public long timeToTravelStartMinutes() {

        long startTime = travelStartTime();

        return startTime != INVALID_TIME ? TimeUnit.MILLISECONDS.toMinutes(startTime - time) + 1L : INVALID_TIME;
    }

    public TaskStatus getStatus() {

        return status;
    }

    public abstract ITask getTask();

    public abstract TaskType getTaskType();
}
