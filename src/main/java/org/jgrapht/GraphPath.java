package org.jgrapht;

import java.util.List;

/**
 * A walk through the edges of a graph.
 */
public interface GraphPath<V, E> {
    /**
     * Returns the graph of this path.
     * 
     * @return the graph of this path.
     */
    public Graph<V, E> getGraph();

    /**
     * Returns the start vertex of the walk.
     *
     * 
     * @return the start vertex of the walk.
     */
    public V getStartVertex();

    /**
     * Returns the list of edges forming the walk, the first edge starting at
     * the start vertex.
     * 
     * @return the list of edges forming the walk.
     */
    public List<E> getEdgeList();

    /**
     * Returns the weight of this path.
     * 
     * @return the weight of this path.
     */
    public double getWeight();
}
