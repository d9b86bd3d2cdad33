/*
 * Graph edge linking two timeline tasks and carrying the travel task between them; TimeLineQuery
 * reads its travel mode.
 */
package com.intel.wearable.platform.timeiq.sinc.timeline;

import com.intel.wearable.platform.timeiq.sinc.tasks.TravelTask;

import org.jgrapht.graph.DefaultWeightedEdge;

public class TravelEdge extends DefaultWeightedEdge {
    protected TravelTask travelTask;

    public TravelEdge(TravelTask task) {
        this.travelTask = task;
    }
}
