package com.intel.wearable.platform.timeiq.beforeLeave;

import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.timeline.TaskType;

/**
 * A before-leave action for one travel of the timeline: the destination place, the time of the
 * event (or routine) there, the time to trigger the action, and the event's id and task type.
 */
public class BeforeLeaveData {

    public final TSOPlace place;
    public final long eventTime;
    public final long triggerTime;
    public final String eventId;
    public final TaskType eventType;

    public BeforeLeaveData(TSOPlace place, long eventTime, long triggerTime, String eventId, TaskType eventType) {
        this.place = place;
        this.eventTime = eventTime;
        this.triggerTime = triggerTime;
        this.eventId = eventId;
        this.eventType = eventType;
    }

    @Override
    public String toString() {
        return "BeforeLeaveData{" +
                "place=" + place +
                ", eventTime=" + eventTime +
                ", triggerTime=" + triggerTime +
                ", eventId='" + eventId + '\'' +
                ", eventType=" + eventType +
                '}';
    }
}
