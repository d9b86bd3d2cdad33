/*
 * A DummyTask that passes the given constraints and name through unchanged and reports its type as
 * TaskType.START.
 */
package com.intel.wearable.platform.timeiq.sinc.tasks;

import com.intel.wearable.platform.timeiq.api.timeline.TaskType;
import com.intel.wearable.platform.timeiq.sinc.constraints.TaskConstraints;

public class StartTask extends DummyTask {

    public StartTask(TaskConstraints constraints, String name){
        super(constraints, name);
    }

    @Override
    public TaskType getType() {
        return TaskType.START;
    }
}
