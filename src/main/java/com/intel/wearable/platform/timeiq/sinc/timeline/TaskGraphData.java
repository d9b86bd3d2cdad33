/*
 * Holds a directed weighted graph of tasks linked by travel edges, plus its start and end tasks,
 * and rejects a null value for any of the three at construction. Linearity is tested by asking a
 * k-shortest-paths search for at most two start-to-end paths. The graph counts as linear only when
 * exactly one such path exists, and that path is what getLinearPath returns.
 */
package com.intel.wearable.platform.timeiq.sinc.timeline;

import com.intel.wearable.platform.timeiq.sinc.tasks.ATask;

import java.util.List;

import org.jgrapht.alg.KShortestPaths;
import org.jgrapht.graph.SimpleDirectedWeightedGraph;
import org.jgrapht.GraphPath;

public class TaskGraphData {


    public final ATask startTask;
    public final ATask endTask;
    public final SimpleDirectedWeightedGraph<ATask, TravelEdge> graph;

    public TaskGraphData(ATask startTask, ATask endTask, SimpleDirectedWeightedGraph<ATask, TravelEdge> graph){
        this.startTask = startTask;
        this.endTask = endTask;
        this.graph = graph;
        // Runs after all three fields are assigned, so a null argument makes the constructor throw
        // IllegalArgumentException before the object can be used.
        validateData();
    }

    private void validateData() {
        if(startTask == null){
            throw new IllegalArgumentException("Null start task");
        }

        if(endTask == null){
            throw new IllegalArgumentException("Null end task");
        }

        if(graph == null){
            throw new IllegalArgumentException("Null graph");
        }
    }


    /**
     * Reruns the full path search on every call, and also answers false when the end task cannot
     * be reached at all.
     */
    public boolean isLinearGraph(){
        return getLinearPath() != null;
    }

    /**
     *@return linear path from start to end.
     * null if graph is not linear one.
     */
    public GraphPath<ATask, TravelEdge> getLinearPath(){
        // look for at most two paths; exactly one means the graph is linear
        KShortestPaths<ATask, TravelEdge> pathFinder = new KShortestPaths<>(graph,startTask,2);
        List<GraphPath<ATask, TravelEdge>> startEndPaths = pathFinder.getPaths(endTask);
        // Two paths mean an alternative route exists and zero paths mean the end is unreachable,
        // and both give null.
        if(startEndPaths.size() ==1){
            return startEndPaths.get(0);
        }
        else {
            return null;
        }
    }
}
