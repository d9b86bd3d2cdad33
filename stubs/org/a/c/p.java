/*
 * Stand-in: the graph library's directed weighted graph under its obfuscated name, handing on to
 * the served JGraphT 0.9.2 SimpleDirectedWeightedGraph (0.9.2 still takes the negative weights the
 * timeline gives). It is also the in-tree org.melvevo.Graph, so org.melvevo.Graphs works on it.
 * Only the members the timeline calls, each under its obfuscated name.
 */
package org.a.c;

import java.util.Collection;
import java.util.Set;

import org.jgrapht.graph.SimpleDirectedWeightedGraph;
import org.melvevo.Graph;

public class p<V, E> extends SimpleDirectedWeightedGraph<V, E> implements Graph<V, E> {

    public p(Class<? extends E> edgeClass) {
        super(edgeClass);
    }

    /** The edge set. */
    public Set<E> a() {
        return edgeSet();
    }

    /** The vertex set. */
    public Set<V> b() {
        return vertexSet();
    }

    /** The edges leaving the vertex. */
    public Set<E> a(V vertex) {
        return outgoingEdgesOf(vertex);
    }

    /** The edges entering the vertex. */
    public Set<E> j(V vertex) {
        return incomingEdgesOf(vertex);
    }

    public boolean b(V vertex) {
        return addVertex(vertex);
    }

    public boolean k(V vertex) {
        return removeVertex(vertex);
    }

    public boolean d(V vertex) {
        return containsVertex(vertex);
    }

    public boolean a(V sourceVertex, V targetVertex, E e) {
        return addEdge(sourceVertex, targetVertex, e);
    }

    public E b(V sourceVertex, V targetVertex) {
        return getEdge(sourceVertex, targetVertex);
    }

    public E c(V sourceVertex, V targetVertex) {
        return removeEdge(sourceVertex, targetVertex);
    }

    public boolean f(E e) {
        return removeEdge(e);
    }

    public boolean a(Collection<? extends E> edges) {
        return removeAllEdges(edges);
    }

    public void a(E e, double weight) {
        setEdgeWeight(e, weight);
    }

    public V g(E e) {
        return getEdgeSource(e);
    }

    public V h(E e) {
        return getEdgeTarget(e);
    }
}
