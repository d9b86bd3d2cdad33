package com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry;

import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.XY;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class BoundingBox {

	/**
	 * compute the intersection of two boundingBoxes and returns null if the are not overlapping. If one contains
	 * the other, the intersection is the smaller one.
	 * 
	 * @param boundingBox1
	 * @param boundingBox2
	 * 
	 * @return the intersection bounding box or null if there is none.
	 */
	public static BoundingBox intersection(final BoundingBox boundingBox1, final BoundingBox boundingBox2) {
		// Stays null when either box is null or the boxes do not overlap.
		BoundingBox result = null;

		if (boundingBox1 != null && boundingBox2 != null) {
			// chose the smaller dimension one
			if (boundingBox1.contains(boundingBox2)) {
				// The contained box instance itself is returned, not a copy.
				result = boundingBox2;
			} else if (boundingBox2.contains(boundingBox1)) {
				result = boundingBox1;
			} else {
				// check for intersection on each dimension and if is not getting null
				final double maxLat = Math.max(boundingBox1.getMinLatLon().getLatitude(),
						boundingBox2.getMinLatLon().getLatitude());
				final double maxLon = Math.max(boundingBox1.getMinLatLon().getLongitude(),
						boundingBox2.getMinLatLon().getLongitude());
				final double minLat = Math.min(boundingBox1.getMaxLatLon().getLatitude(),
						boundingBox2.getMaxLatLon().getLatitude());
				final double minLon = Math.min(boundingBox1.getMaxLatLon().getLongitude(),
						boundingBox2.getMaxLatLon().getLongitude());
				// Equal bounds still count, so boxes that only share an edge or corner give a
				// zero-width box.
				if (maxLat <= minLat && maxLon <= minLon) {
					result = new BoundingBox(new Coord(maxLat, maxLon), new Coord(minLat, minLon));
				}
			}
		}

		return result;
	}
	
	/**
	 * Boxes touching only at an edge or a corner are overlapping.
	 */
	public boolean isOverlapping(BoundingBox other){
		return intersection(this, other)!=null;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("BoundingBox{").append("min=").append(this.minLatLon.toString()).append(", max=")
				.append(this.maxLatLon.toString()).append("}");
		return sb.toString();
	}

	/**
	 * Calculate a bounding box around a group of points. Expand a bounding box if a bounding box is passed. If no
	 * points are supplied the given bounding box is returned.
	 * 
	 * @param boundingBox
	 *            - BoundingBox to expand
	 * @param points
	 *            - cluster of points
	 * @return The bounding box
	 */
	public static BoundingBox addToBoundingBox(final BoundingBox boundingBox, final Collection<? extends Coord> points) {
		// A null or empty collection returns the given box unchanged, which may be null.
		if (points == null || points.isEmpty()) {
			return boundingBox;
		}

		final Iterator<? extends Coord> it = points.iterator();
		double minlat;
		double maxlat;
		double minlon;
		double maxlon;

		// The given box seeds the extremes. Otherwise the first point seeds them and is consumed,
		// so the loop starts at the second point.
		if (boundingBox != null) {
			minlat = boundingBox.minLatLon.getLatitude();
			maxlat = boundingBox.maxLatLon.getLatitude();
			minlon = boundingBox.minLatLon.getLongitude();
			maxlon = boundingBox.maxLatLon.getLongitude();
		} else {
			final Coord coord = it.next();
			minlat = coord.getLatitude();
			maxlat = minlat;
			minlon = coord.getLongitude();
			maxlon = minlon;
		}

		while (it.hasNext()) {
			final Coord coord = it.next();
			minlat = Math.min(minlat, coord.getLatitude());
			maxlat = Math.max(maxlat, coord.getLatitude());
			minlon = Math.min(minlon, coord.getLongitude());
			maxlon = Math.max(maxlon, coord.getLongitude());
		}
		// Always a new box, and the given box is not modified.
		return new BoundingBox(new Coord(minlat, minlon), new Coord(maxlat, maxlon));
	}
	
	public static BoundingBox boundingBox(final Collection<? extends Coord> points){
		return addToBoundingBox(null, points);
	}

	/**
	 * Calculate a bounding box around a group of points and return list(min, max).
	 * 
	 * @param points
	 *            - cluster of points
	 * @return The bounding box list(min, max), or null if no points are supplied
	 */
	public static List<Coord> boundingBoxAsList(final Collection<? extends Coord> points) {
		// Unlike addToBoundingBox, an empty input gives null here.
		if (points == null || points.isEmpty()) {
			return null;
		}

		final Iterator<? extends Coord> it = points.iterator();
		double minlat;
		double maxlat;
		double minlon;
		double maxlon;
		final Coord coord = it.next();

		minlat = coord.getLatitude();
		maxlat = minlat;
		minlon = coord.getLongitude();
		maxlon = minlon;

		while (it.hasNext()) {
			final Coord point = it.next();
			minlat = Math.min(minlat, point.getLatitude());
			maxlat = Math.max(maxlat, point.getLatitude());
			minlon = Math.min(minlon, point.getLongitude());
			maxlon = Math.max(maxlon, point.getLongitude());
		}
		final List<Coord> minMaxCoords = new ArrayList<Coord>();
		// Index 0 holds the min corner and index 1 the max corner.
		minMaxCoords.add(new Coord(minlat, minlon));
		minMaxCoords.add(new Coord(maxlat, maxlon));
		return minMaxCoords;
	}

	/**
	 * This method expand the bounding Box to envelope the given point. Corners that do not change are reused.
	 * 
	 * @param bb
	 *            - the boundingBox to expand
	 * @param point
	 *            - the point to expand the bounding box for.
	 * @return a new bounding box containing the original one and the point.
	 */
	public static <T extends Coord> BoundingBox expandBoundingBox(final BoundingBox bb, final T point) {
		// bb and point must be non-null.
		final double minLat = Math.min(bb.minLatLon.getLatitude(), point.getLatitude()); // real min lat
		final double maxLat = Math.max(bb.maxLatLon.getLatitude(), point.getLatitude()); // real max lat
		final double minLng = Math.min(bb.minLatLon.getLongitude(), point.getLongitude()); // real min lng
		final double maxLng = Math.max(bb.maxLatLon.getLongitude(), point.getLongitude()); // real max lng

		// take the original points if inside the current bounding box - save object.
		Coord min = bb.minLatLon;
		Coord max = bb.maxLatLon;

		// Exact comparison keeps a corner as the same instance when the point does not move it.
		// Box (0,0)-(1,1) with point (2,0.5) reuses min and gives max (2,1).
		if (min.getLatitude() != minLat || min.getLongitude() != minLng) {
			min = new Coord(minLat, minLng);
		}
		if (max.getLatitude() != maxLat || max.getLongitude() != maxLng) {
			max = new Coord(maxLat, maxLng);
		}

		return new BoundingBox(min, max);
	}

	public static boolean isInBoundingBox(final BoundingBox bb, final Coord coord) {
		final double lat = coord.getLatitude();
		final double lon = coord.getLongitude();
		return lat >= bb.minLatLon.getLatitude() && lat <= bb.maxLatLon.getLatitude()
				&& lon >= bb.minLatLon.getLongitude() && lon <= bb.maxLatLon.getLongitude();
	}

	public boolean contains(final Coord coord) {
		final double lat = coord.getLatitude();
		final double lon = coord.getLongitude();
		return lat >= this.minLatLon.getLatitude() && lat <= this.maxLatLon.getLatitude()
				&& lon >= this.minLatLon.getLongitude() && lon <= this.maxLatLon.getLongitude();
	}

	public double dimLat() {
		return this.maxLatLon.getLatitude() - this.minLatLon.getLatitude();
	}

	public double dimLon() {
		return this.maxLatLon.getLongitude() - this.minLatLon.getLongitude();
	}

	/**
	 * Checks if the location is on the bounding box borders.
	 * 
	 * @param location
	 * @return boolean
	 */
	public boolean isOnBorder(final Coord location) {
		// Null or outside gives false. A point counts as on the border only if a coordinate equals
		// a bound exactly.
		if (location != null && contains(location)) {
			final double lat = location.getLatitude();
			final double lon = location.getLongitude();
			if (lat == this.minLatLon.getLatitude() || lat == this.maxLatLon.getLatitude()
					|| lon == this.minLatLon.getLongitude() || lon == this.maxLatLon.getLongitude()) {
				return true;
			}
		}
		return false;
	}
	
	public Coord getMaxLatLon() {
		return this.maxLatLon;
	}
	
	public Coord getMinLatLon() {
		return this.minLatLon;
	}
	
	public double getDimLat(){
		return this.maxLatLon.getLatitude() - this.minLatLon.getLatitude();
	}
	
	public double getDimLon(){
		return this.maxLatLon.getLongitude() - this.minLatLon.getLongitude();
	}


	/**
	 * Computed once and cached. The corners are final, so the cache stays valid.
	 */
	public Coord getCenter(){
		if(this.center == null){
			this.center = new Coord((minLatLon.getLatitude() + maxLatLon.getLatitude()) / 2.0,
					(minLatLon.getLongitude() + maxLatLon.getLongitude()) / 2.0);
		}
		return this.center;
	}

	public boolean contains(BoundingBox bb){
		return this.minLatLon.getLatitude() <= bb.minLatLon.getLatitude() &&
				this.minLatLon.getLongitude() <= bb.minLatLon.getLongitude() &&
				this.maxLatLon.getLatitude() >= bb.maxLatLon.getLatitude() &&
				this.maxLatLon.getLongitude() >= bb.maxLatLon.getLongitude();
	}

	/**
	 * Gives the min and max distance from center to the four corners, each projected with
	 * bearingDeg.
	 */
	public BoundingBoxDistance calcBoundingBoxDistance(XY center, double bearingDeg) {
		Coord[] corners = getCorners();
		double edgeDistance = getDistance(corners[0],center,bearingDeg);

		double minDistance = edgeDistance;
		double maxDistance = edgeDistance;

		for (int i = 1; i < 4; i++) {
			edgeDistance = getDistance(corners[i],center,bearingDeg);
			maxDistance = Math.max(maxDistance,edgeDistance);
			minDistance = Math.min(minDistance,edgeDistance);
		}

		return new BoundingBoxDistance(minDistance, maxDistance);
	}

	private double getDistance(Coord cornerPoint, XY center, double bearingDeg) {
		XY e1 = cornerPoint.project(bearingDeg);
		return center.distanceTo(e1);
	}

	public static class BoundingBoxDistance{
		public final double minDistance;
		public final double maxDistance;

		private BoundingBoxDistance(double minDistance, double maxDistance){
			this.minDistance = minDistance;
			this.maxDistance = maxDistance;
		}
	}

	public Coord[] getCorners() {
		if(this.corners == null){
			final Coord bottomRight = new Coord(this.minLatLon.getLatitude(),this.maxLatLon.getLongitude());
			final Coord topLeft = new Coord(this.maxLatLon.getLatitude(),this.minLatLon.getLongitude());
			// The order is min, max, (minLat,maxLon), (maxLat,minLon). The cached array is
			// returned directly, so writing into it changes the box's cache.
			this.corners = new Coord[]{this.minLatLon,this.maxLatLon,bottomRight,topLeft};
		}
		return this.corners;
	}

	public BoundingBox(final Coord minLatLon, final Coord maxLatLon) {
		this.minLatLon = minLatLon;
		this.maxLatLon = maxLatLon;
	}

	private final Coord minLatLon,maxLatLon;
	/**
	 * These are lazily computed caches derived from the two corners.
	 */
	private transient Coord center;
	private transient Coord[] corners;
	private transient Double bigRadius;
	private transient Double smallRadius;


	/**
	 * Reads the corners field directly, so getCorners must have run first. Both radius getters
	 * call it before this.
	 */
	private void calculateRadii() {
		Coord center = getCenter();

		Double r1 = null;
		Double r2 = null;
		// The largest center-to-corner distance goes to bigRadius and the smallest to smallRadius,
		// in meters.
		for (Coord p : corners) {
			double d = GeoUtil.calculateDistance(center, p);
			if (r1 == null || r1 < d) {
				r1 = d;
			}
			if (r2 == null || r2 > d) {
				r2 = d;
			}
		}

		this.bigRadius = r1;
		this.smallRadius = r2;
	}


	public Double getContainingRadius() {
		Coord[] corners = getCorners();
		// bigRadius and smallRadius are set together, so a null bigRadius means neither is
		// computed.
		if(this.bigRadius == null && corners!=null){
			calculateRadii();
		}
		return this.bigRadius;
	}

	/**
	 * Unboxes smallRadius. It is non-null after calculateRadii because there are always four
	 * corners.
	 */
	public double getContainedRadius() {
		Coord[] corners = getCorners();
		if(this.bigRadius == null && corners!=null){
			calculateRadii();
		}
		return this.smallRadius;
	}
}
