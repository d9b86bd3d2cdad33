package com.intel.wearable.platform.timeiq.dbobjects.places.cluster;

/**
 * A point in plane coordinates (metres), as Coord.project gives it.
 */
public class XY {

    private final double x;
    private final double y;

    public XY(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    /**
     * The straight-line (Euclidean) distance to another plane point.
     */
    public double distanceTo(XY other) {
        double dx = x - other.x;
        double dy = y - other.y;
        return Math.sqrt(dx * dx + dy * dy);
    }

    @Override
    public String toString() {
        return "XY{x=" + x + ", y=" + y + '}';
    }
}
