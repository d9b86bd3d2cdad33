/*
 * Stand-in: the graph library's k-shortest-paths finder under its obfuscated name, handing on to
 * the served JGraphT 0.9.2 KShortestPaths. Its paths come back as the in-tree org.melvevo.GraphPath
 * (d_2); null where no path exists, as the library gives.
 */
package org.a.a;

import java.util.ArrayList;
import java.util.List;

import org.a.c.p;
import org.jgrapht.GraphPath;
import org.jgrapht.alg.KShortestPaths;
import org.melvevo.d_2;

public class d<V, E> {

    private final p<V, E> m_graph;
    private final KShortestPaths<V, E> m_paths;

    public d(p<V, E> graph, V startVertex, int nPaths) {
        m_graph = graph;
        m_paths = new KShortestPaths<V, E>(graph, startVertex, nPaths);
    }

    /** The paths from the start vertex to the end vertex, shortest first, or null if none. */
    public List<d_2<V, E>> a(V endVertex) {
        List<GraphPath<V, E>> paths = m_paths.getPaths(endVertex);
        if (paths == null) {
            return null;
        }
        List<d_2<V, E>> result = new ArrayList<d_2<V, E>>(paths.size());
        for (GraphPath<V, E> path : paths) {
            result.add(new d_2<V, E>(m_graph, path.getStartVertex(), path.getEdgeList(), path.getWeight()));
        }
        return result;
    }
}
