/*
 * Entry point for routines: lists all routines or the place routines for a time, picks the work
 * routine for a time against a task list, and finds a timeline event task that clashes with a
 * routine. It also blocks and unblocks routines per place, audits them, and stores or resolves a
 * TransportType per routine instance.
 */
package com.intel.wearable.platform.timeiq.api.routines;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.TransportType;
import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.timeline.IEventTask;
import com.intel.wearable.platform.timeiq.api.timeline.ITask;
import com.intel.wearable.platform.timeiq.api.timeline.ITimeLine;
import com.intel.wearable.platform.timeiq.api.timeline.RoutineTaskType;

import java.util.List;

public interface IRoutinesManager {

    ResultData<List<IRoutineObject>> getAllRoutines();

    ResultData<List<IRoutineObject>> getPlaceRoutines(long timeInMs);

    ResultData<IRoutineObject> getWorkRoutine(long timeInMs, List<ITask> taskList);

    IEventTask getEventsTaskConflictedWithRoutineForTimeline(ITimeLine timeLine, IRoutineObject routine);

    /**
     * Blocks routines for a place with a reason and no duration, unlike the two overloads below.
     */
    Result blockRoutines(PlaceID placeId,  String blockReason);

    /**
     * The overloads differ only in duration unit, long milliseconds versus int minutes; a call
     * with an int such as 30 binds to the minutes overload, while 30L binds here.
     */
    Result blockRoutines(PlaceID placeId, long durationInMs, String blockReason);

    Result blockRoutines(PlaceID placeId, int durationInMinutes, String blockReason);

    Result unblockRoutines();

    boolean isRoutinesEnabled();

    Result auditRoutines();

    void setTransportTypeForRoutine(String instanceId,TransportType transportType);

    /**
     * Resolves by arrive-or-leave task type and routine, while the setter above is keyed by an
     * instance id string.
     */
    TransportType getTransportTypeForRoutine(RoutineTaskType routineTaskType,IRoutineObject routineObject);

    String getRoutineTravelInstanceId(RoutineTaskType routineTaskType, IRoutineObject routineObject);
}
