package com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry.quadtree;

import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.XY;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry.BoundingBox;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry.GeoUtil;
import com.intel.wearable.platform.timeiq.sensors.datatypes.position.SuperCoord;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A tile of a quadtree over latitude and longitude. A leaf keeps its SuperPoints in superPoints.
 * Once split, superPoints is null and the four children in quads hold everything, so code must
 * test quads before touching superPoints.
 */
public class Quad {

    private Collection<SuperPoint> superPoints = new ArrayList<>();

    final private BoundingBox bbox;
    private boolean canSplit = true;
    private Quad[] quads = null;

    private long pointCounter = 0;


    public Quad(Coord minCoord, Coord maxCoord) {

        //prevent the creation of tiles that are very small in either dimension
        if(maxCoord.getLatitude() - minCoord.getLatitude() < QuadTree.MinTileSize || maxCoord.getLongitude() - minCoord.getLongitude() < QuadTree.MinTileSize ) {

            // The box becomes a 1e-5 degree square centered on the midpoint. Both sides are
            // replaced, not only the short one.
            double lat = (minCoord.getLatitude() + maxCoord.getLatitude()) / 2.0;
            double lon = (minCoord.getLongitude() + maxCoord.getLongitude()) / 2.0;

            minCoord = new Coord(lat - 5e-06 , lon - 5e-06 );
            maxCoord = new Coord(lat + 5e-06 , lon + 5e-06 );
        }

        bbox = new BoundingBox(minCoord, maxCoord);

    }

    /**
     * Turns a leaf into four children and moves its SuperPoints into them. Does nothing once
     * canSplit is false. Every point must land in a child, or an IllegalStateException is thrown.
     */
    public void split() {

        if (! canSplit) {
            return;
        }

        // Halving a side under 2e-5 would give children under MinTileSize (e.g. 1.8e-5 gives
        // 0.9e-5), which the constructor would re-center. Such a tile stays a leaf for good, and
        // clearing canSplit also ends the split-and-retry in addPoint and addSuperPoint.
        if (bbox.getDimLat() < 2e-05 || bbox.getDimLon() < 2e-05) {
            canSplit = false;
            return;
        }

        // create four subtiles
        quads = new Quad[4];
        // Children go counter-clockwise from the min corner: low lat/low lon, low lat/high lon,
        // high/high, high lat/low lon. All four share the center as a corner, so together they
        // cover this tile.
        quads[0] = new Quad(bbox.getMinLatLon(), bbox.getCenter());
        quads[1] = new Quad(new Coord(bbox.getMinLatLon().getLatitude(), bbox.getCenter().getLongitude()), new Coord(bbox.getCenter().getLatitude(), bbox.getMaxLatLon().getLongitude()));
        quads[2] = new Quad(bbox.getCenter(), bbox.getMaxLatLon());
        quads[3] = new Quad(new Coord(bbox.getCenter().getLatitude(), bbox.getMinLatLon().getLongitude()), new Coord(bbox.getMaxLatLon().getLatitude(), bbox.getCenter().getLongitude()));

        for (SuperPoint superPoint : superPoints) {
            int pointCount = superPoint.size();

            Quad bestQuad = getQuadContainingSuperpoint(superPoint);
            int actuallyAdded = 0;

            if (bestQuad != null) { //there is a quad that contains the entire bbox (not just part of it) of the superpoint

                // The SuperPoint object moves whole; addSuperPoint points its containingBBox at
                // the child, so later growth stays inside that child.
                bestQuad.addSuperPoint(superPoint);
                actuallyAdded = pointCount;
            } else {

                // The points are copied so each can be removed once a child accepts it. This keeps
                // a point from going to two children whose edges touch; in the children these
                // points form new SuperPoints.
                Collection<SuperCoord> coordsNotYetAdded = new ArrayList<>(superPoint.getPoints());

                for (Quad quad : quads) {

                    //check if the quad overlaps the superpoint bbox. if not then it doesn't make sense to go over all the points
                    // however, if the quad does not contain the entire superpoint, as in the case below,
                    // then the points of the superpoint must be split among a few quads.
                    //             ________________
                    //            |                |
                    //            |                |
                    //            |    ____________|_____
                    //            |   |            |    |
                    //            |___|____________|    |
                    //                |                 |
                    //                |                 |
                    //                ------------------

                    Iterator<SuperCoord> iterator = coordsNotYetAdded.iterator();
                    if (quad.bbox.isOverlapping(superPoint.getBbox())) {
                        while (iterator.hasNext()) {
                            SuperCoord superCoord = iterator.next();
                            if (quad.addPoint(superCoord)) {
                                actuallyAdded++;
                                iterator.remove();
                            }
                        }
                    }
                }
            }
            // A child's addPoint returns true for any point inside its box, so a mismatch means
            // some point lay in no child.
            if (pointCount != actuallyAdded) {
                throw new IllegalStateException("A point could not be added to any sub-quad after splitting!");
            }
        }

        // From here on this is an inner node: superPoints is null and the counter restarts from 0.
        superPoints = null;
        pointCounter = 0;
    }

    /**
     * Returns the first child whose box holds the whole SuperPoint box, or null when the
     * SuperPoint straddles children or there are no children.
     */
    private Quad getQuadContainingSuperpoint(SuperPoint superPoint) {

        if (quads != null) {

            // try to find a quad that fully contains the bbox of the superPoint
            for (Quad tmpQuad : quads) {
                if (tmpQuad.bbox.contains(superPoint.getBbox()) ) {
                    return tmpQuad;
                }
            }
        }
        return null;
    }

    private boolean addSuperPoint(SuperPoint superPoint) {
        boolean added = false;

        if (hasChildren()) {
            //add the superPoint to the sub quad that contains it, or spread its points among the sub quads
            Quad bestQuad = getQuadContainingSuperpoint(superPoint);
            if (bestQuad != null) {
                added = bestQuad.addSuperPoint(superPoint);
            } else {
                added = true;
                for (SuperCoord superCoord : superPoint.getPoints()) {
                    boolean pointAdded = false;
                    for (Quad sPoint : quads) {
                        if (sPoint.addPoint(superCoord)) {
                            pointAdded = true;
                            break;
                        }
                    }
                    added = added && pointAdded;
                }
            }
        }
        else { //no sub quads and the list of points is not null, so we will need to add it if possible and then determine if we need to split

            // split() either makes children or clears canSplit, so the retried call never splits
            // this tile again.
            if (superPoints.size() >= QuadTree.MaxPointsInTile && canSplit) { //if the list has too many subpoints then split
                split();
                added = addSuperPoint(superPoint); //we split the tile, we must try to add the superPoint again.
            }
            else {
                // From now on the SuperPoint can only grow inside this tile.
                superPoint.setContainingBBox(bbox);
                superPoints.add(superPoint);
            }
        }

        return added;
    }

    /**
     * add the given superCoord to this quad or to one of its sub quads
     * @return true iff the point lies within the bbox of this quad
     */
    public boolean addPoint(SuperCoord superCoord) {

        boolean added = false;

        if (bbox.contains(superCoord)) {
            // Incremented at every level the point passes through.
            pointCounter = pointCounter + 1; //on normal quads that use superPoints this will not be checked so its ok to use this counter

            if (hasChildren()) {
                //add the superCoord to the first sub quad that accepts it
                for (Quad sPoint : quads) {

                    if (sPoint.addPoint(superCoord)) {
                        break;
                    }
                }
            }
            else { //no sub quads and the list of points is not null, so we will need to add it if possible and then determine if we need to split

                if (superPoints != null) {
                    //iterate over all the superPoints to try and add the point to one of them. This will fail if no superPoint is able to contain the superCoord
                    for (SuperPoint superPoint : superPoints) {
                        // SuperPoint.addPoint throws for a coord outside its containingBBox. Here
                        // that box is this tile's bbox, which was just checked to hold the coord.
                        if (superPoint.addPoint(superCoord)) {
                            added = true;               //we successfully added the superCoord
                            break;
                        }
                    }
                }

                if (! added) {

                    if (superPoints.size() >= QuadTree.MaxPointsInTile && canSplit) { //if the list has too many subpoints then split
                        split();
                        // The retry's result is not used; this call reports true because the coord
                        // lies in this tile.
                        addPoint(superCoord); //we split the tile, we must try to add the superCoord again.
                    }
                    else {
                        superPoints.add(new SuperPoint(superCoord, bbox));
                    }
                }
            }

            //the point lies within this quad, so it counts as added
            added = true;
        }

        return added;
    }

    private boolean hasChildren() {
        return quads != null;
    }

    /**
     * Appends to result every SuperPoint whose center is closer than distanceInMeters; result is
     * not cleared. Only tiles overlapping validLimit are visited, so validLimit caps the reach
     * whatever the distance.
     */
    public void collectPointsWithinDistance (Coord coord, double distanceInMeters, BoundingBox validLimit, List<SuperPoint> result) {

        //if the quad has no overlap with the boundary (bbox within distance limit) than ignore. Not taking polar ranges into consideration
        if (! bbox.isOverlapping(validLimit)) {
            return;		//not a single overlapping point
        }

        coord.project(coord.getLongitude());

        //a leaf tile: pick the superPoints that are within the distance
        if (quads == null) {

            for (SuperPoint superPoint : superPoints) {
                // Measured to the center of the SuperPoint box, not to its single points, and must
                // be strictly below the limit.
                if (GeoUtil.calculateDistance(superPoint.getLatitude(), superPoint.getLongitude(), coord.getLatitude(), coord.getLongitude()) < distanceInMeters) {
                    result.add(superPoint);
                }
            }
        }
        //go recursively over all sub tiles
        else {
            for (Quad quad : quads) {
                if (quad.bbox.isOverlapping(validLimit)) {
                    quad.collectPointsWithinDistance(coord, distanceInMeters, validLimit, result);
                }
            }
        }
    }

    /**
     * filter all the points and find those that are nearer than the maximal distance to the location
     */
    private void collectPointsByDistance(List<SuperCoord> result, double maxDistanceInMeters, XY xy, double extension, Collection<SuperCoord> superCoords) {

        for (SuperCoord superCoord : superCoords) {

            double distance = xy.distanceTo(superCoord.project(extension));

            if (distance < maxDistanceInMeters) {
                result.add(superCoord);
            }
        }
    }

    /**
     * quads is tested first, so the null superPoints of a split node is never read. A split node
     * counts as non-empty even if all its children are empty.
     */
    boolean isEmpty() {
        return quads == null && superPoints.isEmpty();
    }

    @Override public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("bbox: ").append(bbox.toString()).append(", canSplit=").append(canSplit);

        // Only leaves show a count: the points added through addPoint since the tile was created.
        sb.append(superPoints != null ? ", numberOfPoints=" + pointCounter : "");
        return sb.toString();
    }

    public void print () {

        if (hasChildren()) {
            for (Quad quad : quads) {
                quad.print();
            }

        } else {

            int count = 0;
            int superPointCount = 0;
            int maxSuperPointSize = 0;
            int denseSuperPointCount = 0;

            for (SuperPoint superPoint : superPoints) {

                maxSuperPointSize = Math.max(maxSuperPointSize, superPoint.size());

                superPointCount++;

                if (superPoint.size() > 10) {
                    denseSuperPointCount++;
                }

                count += superPoint.size();
            }

            // Leaves without points print nothing.
            if (count > 0) {
                System.out.println("pointCount: " + count + "\t\t superPointCount: " + superPointCount + "\t\t denseSuperPointCount: " + denseSuperPointCount + "\t\t maxSuperPointSize: " + maxSuperPointSize);
            }
        }
    }

    public void printSuperPoints() {

        if (hasChildren()) {
            for (Quad quad : quads) {
                quad.printSuperPoints();
            }

        }
        else {

            for (SuperPoint superPoint : superPoints) {
                // One CSV line per SuperPoint: weight, center latitude, center longitude and a
                // fixed color name.
                System.out.println(superPoint.getWeight() + "," + superPoint.getLatitude() + "," + superPoint.getLongitude() + ",black");
            }
        }
    }

}
