/*
 * Holds a line segment between two XY points. isPointInsideEdge tests whether two points lie
 * strictly on the same side of the segment's line, and computeIntersection finds where the lines
 * through two segments cross.
 */
package com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry;

import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.XY;

public class Edge {

	XY p1;
	XY p2;

	/**
	 * 
	 * @param p1
	 *            start point
	 * @param p2
	 *            end point
	 */
	public Edge(final XY p1, final XY p2) {
		super();
		this.p1 = p1;
		this.p2 = p2;
	}

	public XY getP1() {
		return this.p1;
	}

	public XY getP2() {
		return this.p2;
	}

	public static boolean isPointInsideEdge(final Edge edge, final XY p1, final XY p2) {

		final Vector2D edge1_direction = new Vector2D(edge.getP2());
		edge1_direction.sub(new Vector2D(edge.getP1()));
		final Vector2D vectorFromOriginToV1 = new Vector2D(p1);
		vectorFromOriginToV1.sub(new Vector2D(edge.getP1()));
		final Vector2D vectorFromOriginToV1_off_point = new Vector2D(p2);
		vectorFromOriginToV1_off_point.sub(new Vector2D(edge.getP1()));
		// Each value is the cross product of the edge direction with the vector from the edge
		// start to a point; its sign gives the side. Edge (0,0)–(1,0) with p1(0,1) and p2(5,2)
		// gives 1 and 2, so the result is true, while a point on the line gives 0 and false.
		final double edgeCompare0 = edge1_direction.cross(vectorFromOriginToV1);
		final double edgeCompare1 = edge1_direction.cross(vectorFromOriginToV1_off_point);
		if (edgeCompare0 < 0 && edgeCompare1 < 0) {
			return true;
		} else if (edgeCompare0 > 0 && edgeCompare1 > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Intersects the infinite lines, not the segments, using slope-intercept form. Edge
	 * (0,0)–(2,2) has slope 1 and intercept 0, and p3(0,2), p4(2,0) has slope -1 and intercept 2.
	 * So x = (0−2)/(−1−1) = 1 and y = 1.
	 */
	public XY computeIntersection(final XY p3, final XY p4) {
		double x, y;
		final double intersectX43 = p1.getX() - p2.getX();
		final double intersectX21 = p3.getX() - p4.getX();
		final double intersectY21 = p3.getY() - p4.getY();
		final double intersectX21_slope = intersectY21 / intersectX21;
		final double intersectY43 = p1.getY() - p2.getY();
		final double intersectX43_slope = intersectY43 / intersectX43;
		final double x21_b = p3.getY() - (p3.getX() * intersectX21_slope);
		final double x43_b = p1.getY() - (p1.getX() * intersectX43_slope);
		// A vertical line has no finite slope, so x is taken from that line's own x and y from the
		// other line's equation.
		if (intersectX43 == 0) {
			x = p1.getX();
		} else if (intersectX21 == 0) {
			x = p4.getX();
		} else {
			x = (x43_b - x21_b) / (intersectX21_slope - intersectX43_slope);
		}
		if (intersectX21 == 0) {
			y = (intersectX43_slope * x) + x43_b;
		} else {
			y = (intersectX21_slope * x) + x21_b;
		}
		final XY intersectionPoint = new XY(x, y);
		return intersectionPoint;
	}

	@Override
	public String toString() {
		return "Edge [p1=" + p1 + ", p2=" + p2 + "]";
	}

}
