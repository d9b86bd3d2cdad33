/*
 * Holds a trip's fuse track as a mean accuracy and a list of FusePosition points, with value-based
 * equals and hashCode over both.
 */
package com.intel.wearable.platform.timeiq.places.modules.datatypes;

import java.util.List;

public class TripMongoFusesEntry {
    private double meanAccuracy;
    private List<FusePosition> points;

    /**
     * The accuracy is taken as a long and widened into the double field, so a fractional value can
     * only be set through setMeanAccuracy.
     */
    public TripMongoFusesEntry(long meanAccuracy, List<FusePosition> points) {
        this.meanAccuracy = meanAccuracy;
        this.points = points;
    }

    public double getMeanAccuracy() {
        return meanAccuracy;
    }

    public void setMeanAccuracy(double meanAccuracy) {
        this.meanAccuracy = meanAccuracy;
    }

    public List<FusePosition> getPoints() {
        return points;
    }

    public void setPoints(List<FusePosition> points) {
        this.points = points;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TripMongoFusesEntry that = (TripMongoFusesEntry) o;

        // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0, matching
        // the bit-based hash below.
        if (Double.compare(that.meanAccuracy, meanAccuracy) != 0) return false;
        return points != null ? points.equals(that.points) : that.points == null;

    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        // The double's bits are folded into an int by XOR of their high and low halves.
        temp = Double.doubleToLongBits(meanAccuracy);
        result = (int) (temp ^ (temp >>> 32));
        result = 31 * result + (points != null ? points.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "TripMongoFusesEntry{" +
                "meanAccuracy=" + meanAccuracy +
                ", points=" + points +
                '}';
    }
}
