/*
 * Builds a spatial index: the constructor sizes a root Quad to the bounding box of all input
 * coordinates and inserts each, and the Quad groups them into SuperPoints, splitting tiles as they
 * fill. A query returns the SuperPoints whose centre lies within the given distance.
 */
package com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry.quadtree;

import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry.BoundingBox;
import com.intel.wearable.platform.timeiq.sensors.datatypes.position.SuperCoord;

import java.util.ArrayList;
import java.util.List;

public class QuadTree {

	private Quad root;
	/**
	 * The Quad constructor widens any box narrower than this into a square this size around its
	 * centre.
	 */
	public static final double MinTileSize = 1E-5; // in degree =
	// about 1.11m
	public static int MaxPointsInTile = 50;

	public QuadTree(List<? extends SuperCoord> superCoords) {

		BoundingBox bbox = BoundingBox.boundingBox(superCoords);
		root = new Quad(bbox.getMinLatLon(), bbox.getMaxLatLon());

		for (SuperCoord superCoord : superCoords) {
			root.addPoint(superCoord);
		}
	}

	private final double additionalDistance = 0.0005;		//in degrees

	public List<SuperPoint> collectPointsWithinDistance (Coord coord, double distanceInMeters) {

		ArrayList<SuperPoint> result = new ArrayList<>();

		if (root != null) {
			// The box spans 0.0005 degrees either side of coord whatever distanceInMeters is, so
			// tiles outside it are never searched.
			BoundingBox limit = new BoundingBox(new Coord(coord.getLatitude() - additionalDistance, coord.getLongitude()- additionalDistance), new Coord(coord.getLatitude() + additionalDistance, coord.getLongitude()+ additionalDistance));
			root.collectPointsWithinDistance(coord, distanceInMeters, limit, result);
		}

		return result;
	}

	public void print () {
		root.print();
	}

	public void printSuperPoints() {
		root.printSuperPoints();
	}
}
