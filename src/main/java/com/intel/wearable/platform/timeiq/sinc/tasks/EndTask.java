/*
 * A DummyTask that passes the given constraints and name through unchanged and reports its type as
 * TaskType.END.
 */
package com.intel.wearable.platform.timeiq.sinc.tasks;

import com.intel.wearable.platform.timeiq.api.timeline.TaskType;
import com.intel.wearable.platform.timeiq.sinc.constraints.TaskConstraints;

public class EndTask extends DummyTask {

    public EndTask(TaskConstraints constraints, String name){
        super(constraints, name);
    }

    @Override
    public TaskType getType() {
        return TaskType.END;
    }
}
