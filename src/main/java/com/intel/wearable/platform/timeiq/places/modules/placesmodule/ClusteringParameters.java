/*
 * Holds a pair of clustering settings, eps and minPoints, that default to 4 and 12; getMinPoint
 * returns minPoints.
 */
package com.intel.wearable.platform.timeiq.places.modules.placesmodule;

public class ClusteringParameters {
    private double eps= 4;
    private int minPoints =12;

    public ClusteringParameters() {
    }

    public ClusteringParameters(double eps, int minPoints) {
        this.eps = eps;
        this.minPoints = minPoints;
    }

    public double getEps() {
        return eps;
    }

    public int getMinPoint() {
        return minPoints;
    }

}
