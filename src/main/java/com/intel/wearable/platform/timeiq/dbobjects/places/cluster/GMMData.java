package com.intel.wearable.platform.timeiq.dbobjects.places.cluster;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;
import com.intel.wearable.platform.timeiq.dbobjects.Mat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class holds our GM model of data
 *
 */

public class GMMData implements IMappable {

    /** Minimal confidence for a point to be considered inside the cluster */
    static final double PROB_THRESHOLD = 0.18;

    private static final String MUS = "mus";

    private static final String COV_MATS = "covMat";

    private static final String WEIGHTS = "weights";

    /** Means of all gaussian models */
    private List<Coord> mus;

    /** All covariance matrices */
    private List<Mat> covMat;

    /** Weights of all gaussian models */
    private List<Double> weights;

    /**
     * Instantiates a new gMM data.
     * 
     * @param mus
     *            the mus
     * @param cov
     *            the cov
     * @param weights
     *            the weights
     */
    public GMMData(List<Coord> mus, List<Mat> cov, List<Double> weights) {
	super();
	this.covMat = cov;
	this.weights = weights;
	this.mus = mus;
    }

    /**
     * Instantiates a new gMM data.
     */
    public GMMData() {
	super();
	this.mus = new ArrayList<Coord>();
	this.covMat = new ArrayList<Mat>();
	this.weights = new ArrayList<Double>();
    }

    @Override
    public boolean equals(Object obj) {
	if (this == obj)
	    return true;
	if (obj == null)
	    return false;
	if (getClass() != obj.getClass())
	    return false;
	GMMData other = (GMMData) obj;
	if (!this.getMus().equals(other.getMus()))
	    return false;
	if (!this.covMat.equals(other.covMat))
	    return false;
	if (!this.getWeights().equals(other.getWeights()))
	    return false;
	return true;
    }

    @Override
    public int hashCode() {
	final int prime = 31;
	int result = getMus().hashCode();
	result = prime * result + covMat.hashCode();
	result = prime * result + getWeights().hashCode();
	return result;
    }

    public List<Mat> getCov() {
	return this.covMat;
    }

    public List<Coord> getMus() {
	return this.mus;
    }

    public List<Double> getWeights() {
	return this.weights;
    }

    /**
     * Calculates the probability of a given point, according to the GMM model
     * 
     * @param point
     *            the point
     * @return the probability
     */
    public double calcPointConfidence(Coord point) {
	// weights and covariances must have at least as many entries as mus, or get(i) throws.
	int n = getMus().size() - 1;
	double p = 0;
	for (int i = 0; i <= n; ++i) {
	    // Components with weight 0.1 or less add nothing at all.
	    if (getWeights().get(i) > 0.1) { // more than 10% contribution
	    	// get the probability for each normal
	    	p += getWeights().get(i) * calcMvProb(point, getMus().get(i), getCov().get(i)) /
				calcMvProb(getMus().get(i), getMus().get(i), getCov().get(i));
	    }
	}
	return p;
    }

    /**
     * Get the probability in our model. Pull out the lat lng
     *
     */
    private double calcMvProb(Coord point, Coord mu, Mat cov) {

        double mu_lat = mu.getLatitude();
        double mu_lng = mu.getLongitude();
        double lat = point.getLatitude();
        double lng = point.getLongitude();

        // Row 0 holds the longitude and row 1 the latitude, the order of the covariance matrix.
        Mat x = new Mat(2, 1);
	x.set(0, 0, lng);
	x.set(1, 0, lat);
        Mat mu_mat = new Mat(2, 1);
	mu_mat.set(0, 0, mu_lng);
	mu_mat.set(1, 0, mu_lat);

        return biVarNormDist(x, mu_mat, cov);
    }

    /**
     * Get the distance between a vector and a gaussian of a model
     * 
     * @param x
     *            vector (1 x n)
     * @param mu
     *            normal (mean) (1 x n)
     * @param cov
     *            covariance matrix (n x n)
     * @return the density value
     */
    public double biVarNormDist(Mat x, Mat mu, Mat cov) {

	Mat xMinusMu = x.minus(mu);
	// x and mu are 2x1 columns, so (x-mu)^T * inv(cov) * (x-mu) yields a 1x1 matrix, read at
	// (0,0).
	Mat exponent = (xMinusMu.transpose().times(cov.inv())).times(xMinusMu);
	// This constant factor cancels in calcPointConfidence, which divides by the value at the mean.
	double det = Math.pow(cov.det() * Math.PI * 2, -1.0);
	return Math.pow(Math.E, -0.5 * exponent.get(0, 0)) * det;
    }

    /**
     * Determines if a point is within a GMM cluster
     * 
     * @param point
     *            Our point
     * @return true - if it is within the cluster
     *         false - otherwise
     */
    public boolean isPointInGmmCluster(Coord point) {
	return (calcPointConfidence(point) >= PROB_THRESHOLD);

    }

    @Override
    public void initObjectFromMap(Map<String, Object> mapObj) {

	Mat[] aray = MapConversionUtils.getArray(mapObj, COV_MATS, Mat.class);
	// Arrays.asList returns a fixed-size list, so adding to or removing from covMat or mus after
	// loading throws UnsupportedOperationException.
	this.covMat = Arrays.asList(aray);

	Coord[] aray1 = MapConversionUtils.getArray(mapObj, MUS, Coord.class);
	this.mus = Arrays.asList(aray1);

	double[] weightsDoubleArr = MapConversionUtils.getDoubleArray(mapObj, WEIGHTS);
	// Weights are copied into a resizable list, unlike mus and covMat.
	List<Double> weightsList = new ArrayList<Double>(weightsDoubleArr.length);

	for (double singleWeight : weightsDoubleArr) {
	    weightsList.add(singleWeight);
	}

	this.weights = weightsList;
    }

    @Override
    public Map<String, Object> objectToMap() {
	Map<String, Object> mapObj = new HashMap<String, Object>();

	if (this.weights != null) {
	    // Weights are stored as a plain list of doubles and read back through getDoubleArray.
	    mapObj.put(WEIGHTS, this.weights);
	}

	if (this.mus != null) {
	    int size = this.mus.size();
	    List<Map<String, Object>> mapObjList = new ArrayList<Map<String, Object>>(size);
	    for (Coord coord : this.mus) {
		mapObjList.add(coord.objectToMap());
	    }
	    mapObj.put(MUS, mapObjList);
	}

	if (this.covMat != null) {
	    int size = this.covMat.size();
	    List<Map<String, Object>> mapObjList = new ArrayList<Map<String, Object>>(size);
	    for (Mat matrix : this.covMat) {
		mapObjList.add(matrix.objectToMap());
	    }
	    mapObj.put(COV_MATS, mapObjList);
	}

	return mapObj;
    }

}
