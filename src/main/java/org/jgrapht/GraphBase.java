package org.jgrapht;

/**
 * Marker interface for graph types.
 */
public interface GraphBase<V, E> {
}
