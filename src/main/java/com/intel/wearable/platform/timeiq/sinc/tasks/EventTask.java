package com.intel.wearable.platform.timeiq.sinc.tasks;

import com.intel.wearable.platform.timeiq.api.events.IEvent;
import com.intel.wearable.platform.timeiq.api.timeline.IEventTask;
import com.intel.wearable.platform.timeiq.sinc.constraints.TaskConstraints;

/**
 * abstract event task class
 */
public abstract class EventTask extends ATask implements IEventTask{
    protected static final float MINIMUM_EVENT_ATTENDANCE_PERCENTAGE = 0.25f;

    protected IEvent event;

    /**
     * The name joins name, event id, arrival time, duration and location coordinate, so a change
     * to any of these gives a different task name. A null location puts "null" in the name.
     */
    EventTask(IEvent event, TaskConstraints constraints, String name){
        super(constraints, name + "_" + event.getId() + "_" + event.getArrivalTime() + "_" + event.getDuration() + "_" + ((event.getLocation() == null) ? null: event.getLocation().getCoordinate()));
        this.event = event;
    }

    EventTask(EventTask eventTask) {
        super(eventTask);
        this.event = eventTask.event;
    }

    /**
     * calculates the minimum time that should be allocated for this task (based on the given start and end times)
     * @return the minimum time that should be allocated for this task
     */
    @Override
    protected long calcMinimumAttendance() {
        assertHaveTimeInterval();
        // Worked example: a range of 1000 gives a minimum of 250. The cast truncates, so a range
        // of 3 gives 0.
        return (long)(getTimeInterval().getRange() * MINIMUM_EVENT_ATTENDANCE_PERCENTAGE);
    }
}
