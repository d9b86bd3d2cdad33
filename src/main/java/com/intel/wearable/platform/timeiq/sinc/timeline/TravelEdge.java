package com.intel.wearable.platform.timeiq.sinc.timeline;

import com.intel.wearable.platform.timeiq.sinc.tasks.TravelTask;

import org.a.c.f;

public class TravelEdge extends f {
    /**
     * The travel task for this edge. TimeLineQuery reads its MOT.
     */
    protected TravelTask travelTask;

    public TravelEdge(TravelTask task) {
        this.travelTask = task;
    }
}
