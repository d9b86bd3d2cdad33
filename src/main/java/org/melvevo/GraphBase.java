package org.melvevo;

/**
 * Marker interface for graph types.
 */
public interface GraphBase<V, E> {
}
