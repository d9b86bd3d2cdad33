/*
 * Represents a polygon as an ordered ring of Coord vertices plus a stored bounding box, and
 * answers whether a point lies inside it or within a given distance of it. The inside test draws a
 * segment from the point to a fixed far coordinate and flips a flag for each polygon edge that
 * segment crosses. Distances take the smallest edge distance as measured by GeoUtil. The private
 * Edge class does the line algebra with latitude as the independent variable (longitude =
 * a·latitude + b) and caches its bounding box and coefficients. Polygons convert to and from maps
 * and DBPolygon for storage.
 */
package com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.DBPolygon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Polygon implements IMappable {

    private static final String BBOX_FIELD = "bbox";
    private static final String POINTS_FIELD = "points";

    private List<Coord> bbox = new ArrayList<>();
    private List<Coord> points = new ArrayList<>();

    /**
     * Far end of the segment used by the crossing count in isPointInPolygon.
     */
    private static final Coord INFINITY_COORD = new Coord(-83,55);


    public Polygon(){

    }

    public Polygon(DBPolygon dbPolygon){
        this.points = dbPolygon.getPoints();
        this.bbox = dbPolygon.getBbox();
    }

    /**
     * Vertices are added to this polygon's own list, and the bounding box is computed from them.
     */
    public Polygon(List<? extends Coord> points){
        this.points.addAll(points);
        this.bbox = BoundingBox.boundingBoxAsList(points);
    }


    /**
     * Demo: each line prints the expected result before the computed one. It covers a triangle and
     * a square, with and without a distance tolerance.
     */
    public static void main(String[] args) {
        Polygon polygon = new Polygon(Arrays.asList(new Coord(32,34), new Coord(32.1,34.2), new Coord(32.2,34)));
        Polygon polygon2 =new Polygon(Arrays.asList(new Coord(32,34), new Coord(32,34.2), new Coord(32.2,34.2), new Coord(32.2,34)));

        System.out.println("true  --> "+polygon.isPointInPolygon(new Coord(32.1, 34.1)));
        System.out.println("false --> "+polygon.isPointInPolygon(new Coord(32.1,34.9)));
        System.out.println("true  --> "+polygon.isPointInPolygon(new Coord(32.1,34.1),0));
        System.out.println("true  --> "+polygon.isPointInPolygon(new Coord(32.1,34.3), 10000));
        System.out.println("false --> "+polygon.isPointInPolygon(new Coord(32.1,34.3), 8000));
        System.out.println("true  --> "+polygon.isPointInPolygon(new Coord(32.1,34.21),1000));
        System.out.println("false --> "+polygon.isPointInPolygon(new Coord(32.1,34.21),700));

        System.out.println("true  --> "+polygon2.isPointInPolygon(new Coord(32.1, 34.1)));
        System.out.println("false --> "+polygon2.isPointInPolygon(new Coord(32.1,34.9)));
        System.out.println("false --> "+polygon2.isPointInPolygon(new Coord(32.0,33.9)));
        System.out.println("true  --> "+polygon2.isPointInPolygon(new Coord(32.1,34.1),0));
        System.out.println("false --> "+polygon2.isPointInPolygon(new Coord(32.1,34.3), 0));
        System.out.println("true  --> "+polygon2.isPointInPolygon(new Coord(32.1,34.3), 10000));
        System.out.println("true  --> "+polygon2.isPointInPolygon(new Coord(32.0,33.9),10000));
        System.out.println("false --> "+polygon2.isPointInPolygon(new Coord(32.1,34.3),1000));
        System.out.println("false --> "+polygon2.isPointInPolygon(new Coord(32.0,33.9),1000));
    }


    /**
     * Returns 0 for a vertex or an inside point and the direct distance for a single vertex. With
     * no vertices it returns Long.MAX_VALUE as a double. Otherwise it returns the smallest
     * distance to any edge, including the closing edge.
     */
    public double distanceFromEnvelope(Coord p) {
        // check for same points
        for (Coord point : points)
            if (point.equals(p)) {
                return 0d;
            }
        // check for trivial cases
        if (isPointInPolygon(p,0)) {
            return 0d;
        }
        else if (this.points != null && this.points.size() == 1) {
            return GeoUtil.calculateDistance(points.get(0), p);
        }
        else if (this.points != null && this.points.size() == 0) {
            return Long.MAX_VALUE;
        }
        else {
            double currMin = Double.MAX_VALUE;
            Edge[] edges = getEdges();
            if (edges != null) {
                for (Edge edge : edges) {
                    double newDistance = calcDistance(p, edge);
                    currMin = (newDistance < currMin) ? newDistance : currMin;
                }
            }
            return currMin;
        }
    }

    public boolean isPointInPolygon(Coord point){
        return isPointInPolygon(point,0);
    }

    /**
     * distance widens the test to points within that distance of a vertex or an edge. With 0, only
     * exact vertex matches and true interior points count.
     */
    public boolean isPointInPolygon(Coord point, double distance){
        if (this.points != null && point != null && !this.points.isEmpty()) {

            // quick and dirty return
            for (Coord pointOfPolygon : points)
                if (pointOfPolygon.equals(point) || (GeoUtil.calculateDistance(pointOfPolygon, point)<=distance)) {
                    return true;
                }
            // Checked before the crossing count, so a point just outside an edge still counts when
            // the tolerance is positive.
            if(distance>0 && this.distanceFromEnvelope(point)<=distance){
                return true;
            }
            if (this.points != null && this.points.size() == 1) {
                return GeoUtil.calculateDistance(this.points.get(0), point)<=distance;
            }
            else if (this.points != null && this.points.size() == 0) {
                return false;
            }
            else {

                // Example: a segment from an interior point leaving through one side of a square
                // crosses one edge, so inside ends true. A segment from an outside point that
                // passes through the square crosses two edges and ends false.
                boolean inside = false;
                Edge[] edges = getEdges();
                if (edges != null) {
                    Edge e = new Edge(point, INFINITY_COORD);

                    // count how many edges intersect with some factious line
                    // from the point. an even number - no intersection - the point is outside the polygon
                    for (Edge edge : edges) {
                        if (intersects(edge,e))
                            inside = !inside;
                    }
                }
                return inside;
            }
        }
        else {
            return false;
        }
    }

    /**
     * Handles three edge shapes. Equal longitude gets its own branch, equal latitude gets another,
     * and the general case drops a perpendicular in latitude-longitude space. When the foot of the
     * perpendicular falls outside the edge's bounding box, the nearer endpoint is used instead.
     */
    private double calcDistance(Coord point, Edge edge) {

        double distance;
        if (!edge.isVertical()) {
            // With equal longitudes, a is 0, so the perpendicular slope -1/a used below would be
            // infinite; this branch avoids that.
            if (edge.isHorizontal()) {
                Coord piv = new Coord(point.getX(), edge.pointFrom.getY());
                if (edge.contains(piv))
                    distance = GeoUtil.calculateDistance(point,piv);
                else
                    distance = minDistance(point, edge.pointFrom, edge.pointTo);
            }
            else {
                // calc the slope
                double slope = - ( 1 / edge.getA() );
                // set the equation of the line from the point p and with slope -a^-1
                // points on that line gives x = a_new * y + b_new
                double b_new = point.getLongitude() - slope * point.getLatitude();
                // find x and y of the point in which the line intersect with the given edge
                double y = (b_new - edge.getB())/(edge.getA() - slope);
                // Example: edge (32,34)-(32.2,34.2) has a=1, b=2. Point (32.2,34.0) gives slope
                // -1, b_new 66.2, y = 64.2/2 = 32.1 and x = 34.1. That foot lies inside the edge's
                // box, so the distance is measured to (32.1,34.1).
                double x = slope * y +b_new;
                if (edge.contains(y,x)) {
                    distance = GeoUtil.calculateDistance(point.getLatitude(), point.getLongitude(), y, x);
                } else {
                    distance = minDistance(point, edge.pointFrom, edge.pointTo);
                }
            }
        }
        else {
            // For equal-latitude edges the distance is to the foot on the edge when the point's
            // longitude lies within it; otherwise it is the nearer endpoint.
            double xMin, xMax;
            if (edge.pointFrom.getLongitude() >= edge.pointTo.getLongitude()) {
                xMin = edge.pointTo.getLongitude();
                xMax = edge.pointFrom.getLongitude();
            }
            else {
                xMin = edge.pointFrom.getLongitude();
                xMax = edge.pointTo.getLongitude();
            }
            if (point.getLongitude() <= xMax && point.getLongitude() >= xMin)
                distance = GeoUtil.calculateDistance(point, new Coord(edge.pointFrom.getLatitude(), point.getLongitude()));
            else
                distance = Math.min(GeoUtil.calculateDistance(point, edge.pointFrom), GeoUtil.calculateDistance( point, edge.pointTo));
        }
        return distance;
    }

    /**
     * Returns Double.MAX_VALUE when the point is null or there are no candidates.
     */
    private double minDistance(Coord point, Coord... others) {

        double currMin = Double.MAX_VALUE;
        if (point != null && others != null && others.length > 0) {
            for (Coord coord : others) {
                double newDistance = GeoUtil.calculateDistance(point, coord);
                currMin = (newDistance < currMin) ? newDistance : currMin;
            }
        }
        return currMin;
    }

    /**
     * The modulo closes the ring with an edge from the last vertex back to the first. Fewer than
     * two vertices give null, and exactly two give the same segment twice, once in each direction.
     */
    private Edge[] getEdges() {
        Edge[] edges = null;
        if (this.points != null && this.points.size() >= 2) {
            int length = this.points.size();
            edges = new Edge[length];
            for (int i = 0; i < length; i++) {
                edges[i] = new Edge(this.points.get(i), this.points.get((i + 1) % length));
            }
        }
        return edges;
    }

    /**
     * The cheap bounding-box overlap check runs first. The exact crossing point must then lie
     * within both edges.
     */
    private static boolean intersects(Edge edge0, Edge edge1) {
        if (edge0 == null || edge1 == null)

            return false;
        else
            return BoundingBox.intersection(edge0.getBoundingBox(), edge1.getBoundingBox()) != null &&
                    calcContainedIntersectionPoint(edge0,edge1) != null;
    }

    /**
     * Solves for the crossing of the two infinite lines, and the caller checks containment.
     * Returns null for edges with the same endpoint objects, for two equal-latitude edges, and for
     * equal slopes.
     */
    private static Coord calcIntersectionPointInternal(Edge edge0, Edge edge1) {
        Coord res = null;
        if (edge0.equals(edge1))
            return null;
        else if (!(edge0.isVertical() && edge1.isVertical())) {
            double x;
            double y;
            if (edge0.isVertical()) {
                // edge0 has a single latitude, so the crossing sits at that latitude, at edge1's
                // longitude there.
                x = edge0.pointFrom.getLatitude();
                y = edge1.getA() * x + edge1.getB();
                res = new Coord(x,y);
            }
            else if (edge1.isVertical()) {
                // The arguments are swapped so the equal-latitude edge comes first. This path also
                // applies the containment check.
                res = calcContainedIntersectionPoint(edge1,edge0);
            } else {
                if (edge0.getA() == edge1.getA()) {
                    return null;
                } else {
                    // Setting a0·lat + b0 equal to a1·lat + b1 gives the latitude. Example: a0=1,
                    // b0=2 and a1=-1, b1=66.2 give 64.2/2 = 32.1, then longitude 34.1.
                    x = (edge1.getB() - edge0.getB()) / (edge0.getA() - edge1.getA());
                    y = edge0.getA()*x + edge0.getB();
                }
                res = new Coord( x, y );
            }
        }
        return  res;
    }

    private static Coord calcContainedIntersectionPoint(Edge edge0, Edge edge1) {
        Coord res = calcIntersectionPointInternal( edge0, edge1 );
        if (!edge0.contains(res) || !edge1.contains( res ))
            res = null;
        return res;
    }

    /**
     * Returns a copy, so callers cannot change the vertices through it.
     */
    public List<Coord> getPoints(){
        return new ArrayList<Coord>(this.points);
    }



    /**
     * bbox is replaced only when its key is present. points is rebuilt on every call: it is empty
     * when the key is missing, and null entries are skipped.
     */
    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        if (map.containsKey(BBOX_FIELD)) {
            List<Map<String,Object>> bboxMap = (List<Map<String,Object>>)map.get(BBOX_FIELD);
            this.bbox = new ArrayList<>(bboxMap.size());
            for (Map<String,Object> coordMap : bboxMap) {
                Coord coord = new Coord();
                coord.initObjectFromMap(coordMap);
                this.bbox.add(coord);
            }
        }
        List<Map<String,Object>> pointsMap = (List<Map<String,Object>>)map.get(POINTS_FIELD);
        this.points = new ArrayList<>(pointsMap != null ? pointsMap.size() : 0);
        if (pointsMap != null) {
            for(Map<String,Object> coordMap : pointsMap){
                if (coordMap != null) {
                    Coord coord = new Coord();
                    coord.initObjectFromMap(coordMap);
                    this.points.add(coord);
                }
            }
        }
    }

    /**
     * Null fields are left out of the map. Reading such a map back keeps the receiver's current
     * bbox and gives an empty points list.
     */
    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<>();
        if (this.bbox != null) {
            List<Map<String,Object>> bboxMap = new ArrayList<>(this.bbox.size());
            for (Coord coord : this.bbox) {
                bboxMap.add(coord.objectToMap());
            }
            map.put(BBOX_FIELD, bboxMap);
        }

        if (this.points != null) {
            List<Map<String,Object>> pointsMap = new ArrayList<>(this.points.size());
            for (Coord coord : this.points) {
                pointsMap.add(coord.objectToMap());
            }

            map.put(POINTS_FIELD, pointsMap);
        }

        return map;
    }

    /**
     * Returns the live list, unlike getPoints.
     */
    public List<Coord> getBbox() {
        return bbox;
    }

    /**
     * equals and hashCode both use bbox and points, which keeps them consistent with each other.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Polygon polygon = (Polygon) o;

        if (bbox != null ? !bbox.equals(polygon.bbox) : polygon.bbox != null) return false;
        return points != null ? points.equals(polygon.points) : polygon.points == null;
    }

    @Override
    public int hashCode() {
        int result = bbox != null ? bbox.hashCode() : 0;
        result = 31 * result + (points != null ? points.hashCode() : 0);
        return result;
    }


    public DBPolygon toDBPolygon() {
        return new DBPolygon(points, bbox);
    }


    /**
     * A segment between two vertices whose derived values are cached lazily; the transient fields
     * stay null until first used. Here vertical means equal latitude and horizontal means equal
     * longitude.
     */
    private static class Edge {
        private final Coord pointFrom;
        private final Coord pointTo;
        private transient Boolean horizontal;
        private transient Boolean vertical;
        private transient BoundingBox boundingBox;
        private transient double[] slopeIntercept;


        private Edge(Coord pointFrom, Coord pointTo) {
            this.pointFrom = pointFrom;
            this.pointTo = pointTo;
        }

        /**
         * Overloads rather than overrides Object.equals and compares endpoint references. Edges
         * built from equal but distinct Coord objects therefore count as different.
         */
        public boolean equals(Edge edge) {
            return edge != null && this.pointFrom == edge.pointFrom &&
                    this.pointTo == edge.pointTo;
        }

        /**
         * The box stores latitude as the first coordinate and longitude as the second, matching
         * the Coord constructor order used throughout this file.
         */
        public BoundingBox getBoundingBox() {
            if (this.boundingBox == null) {
                double xMin;
                double xMax;
                if (this.pointFrom.getLatitude() <= this.pointTo.getLatitude() ) {
                    xMin = this.pointFrom.getLatitude();
                    xMax = this.pointTo.getLatitude();
                } else {
                    xMin = this.pointTo.getLatitude();
                    xMax = this.pointFrom.getLatitude();
                }
                double yMin;
                double yMax;
                if  (this.pointFrom.getLongitude() <= this.pointTo.getLongitude() ) {
                    yMin = this.pointFrom.getLongitude();
                    yMax = this.pointTo.getLongitude();
                } else {
                    yMin = this.pointTo.getLongitude();
                    yMax = this.pointFrom.getLongitude();
                }
                this.boundingBox = new BoundingBox(new Coord(xMin, yMin),new Coord(xMax,yMax));
            }
            return this.boundingBox;
        }

        public boolean isHorizontal() {
            if (this.horizontal == null)
                this.horizontal = this.pointFrom.getLongitude() == this.pointTo.getLongitude();
            return this.horizontal;
        }

        public boolean isVertical() {
            if (this.vertical == null)
                this.vertical = this.pointFrom.getLatitude() == this.pointTo.getLatitude();
            return this.vertical;
        }

        public boolean contains(Coord coord) {
            return getBoundingBox().contains(coord);
        }

        private double[] calcAB() {
            double[] res = new double[2];
            // Slope of longitude against latitude. With equal latitudes this would divide by zero,
            // which is why getA and getB return null for vertical edges instead of calling it.
            res[0] = (this.pointTo.getLongitude() - this.pointFrom.getLongitude()) / (this.pointTo.getLatitude() - this.pointFrom.getLatitude());
            res[1] = this.pointFrom.getLongitude() - res[0] * this.pointFrom.getLatitude();
            return res;
        }

        /**
         * Returns null for an equal-latitude edge, so callers must check isVertical first.
         */
        public Double getA() {
            Double res;
            if (isVertical())
                res = null;
            else {
                if (this.slopeIntercept == null)
                    this.slopeIntercept = calcAB();
                res = this.slopeIntercept[0];
            }
            return res;
        }

        public Double getB() {
            Double res;
            if (isVertical())
                res = null;
            else {
                if (this.slopeIntercept == null)
                    this.slopeIntercept = calcAB();
                res = this.slopeIntercept[1];
            }
            return res;
        }

        public boolean contains(double y, double x) {
            return contains(new Coord(y,x));
        }

    }


}
