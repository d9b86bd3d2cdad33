/*
 * Pairs a routine with an event in one holder; both references are set only by the constructor,
 * since there are no setters, and are read through the getters.
 */
package com.intel.wearable.platform.timeiq.insights.dataObjects;

import com.intel.wearable.platform.timeiq.api.events.IEvent;
import com.intel.wearable.platform.timeiq.api.routines.IRoutineObject;

public class PlaceRoutineCollisionInsightDataObject {

    //data
    private IRoutineObject routine;
    private IEvent event;

    public PlaceRoutineCollisionInsightDataObject(IRoutineObject routine, IEvent event) {
        this.routine = routine;
        this.event = event;
    }

    public IRoutineObject getRoutine() {
        return routine;
    }

    public IEvent getEvent() {
        return event;
    }
}
