package org.jgrapht;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Collection of methods operating on Graph and its parts.
 *
 */
public abstract class Graphs {
    /**
     * Adds the specified edge of the source graph, together with its source
     * and target vertices, to the destination graph.
     * 
     * @param destination
     *            the graph to which vertices and edges to be added
     * @param source
     *            the graph from which vertices and edges to be taken
     * @param edge
     *            edge in the source graph
     * 
     * @return true if the edge was added to the destination graph.
     */
    public static <V, E> boolean copyEdge(Graph<V, E> destination,
            Graph<V, E> source, E edge) {
        // Both endpoints are added before the edge, so the destination holds them when addEdge
        // runs. The addVertex results are ignored, so the return value reflects only the edge.
        V edgeSource = source.getEdgeSource(edge);
        V edgeTarget = source.getEdgeTarget(edge);

        destination.addVertex(edgeSource);

        destination.addVertex(edgeTarget);

        // finally add the edge
        return destination.addEdge(edgeSource, edgeTarget, edge);
    }

    /**
     * Adds all of the edges and vertices of the specified source graph to the
     * destination graph.
     * 
     * @param destination
     *            the graph to which vertices and edges to be added
     * @param source
     *            the graph from which vertices and edges to be taken
     * 
     * @return true if the destination graph was changed.
     */
    public static <V, E> boolean copyGraph(
            Graph<? super V, ? super E> destination, Graph<V, E> source) {
        // Uses non-short-circuit | so edges are still copied after vertices were added. With ||
        // copyEdges would be skipped whenever any vertex was new.
        return addAllVertices(destination, source.vertexSet())
                | copyEdges(destination, source, source.edgeSet());
    }

    /**
     * Adds all of the specified edges, together with their source and target
     * vertices, to the destination graph.
     * 
     * @param destination
     *            the graph to which edges to be added
     * @param source
     *            the graph from which edges to be taken
     * @param edges
     *            collection of edges to be added to graph
     * 
     * @return true if any edge was added to the destination graph.
     */
    public static <V, E> boolean copyEdges(
            Graph<? super V, ? super E> destination, Graph<V, E> source,
            Collection<? extends E> edges) {
        // Only addEdge results count here. Vertices added along the way do not make this true, and
        // an empty collection returns false.
        boolean modified = false;
        // first copy edges and nodes.
        for (E edge : edges) {
            V edgeSource = source.getEdgeSource(edge);
            V edgeTarget = source.getEdgeTarget(edge);

            destination.addVertex(edgeSource);

            destination.addVertex(edgeTarget);

            // finally add the edge
            modified |= destination.addEdge(edgeSource, edgeTarget, edge);
        }
        return modified;
    }

    /**
     * Adds all of the specified vertices to the destination graph.
     * 
     * @param destination
     *            the graph to which vertices to be added
     * @param srcVertices
     *            collection of vertices to be added to graph
     * 
     * @return true if any vertex was added to the destination graph.
     */
    public static <V, E> boolean addAllVertices(
            Graph<? super V, ? super E> destination, Collection<? extends V> srcVertices) {
        // Returns true if at least one vertex was new. An empty collection returns false.
        boolean modified = false;
        for (V vertex : srcVertices) {
            modified |= destination.addVertex(vertex);
        }

        return modified;
    }

    /**
     * Get an opposite vertex. From a given graph find an opposite along given
     * edge for specified vertex.
     * 
     * @param g
     *            Tested graph.
     * @param e
     *            Edge in g.
     * @param v
     *            One vertex of given edge.
     * 
     * @return opposite vertex from the graph along the edge.
     * 
     * @throws IllegalArgumentException
     *             if v is neither the source nor the target of the edge
     */
    public static <V, E> V getOppositeVertex(Graph<V, E> g, E e, V v) {
        V source = g.getEdgeSource(e);
        V target = g.getEdgeTarget(e);
        // v must be non-null, since v.equals is called. For a self-loop, source equals target, so
        // target is returned.
        if (v.equals(source)) {
            return target;
        } else if (v.equals(target)) {
            return source;
        }
        throw new IllegalArgumentException("no such vertex");
    }

    /**
     * Builds a list of vertices following a given path, starting at its start
     * vertex.
     * 
     * @param path
     *            A path related to some path-graph.
     * 
     * @return a new list of vertices that follow the input path.
     */
    public static <V, E> List<V> getPathVertexList(GraphPath<V, E> path) {
        // A path with n edges yields n+1 vertices. For example, edges A-B and B-C from A give [A,
        // B, C]. Each edge must touch the previous vertex, or getOppositeVertex throws
        // IllegalArgumentException.
        Graph<V, E> g = path.getGraph();
        List<V> ret = new ArrayList<V>();
        V v = path.getStartVertex();
        ret.add(v);
        for (E e : path.getEdgeList()) {
            // Checking both endpoints lets an edge be walked against its source-to-target
            // direction.
            v = getOppositeVertex(g, e, v);
            ret.add(v);
        }
        return ret;
    }
}
