package org.jgrapht;

import java.util.Set;

/**
 * A graph of vertices of type V connected by edges of type E.
 */
public interface Graph<V, E> {

    /**
     * @return the edges contained in this graph.
     */
    public Set<E> edgeSet();

    /**
     * @return the edges connecting the source vertex to the target vertex.
     */
    public Set<E> getAllEdges(V sourceVertex, V targetVertex);

    /**
     * Adds the given edge between the source and target vertices.
     *
     * @return true if the graph was changed.
     */
    public boolean addEdge(V sourceVertex, V targetVertex, E e);

    /**
     * @return an edge connecting the source vertex to the target vertex.
     */
    public E getEdge(V sourceVertex, V targetVertex);

    /**
     * @return the vertices contained in this graph.
     */
    public Set<V> vertexSet();

    /**
     * Adds the given vertex to this graph.
     *
     * @return true if the graph was changed.
     */
    public boolean addVertex(V v);

    /**
     * Removes the given edge from this graph.
     *
     * @return true if the graph was changed.
     */
    public boolean removeEdge(E e);

    /**
     * Removes the given vertex from this graph.
     *
     * @return true if the graph was changed.
     */
    public boolean removeVertex(V v);

    /**
     * @return the edges touching the given vertex.
     */
    public Set<E> edgesOf(V vertex);

    /**
     * @return true if e is an edge of this graph.
     */
    public boolean containsEdge(E e);

    /**
     * @return the source vertex of the edge.
     */
    public V getEdgeSource(E e);

    /**
     * @return the target vertex of the edge.
     */
    public V getEdgeTarget(E e);

    /**
     * @return the weight of the edge.
     */
    public double getEdgeWeight(E e);

}
