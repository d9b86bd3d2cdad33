/*
 * Matches timeline tasks by type and place.
 */
package com.intel.wearable.platform.timeiq.sinc.timeline;

import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.timeline.Criteria;
import com.intel.wearable.platform.timeiq.api.timeline.ITask;
import com.intel.wearable.platform.timeiq.api.timeline.TaskType;

import java.util.EnumSet;

public class TypeAndPlaceCriteria implements Criteria<ITask> {
    private final TSOPlace place;
    private final EnumSet<TaskType> types;

    public TypeAndPlaceCriteria(TSOPlace place, EnumSet<TaskType> types) {
        this.place = place;
        this.types = types;
    }

    @Override
    public boolean matches(ITask task) {
        // A null types set accepts every type; the stored place must be non-null because
        // isSamePlace is called on it with the task's place.
        return (types == null || types.contains(task.getType())) && place.isSamePlace(task.getPlace());
    }
}
