/*
 * Pairs a routine deviation and an event with a type value saying which of the two
 * WorkRoutineDeviationInsightDataObjectType cases the object stands for. All three references are
 * set only in the constructor and exposed through getters, with no setters.
 */
package com.intel.wearable.platform.timeiq.insights.dataObjects;

import com.intel.wearable.platform.timeiq.api.events.IEvent;
import com.intel.wearable.platform.timeiq.api.routines.IRoutineDeviation;

public class WorkRoutineDeviationInsightDataObject {

    //data
    private IRoutineDeviation workRoutineDeviation;
    private IEvent event;
    /**
     * None of the three constructor arguments is checked for null, so a getter can return null.
     */
    private WorkRoutineDeviationInsightDataObjectType workRoutineDeviationInsightDataObjectType;

    public WorkRoutineDeviationInsightDataObject(IRoutineDeviation workRoutineDeviation, IEvent event,
                                                 WorkRoutineDeviationInsightDataObjectType workRoutineDeviationInsightDataObjectType) {
        this.workRoutineDeviation = workRoutineDeviation;
        this.event = event;
        this.workRoutineDeviationInsightDataObjectType = workRoutineDeviationInsightDataObjectType;
    }

    public IRoutineDeviation getWorkRoutineDeviation() {
        return workRoutineDeviation;
    }

    public IEvent getEvent() {
        return event;
    }

    public WorkRoutineDeviationInsightDataObjectType getWorkRoutineDeviationInsightDataObjectType() {
        return workRoutineDeviationInsightDataObjectType;
    }
}
