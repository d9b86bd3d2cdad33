/*
 * Stand-in: the graph library's path under its obfuscated name: the in-tree GraphPath, with the
 * two obfuscated getters the timeline calls (c: the edge list, d: the weight).
 */
package org.melvevo;

import java.util.List;

public class d_2<V, E> implements GraphPath<V, E> {

    private final Graph<V, E> m_graph;
    private final V m_startVertex;
    private final List<E> m_edgeList;
    private final double m_weight;

    public d_2(Graph<V, E> graph, V startVertex, List<E> edgeList, double weight) {
        m_graph = graph;
        m_startVertex = startVertex;
        m_edgeList = edgeList;
        m_weight = weight;
    }

    @Override
    public Graph<V, E> getGraph() {
        return m_graph;
    }

    @Override
    public V getStartVertex() {
        return m_startVertex;
    }

    @Override
    public List<E> getEdgeList() {
        return m_edgeList;
    }

    @Override
    public double getWeight() {
        return m_weight;
    }

    public List<E> c() {
        return getEdgeList();
    }

    public double d() {
        return getWeight();
    }
}
