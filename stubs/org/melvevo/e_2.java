/*
 * Stand-in: the graph library's graph helpers under their obfuscated name, handing on to the
 * in-tree org.melvevo.Graphs.
 */
package org.melvevo;

import java.util.Collection;
import java.util.List;

public abstract class e_2 {

    public static <V, E> List<V> a(GraphPath<V, E> path) {
        return Graphs.getPathVertexList(path);
    }

    public static <V, E> boolean a(Graph<V, E> destination, Graph<V, E> source, E edge) {
        return Graphs.copyEdge(destination, source, edge);
    }

    public static <V, E> boolean a(Graph<? super V, ? super E> destination, Collection<? extends V> vertices) {
        return Graphs.addAllVertices(destination, vertices);
    }

    public static <V, E> V a(Graph<V, E> g, E e, V v) {
        return Graphs.getOppositeVertex(g, e, v);
    }
}
