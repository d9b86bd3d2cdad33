/*
 * Stand-in: the graph library's weighted edge under its obfuscated name, handing on to the served
 * JGraphT 0.9.2 DefaultWeightedEdge (the timeline's TravelEdge extends it).
 */
package org.a.c;

import org.jgrapht.graph.DefaultWeightedEdge;

public class f extends DefaultWeightedEdge {
}
