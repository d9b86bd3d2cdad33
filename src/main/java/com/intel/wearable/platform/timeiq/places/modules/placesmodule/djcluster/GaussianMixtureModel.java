/*
 * Holds a Gaussian mixture fitted to a place, made of component means, 2x2 covariances, weights
 * and rho, along with a Cluster rebuilt from the points assigned to it. updateModelParams installs
 * the parameters, and updateModel builds the cluster and copies statistics over from an earlier
 * cluster. calcPointConfidence scores a point against the mixture, and isPointInGmmCluster accepts
 * the point when that score is 0.1 or more.
 */
package com.intel.wearable.platform.timeiq.places.modules.placesmodule.djcluster;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SemanticTag;
import com.intel.wearable.platform.timeiq.dbobjects.Mat;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.ClusterStatistics;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry.GeoUtil;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry.GmmMat;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry.Polygon;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry.quadtree.SuperPoint;
import com.intel.wearable.platform.timeiq.sensors.datatypes.position.SuperCoord;

import java.util.List;

public class GaussianMixtureModel {
    private List<Coord> Mu;
    private double rho;
    /**
     * Marked transient, so Java serialization leaves the covariances out.
     */
    private transient List<GmmMat> covMat;
    private List<Double> weights;
    private Cluster cluster;
    private final long now;

    public GaussianMixtureModel(long now) {
        this.now = now;
        // Stays -1 until updateModelParams sets a value.
        rho = -1;
    }

    /**
     * Drops every component whose weight is exactly 0 from all three parallel lists, which must
     * share one index order. The i-- rechecks the element that shifted into the freed slot. The
     * caller's lists are changed and kept, not copied.
     */
    public void updateModelParams(List<Coord> Mu, double rho, List<GmmMat> covMat,  List<Double> weights) {
        for(int i=0; i<weights.size(); i++) {
            double v = weights.get(i);
            if (v == 0.) {
                //empty cluster detected
                weights.remove(i);
                covMat.remove(i);
                Mu.remove(i);
                i--;
            }
        }

        this.covMat = covMat;
        this.weights = weights;
        this.Mu = Mu;
        this.rho = rho;
    }

    /**
     * Throws on an empty point list. The new cluster keeps the old cluster's place id, and its
     * center, envelope and radius are computed before the envelope is measured. Unique days,
     * discovery times, accuracy and speed come from the old cluster, while the point count and
     * dimensions come from the new points.
     */
    public void updateModel(Cluster cluster, List<SuperPoint> fusePoints) {
        if (fusePoints.size() == 0) throw new IllegalStateException("GMM Algo. ERROR: empty cluster created");
        this.cluster = new Cluster(now, cluster.getPlaceId(), fusePoints);
        List<SuperCoord> points = this.cluster.getSuperCoords();
        this.cluster.calcCenter();
        this.cluster.calcEnvelope();
        this.cluster.calcRadius();
        this.cluster.setSemanticTag(SemanticTag.valueOf(cluster.getPlaceDescription()));
        double[] dims = calcDimensions(this.cluster.getEnvelope());
        this.cluster.getStats().setMaxDimension(dims[1]);
        this.cluster.getStats().setMinDimension(dims[0]);
        this.cluster.getStats().setNumPoints(points.size());
        ClusterStatistics statistics = cluster.getStats();
        this.cluster.getStats().setUniqueDays(statistics.getUniqueDays());
        this.cluster.getDbCluster().setDiscoveryTime(cluster.getDiscoveryTime());
        this.cluster.getDbCluster().setSemanticDiscoveryTime(cluster.getDbCluster().getSemanticDiscoveryTime());
        this.cluster.getStats().setAvgAccuracy(statistics.getAvgAccuracy());
        this.cluster.getStats().setAvgSpeed(statistics.getAvgSpeed());
    }

    /**
     * Finds the smallest and largest distance between any two envelope vertices and returns them
     * as [min, max]. With fewer than two vertices the values stay Integer.MAX_VALUE and 0.
     */
    private double[] calcDimensions(Polygon envelope) {
        double[] ret = new double[2];

        ret[1] = 0;
        ret[0] = Integer.MAX_VALUE;

        List<Coord> points = envelope.getPoints();
        int pSize = points.size();
        for (int i = 0; i < pSize; i++) {
            for (int j = (i + 1); j < pSize; j++) {
                double distanceInMeter = GeoUtil.calculateDistance(points.get(i), points.get(j));
                if(distanceInMeter > ret[1]) {
                    ret[1] = distanceInMeter;
                }
                if(distanceInMeter < ret[0]) {
                    ret[0] = distanceInMeter;
                }
            }
        }

        return ret;
    }

    /**
     * Only the means and weights take part; covariances, rho and the cluster do not.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GaussianMixtureModel that = (GaussianMixtureModel) o;

        if (Mu != null ? !Mu.equals(that.Mu) : that.Mu != null) return false;
        return getWeights() != null ? getWeights().equals(that.getWeights()) : that.getWeights() == null;

    }

    @Override
    public int hashCode() {
        int result = Mu != null ? Mu.hashCode() : 0;
        result = 31 * result + (getWeights() != null ? getWeights().hashCode() : 0);
        return result;
    }

    public List<GmmMat> getCov() {
        return covMat;
    }

    public List<Coord> getMus() {
        return Mu;
    }

    public double getRho() {
        return rho;
    }

    public List<Double> getWeights() {
        return weights;
    }

    public Cluster getCluster() {
        return cluster;
    }

    /**
     * Sums, over components with weight above 0.1, the weight times the point's density divided by
     * the density at that component's mean. The division leaves only the exponential term, so each
     * term is at most its weight; for example, a point at the mean of a 0.6-weight component gets
     * 0.6 from that component.
     */
    public double calcPointConfidence(Coord point) {
        double numerator = 0;
        int n = getMus().size() - 1;
        for (int i = 0; i <= n; i++) {
            if (getWeights().get(i) > 0.1) {
                GmmMat Ag = getCov().get(i);
                double denominator = calcMvProb(                            // normalization factor
                        getMus().get(i),
                        getMus().get(i),
                        Ag
                );
                numerator += getWeights().get(i) * calcMvProb(point, getMus().get(i), Ag) / denominator;
            }
        }
        return numerator;
    }

    private double calcMvProb(Coord p, Coord Mu, GmmMat Ag) {
        double Mu_lat = Mu.getLatitude();
        double Mu_lon = Mu.getLongitude();
        double p_lat = p.getLatitude();
        double p_lon = p.getLongitude();


        // Row 0 holds longitude and row 1 latitude, the order of Ag.
        GmmMat X = new GmmMat(2, 1);
        X.set(0, 0, p_lon);
        X.set(1, 0, p_lat);

        GmmMat MUmat = new GmmMat(2, 1);
        MUmat.set(0, 0, Mu_lon);
        MUmat.set(1, 0, Mu_lat);

        return biVarNormDist(X, MUmat, Ag);
    }

    /**
     * Returns exp(-q/2) scaled by 1/(2π·det(Ag)), where q is (X-Mu) transposed times the inverse
     * of Ag times (X-Mu); Ag must be invertible.
     */
    public double biVarNormDist(GmmMat X, GmmMat Mu, GmmMat Ag) {
        Mat tmp1 = X.minus(Mu).transpose();
        Mat tmp2 = X.minus(Mu);
        Mat in_exp = (tmp1.times(Ag.inv()).times(tmp2));
        double denominator = Math.pow(Ag.det() * (2 * Math.PI), -1.);
        double eps = -0.5;
        return denominator * Math.pow(Math.E, eps * in_exp.get(0,0));
    }

    /**
     * Accepts a point whose confidence is at least 0.1.
     */
    public boolean isPointInGmmCluster(Coord point) {
        double MINIMAL_POINT_CONFIDENCE = 0.1;
        boolean ret = false;

        double pointConfidence = calcPointConfidence(point);
        if (pointConfidence >= MINIMAL_POINT_CONFIDENCE) {
            ret = true;
        }
        return ret;
    }
}
