package com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry.quadtree;

import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry.BoundingBox;
import com.intel.wearable.platform.timeiq.sensors.datatypes.position.SuperCoord;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A group of nearby SuperCoords kept in one box inside its containing tile. The weight is the sum
 * of the member weights.
 */
public class SuperPoint  {

    public static final int DENSITY_THRESHOLD = 10;
    public static final double MIN_BBOX_DIM = 5E-5; // in degrees

    private double weight = 0;

    private BoundingBox bbox;
    private BoundingBox containingBBox;
	private final Collection<SuperCoord> points;

	/**
	 * points and bbox are set before addPoint, which reads both. bbox starts as a zero-size box at
	 * the coord, and that first addPoint also adds its weight.
	 */
	public SuperPoint(SuperCoord superCoord, BoundingBox containingBBox) {

        this.containingBBox = containingBBox;
        bbox = new BoundingBox(superCoord, superCoord);
        points = new ArrayList<>();
		addPoint(superCoord);		//by adding the point we also update the bbox
	}

	/**
	 * The list is stored as given. bbox is the whole containing box rather than the points'
	 * extent, so any later coord inside it is accepted without the MIN_BBOX_DIM limit.
	 */
	public SuperPoint(List<SuperCoord> points, BoundingBox containingBBox) {
		this.points = points;
		this.containingBBox = containingBBox;
        bbox = containingBBox;
        for (SuperCoord superCoord : points) {
			weight += superCoord.getWeight();
		}
	}

	/**
	 * Returns false when the coord would stretch the box past MIN_BBOX_DIM (5e-5 degrees, about
	 * 5.5 m) on either side; the caller then starts a new SuperPoint. A coord outside
	 * containingBBox throws, so callers must check the tile first.
	 */
	public boolean addPoint(SuperCoord superCoord) {

        boolean isSuperCoordAdded = false;

        if (bbox.contains(superCoord)) { //bbox got point

            isSuperCoordAdded = true;
			points.add(superCoord);
			weight += superCoord.getWeight();

        } else if (containingBBox.contains(superCoord)) {

            BoundingBox expandedBBox = BoundingBox.expandBoundingBox(bbox, superCoord); //get the bbox which is the result of expanding this bbox to contain the new point

            if (expandedBBox.dimLat() <= MIN_BBOX_DIM && expandedBBox.dimLon() <= MIN_BBOX_DIM) {
                isSuperCoordAdded = true;
                // Clipping to containingBBox keeps this box inside its tile.
                bbox = BoundingBox.intersection(expandedBBox, containingBBox); //set the bbox to the intersection of the expanded bbox and the containing bbox
                points.add(superCoord);
                weight += superCoord.getWeight();

            } else {
                isSuperCoordAdded = false;
            }
        } else {
            throw new RuntimeException("superpoint got a point not contained within the passed border BoundingBox");
        }

        return isSuperCoordAdded;

	}

	public boolean contains(Coord point) {
		if (point == null)
			return false;
		if (!bbox.contains(point))
			return false;       //because each of the inner points are also in the bbox here so if it isn't then we can return false
		for (Coord superCoord : points)
			if (point.equals(superCoord))
				return true;
		return false;
	}

	public int size() {
		return points.size();
	}

    /**
     * Only limits later growth; the current bbox is left as it is.
     */
    public void setContainingBBox(BoundingBox containingBBox) {
        this.containingBBox = containingBBox;
    }

    public Collection<SuperCoord> getPoints() {
		return points;
	}

    public BoundingBox getBbox() {
        return bbox;
    }


    public double getWeight() {
        return weight;
    }

    /**
     * The center of bbox, not the weighted mean of the points.
     */
    public double getLatitude() {
        return bbox.getCenter().getLatitude();
    }

    public double getLongitude() {
        return bbox.getCenter().getLongitude();
    }

    @Override public String toString() {
        return "SuperPoint{" + "bbox=" + bbox + ", containingBBox=" + containingBBox + ", points=" + points + ", weight=" + weight + '}';
    }
}
