/*
 * Fits a Gaussian mixture to one cluster's weighted points and picks the points that belong to it.
 * The constructor builds a latitude/longitude grid over the cluster's envelope and sets an
 * adaptive probability threshold. findGmmClusters then fits mixtures with maxClusterNum down to 1
 * components. Each fit alternates between estimating each component from the points in the grid
 * cells labeled with it and letting the grid relabel the cells. Each fit is scored by the
 * correlation between the mixture density, sampled at every cell, and the normalized cell
 * histogram. The score decides whether the fit's parameters and selected points are written into
 * the shared model.
 */
package com.intel.wearable.platform.timeiq.places.modules.placesmodule.djcluster;

import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry.BoundingBox;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry.GmmMat;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry.Grid;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry.quadtree.SuperPoint;
import com.intel.wearable.platform.timeiq.sensors.datatypes.position.SuperCoord;

import java.util.ArrayList;
import java.util.List;

/**
 * Fits a Gaussian mixture model to the points of a cluster.
 * The number of Gaussians is chosen by the correlation coefficient between the
 * mixture density and the normalized point histogram of the cluster's grid.
 */
public class GmmAlgo {

    private static final String TAG = "GmmAlgo";

    /**
     * Number of estimate-and-relabel passes per component count; a pass ends the loop early when
     * any component's weight exceeds 0.85.
     */
    private static final int N_ITERARTIONS = 100;
    /**
     * Grid cell size in meters.
     */
    private static final double REZOLUTION = 50;
    private static final int MIN_CLUSTER_SIZE = 100;
    private static final double EARTH_RADIUS = 6378100; // in m
    /**
     * Arc angle in radians that REZOLUTION meters spans on a sphere of EARTH_RADIUS: 50 / 6378100
     * ≈ 7.84e-6. createGrid and calcRho use it as the cell step in coordinate units.
     */
    private static double DELTA_THETA = REZOLUTION / EARTH_RADIUS;
    /**
     * Default point threshold, also the minimum weight a component needs to count in
     * findClusterPoints.
     */
    public static final double PROB_THRESHOLD = 0.1;
    public static final double RADIUS_TH = 50; // in m
    /**
     * setAdaptiveThreshold raises the threshold only when the radius exceeds RADIUS_TH and the
     * point count exceeds N_POINTS_TH, both strictly.
     */
    public static final int N_POINTS_TH = 500; // number of points

    private final ITSOLogger logger;

    private Grid grid = null;
    private List<SuperCoord> points = null;
    private GaussianMixtureModel model;

    private Cluster cluster;
    private double probTh;

    /**
     * One shared placeholder coordinate and one shared placeholder matrix that validateParameters
     * puts in place of null component entries.
     */
    private final static Coord BLANK_COORD=new Coord();
    private final static GmmMat BLANK_GMM_MAT=new GmmMat(2, 2);

    public GmmAlgo(Cluster cluster, double probTh, ITSOLogger logger, long modelId) {

        this.cluster = cluster;
        this.logger = logger;
        this.model = new GaussianMixtureModel(modelId);
        this.points =  cluster.getSuperCoords();
        // The cluster field must be assigned first, because setAdaptiveThreshold and createGrid
        // both read it.
        this.probTh = setAdaptiveThreshold(probTh);
        createGrid();
    }

    /**
     * A negative probTh falls back to 0.1. Large, dense clusters get three times the threshold,
     * capped at 0.3. For example, probTh 0.1 with radius 80 and 600 points gives min(0.3, 0.3) =
     * 0.3, while 40 points keeps 0.1.
     */
    private double setAdaptiveThreshold(double probTh) {

        if (probTh < 0) { // use default if probTh is invalid
            probTh = PROB_THRESHOLD;
        }
        double radius = cluster.getRadius();
        int nPoints = cluster.getSuperCoords().size();

        if ((radius > RADIUS_TH) && (nPoints > N_POINTS_TH)) {
            probTh = Math.min(0.3, 3 * probTh);
        }

        return probTh;
    }

    /**
     * Find historical clusters using GMM algo
     */
    public void findGmmClusters(int maxClusterNum) {

        if (!isEmpty()) {
            // The emptiness test reads getPoints, while this size test reads getSuperCoords. A
            // cluster under 100 super coords is stored whole, without fitting.
            if (cluster.getSuperCoords().size() < MIN_CLUSTER_SIZE) {
                // update the model with the given cluster as one model
                model.updateModel(cluster, cluster.getPoints());
            } else {

                List<Coord> xBest = new ArrayList<>();
                List<GmmMat> sigmaBest = new ArrayList<>();
                List<Double> weightBest = new ArrayList<>();
                List<SuperCoord> clusterPoints = null;
                // The weight sum of all points, used to normalize component weights so that they
                // add up to about 1.
                double totalWeightSum = calcWeight(this.points);
                // rho[k] holds the score of the fit with k + 1 components. Slots whose fit threw
                // stay 0.0.
                double[] rho = new double[maxClusterNum];

                // Fits from maxClusterNum components down to 1. With maxClusterNum of 0 no
                // fit runs, clusterPoints stays null and the model is not updated.
                for (int k = maxClusterNum - 1; k >= 0; k = k - 1) {
                    try {
                        List<Coord> xTem = new ArrayList<>();
                        List<GmmMat> sigmaTem = new ArrayList<>();
                        List<Double> weightTem = new ArrayList<>();

                        if (k == 0) {  // if k == 0, do not need to update hyperParameters
                            // A single label covers every cell, so the one component is estimated
                            // directly from all points.
                            grid.setRandomPartition(1);
                            Coord meanCoord = calcMean(this.points, totalWeightSum);
                            GmmMat covMat = calcCov(this.points, meanCoord.getLatitude(), meanCoord.getLongitude(), totalWeightSum);
                            xBest.add(meanCoord);
                            sigmaBest.add(covMat);
                            weightBest.add(1.0);
                            xTem.add(meanCoord);
                            sigmaTem.add(covMat);
                            weightTem.add(1.0);

                            rho[k] = calcRho(xBest, sigmaBest, weightBest);
                        } else {
                            Coord[] x = new Coord[k + 1];
                            GmmMat[] sigma = new GmmMat[k + 1];
                            double[] weight = new double[k + 1];
                            // Starts the fit from a random assignment of cells to labels 1..k+1.
                            grid.setRandomPartition(k + 1);

                            // update the parameters of the gaussian mixtures N_ITERARTIONS times
                            for (int it = 1; it <= N_ITERARTIONS; it = it + 1) {
                                // Labels are 1-based and the arrays are 0-based, so label m fills
                                // slot m - 1.
                                for (int m = 1; m <= (k + 1); m = m + 1) {
                                    List<SuperCoord> mPoints = getPoints(m);
                                    // A label with no points gets weight 0. Its mean and
                                    // covariance keep the previous pass's values, or stay null on
                                    // the first pass until validateParameters fills them.
                                    if ((mPoints != null) && (!mPoints.isEmpty())) {
                                        x[m - 1] = calcMean(mPoints, totalWeightSum);
                                        sigma[m - 1] = calcCov(mPoints, x[m - 1].getLatitude(), x[m - 1].getLongitude(), totalWeightSum);
                                        weight[m - 1] = calcWeight(mPoints) / totalWeightSum;
                                        // Pushing it past N_ITERARTIONS ends the outer loop only
                                        // after this pass finishes, including validateParameters
                                        // and updatePartition below.
                                        if (weight[m - 1] > 0.85) {
                                            it = N_ITERARTIONS + 1;//end the EM
                                        }
                                    } else {
                                        weight[m - 1] = 0;
                                    }
                                }
                                // Must run before updatePartition so that the grid never receives
                                // null means or covariances.
                                validateParameters(x, sigma, weight);
                                grid.updatePartition(x, sigma, weight);
                            }
                            for (int tempN = 1; tempN <= k + 1; tempN = tempN + 1) {
                                xTem.add(x[tempN - 1]);
                                sigmaTem.add(sigma[tempN - 1]);
                                weightTem.add(weight[tempN - 1]);
                            }
                            // After the final pass, each slot of x, sigma and weight is copied
                            // into list form for scoring and point selection.
                            rho[k] = calcRho(xTem, sigmaTem, weightTem);
                        }

                        // determine if to update Model Parameters or not
                        if (k == (maxClusterNum - 1)) { // keep probabilities of the highest historical cluster
                            clusterPoints = findClusterPoints(cluster.getSuperCoords(), xTem, sigmaTem, weightTem);
                            model.updateModelParams(xTem, rho[k], sigmaTem, weightTem);
                        } else if (rho[k] > rho[k + 1]) { // check to decide update something
                            // At k == 0, xBest, sigmaBest and weightBest hold the same single
                            // component as the Tem lists.
                            if (k == 0) {  // get points and clean the model

                                clusterPoints = findClusterPoints(cluster.getSuperCoords(), xBest, sigmaBest, weightBest);
                                model.updateModelParams(xBest, rho[k], sigmaBest, weightBest);
                            } else {  // get points and update the model

                                clusterPoints = findClusterPoints(cluster.getSuperCoords(), xTem, sigmaTem, weightTem);
                                model.updateModelParams(xTem, rho[k], sigmaTem, weightTem);
                            }
                        } // end of reward and update
                    } catch (final IllegalArgumentException e) {
                        // do nothing, state and model left without changes
                    } catch (Exception e) {
                        logger.e(TAG, e.getMessage(), e);
                    }

                } // end of main for

                // The model receives one SuperPoint wrapping all selected points and their
                // bounding box. An empty selection leaves the model's point set untouched.
                if (clusterPoints != null && !clusterPoints.isEmpty()) {
                    List<SuperPoint> historicalPoints = new ArrayList<>();
                    historicalPoints.add(new SuperPoint(clusterPoints, BoundingBox.boundingBox(clusterPoints)));

                    model.updateModel(cluster,historicalPoints);
                }
            }
        }


    }
    /**
     * Replaces null means and covariances with the shared placeholders and zeroes the nonzero
     * weights of those entries. It then rescales the remaining weights so that their sum equals
     * the original total. Example: weights [0.6, 0.4] with the second covariance null give total
     * 1.0 and valid 0.6, so the weights become [1.0, 0].
     */
    private void validateParameters(Coord[] coords, GmmMat[] gmmMats, double[] weights){

        if(coords==null || gmmMats==null || weights==null){
            throw new IllegalStateException("all passed arrays must not be null!");
        }
        if(coords.length!=gmmMats.length || gmmMats.length!=weights.length){
            throw new IllegalStateException("all passed arrays must be of equal length!");
        }

        double totalWeight=0;
        double validWeight=0;
        for(int i=0;i<coords.length;i++){
            totalWeight+=weights[i];
            boolean emptyWeight=false;
            if(coords[i]==null){
                coords[i]=BLANK_COORD;
                emptyWeight=true;
            }
            if(gmmMats[i]==null){
                gmmMats[i]=BLANK_GMM_MAT;
                emptyWeight=true;
            }

            if(weights[i]!=0 && emptyWeight){
                weights[i]=0;
            }
            else{
                validWeight+=weights[i];
            }

        }
        // Skips rescaling when nothing valid remains, which avoids dividing by zero.
        if(validWeight!=totalWeight && validWeight!=0) {
            for (int i = 0; i < weights.length; i++) {
                weights[i] = weights[i] * totalWeight / validWeight;
            }
        }


    }

    private double calcWeight(List<SuperCoord> points) {
        double sum = 0.0;
        for (SuperCoord coord : points) {
            sum += coord.getWeight();
        }

        return sum;
    }

    /**
     * Each component whose weight exceeds PROB_THRESHOLD adds its weight times the ratio of its
     * density at the point to its density at its own mean. That ratio is 1 at the mean, so a
     * one-component model with weight 1 gives a point at the mean a score of 1. A point is kept
     * when its summed score reaches the adaptive probTh.
     */
    private List<SuperCoord> findClusterPoints(List<SuperCoord> points, List<Coord> x, List<GmmMat> sigma, List<Double> weight) {

        List<SuperCoord> clusterPoints = new ArrayList<>();
        int mNum = x.size() - 1;

        for (SuperCoord point : points) {
            double prob = 0.0;
            for (int i = 0; i <= mNum; i = i + 1) {
                // Component eligibility uses the fixed PROB_THRESHOLD, not the adaptive probTh.
                if (weight.get(i) > PROB_THRESHOLD) {
                    prob = prob + (weight.get(i) * calcMvProb(point, x.get(i), sigma.get(i))) / calcMvProb(x.get(i), x.get(i), sigma.get(i));
                }
            }
            if (prob >= probTh) {
                clusterPoints.add(point);
            }
        }

        return clusterPoints;
    }

    /**
     * Builds column vectors with longitude in row 0 and latitude in row 1. This matches the
     * covariance layout from calcCov, where (0,0) is the longitude variance.
     */
    private double calcMvProb(Coord point, Coord x, GmmMat sigma) {
        double mu1 = x.getLatitude();
        double mu2 = x.getLongitude();
        double f1 = point.getLatitude();
        double f2 = point.getLongitude();

        GmmMat F = new GmmMat(2, 1);
        F.set(0,0,f2);
        F.set(1,0,f1);

        GmmMat meanData = new GmmMat(2, 1);
        meanData.set(0,0,mu2);
        meanData.set(1,0,mu1);

        return grid.biVarNormDist(F,meanData,sigma);
    }

    /**
     * Flattens the grid row by row. Each histogram count is divided by the total point count, and
     * the mixture density is evaluated at each cell's lower corner. The two vectors are then
     * correlated, so a higher score means the mixture's shape follows the point distribution more
     * closely.
     */
    private double calcRho(List<Coord> x, List<GmmMat> sigma, List<Double> weight) {

        int xLength = grid.getHistogramMat().rowLength();
        int yLength = grid.getHistogramMat().colLength();
        int vLength = grid.getHistogramMat().rowLength() * grid.getHistogramMat().colLength();

        int theta = 0;
        int phi;
        int mNum = x.size();

        GmmMat histogramMat = grid.getHistogramMat();
        double[] cdfVec = new double[vLength];
        double[] pdfVec = new double[vLength];

        for (phi = 0; phi < xLength; phi = phi + 1) {
            for (int fi = 0; fi < yLength; fi = fi + 1) {
                cdfVec[theta] = histogramMat.get(phi, fi); //normalize CDF Vec
                cdfVec[theta] = cdfVec[theta] / this.points.size();
                // The single-component path uses the unweighted density and skips the zero-weight
                // and singular-covariance checks.
                if (mNum == 1) {

                    // Rows step latitude up from getMinY and columns step longitude up from
                    // getMinX, one DELTA_THETA per cell.
                    double f1 = phi * DELTA_THETA + grid.getMinY();
                    double f2 = fi * DELTA_THETA + grid.getMinX();
                    double mu1 = x.get(0).getLatitude();
                    double mu2 = x.get(0).getLongitude();
                    GmmMat variance = sigma.get(0);

                    GmmMat F = new GmmMat(2, 1);
                    F.set(0,0,f2);
                    F.set(1,0,f1);

                    GmmMat meanData = new GmmMat(2, 1);
                    meanData.set(0,0,mu2);
                    meanData.set(1,0,mu1);

                    pdfVec[theta] = grid.biVarNormDist(F,meanData,variance);

                } else {
                    double f1 = phi * DELTA_THETA + grid.getMinY();
                    double f2 = fi * DELTA_THETA + grid.getMinX();
                    double mu1;
                    double mu2;
                    GmmMat variance;
                    GmmMat F = new GmmMat(2, 1);
                    F.set(0,0,f2);
                    F.set(1,0,f1);

                    for (int m = 0; m < mNum; m = m + 1) {
                        mu1 = x.get(m).getLatitude();
                        mu2 = x.get(m).getLongitude();
                        variance = sigma.get(m);
                        GmmMat meanData = new GmmMat(2, 1);
                        meanData.set(0,0,mu2);
                        meanData.set(1,0,mu1);

                        // A zero weight or a zero-determinant covariance adds nothing to the
                        // cell's density.
                        if ((weight.get(m) == 0) || (variance.det() == 0)) {
                            pdfVec[theta] = pdfVec[theta] + 0;
                        } else {
                            pdfVec[theta] = pdfVec[theta] + weight.get(m) * grid.biVarNormDist(F,meanData,variance);//weighted PDF of component m
                        }
                    }
                }

                theta = theta + 1; //index for the array
            } // end of i fi
        } // end of i x


        return crossCorCoef(pdfVec, cdfVec);
    }

    /**
     * The off-diagonal entry divided by the root of the diagonal product gives a Pearson-style
     * coefficient, because the unnormalized sums cancel. If either sum is zero, the result is NaN
     * or infinite. Comparisons with NaN in findGmmClusters are false.
     */
    private double crossCorCoef(double[] a, double[] b) {
        GmmMat sigma = calcCov(a, b);

        double nominator = sigma.get(0, 1);
        double denominator = Math.sqrt(sigma.get(0, 0)) * Math.sqrt(sigma.get(1, 1));
        return nominator / denominator;
    }

    /**
     * Returns raw sums of squares and cross products, not divided by a count. The means cover
     * every entry, but only positions where b is nonzero are summed. Arrays of unequal length
     * yield an all-zero matrix.
     */
    private GmmMat calcCov(double[] a, double[] b) {
        double aSquareSum = 0.0;
        double bSquareSum = 0.0;
        double elementsMultipleSum = 0.0;
        GmmMat sigma = new GmmMat(2, 2);
        double aBar = calcMean(a);
        double bBar = calcMean(b);

        if (a.length == b.length) {
            for (int i = 0; i < a.length; i = i + 1) {
                if (b[i] != 0.0) {
                    aSquareSum = aSquareSum + (a[i] - aBar) * (a[i] - aBar);
                    bSquareSum += (b[i] - bBar) * (b[i] - bBar);
                    elementsMultipleSum = elementsMultipleSum + (a[i] - aBar) * (b[i] - bBar);
                }
            }

            sigma.set(0, 0, aSquareSum); //variance of a
            sigma.set(1, 1, bSquareSum); //variance of b

            sigma.set(1,0,elementsMultipleSum); //  Cross dimension sigma[0][1] = sigma[1][0]
            sigma.set(0,1,elementsMultipleSum);
        }

        return sigma;
    }

    /**
     * An empty array yields 0 instead of dividing by zero.
     */
    private double calcMean(double[] a) {
        double sum = 0.0;
        double aMean = 0.0;

        if (a.length != 0) {
            for (double v : a) {
                sum += v;
            }
            aMean = sum / a.length;
        }
        return aMean;
    }

    /**
     * Gathers the points of every cell whose current partition label equals m, skipping null
     * entries.
     */
    private List<SuperCoord> getPoints(int m) {
        int zLength = grid.getHistogramMat().rowLength();
        int yLength = grid.getHistogramMat().colLength();
        List<SuperCoord> mPoints = new ArrayList<>();

        for (int zndx = 0; zndx < zLength; zndx = zndx + 1) {
            for (int yndx = 0; yndx < yLength; yndx = yndx + 1) {
                if (grid.getPartitionVal(zndx, yndx) == m) {
                    for (SuperCoord point : grid.getPointsGridVal(zndx, yndx)) {
                        if (null != point) {
                            mPoints.add(point);
                        }
                    }
                }
            }
        }

        return mPoints;
    }

    /**
     * Grid dimensions come from the envelope's first two bbox corners. For example, a latitude
     * span of 0.00002 gives floor(0.00002 / 7.84e-6) + 1 = 3 rows. The +1 keeps at least one row
     * and one column.
     */
    private void createGrid() {
        if (!isEmpty()) {
            List<Coord> bbox = cluster.getEnvelope().getBbox();
            Coord bbox0 = bbox.get(0);
            Coord bbox1 = bbox.get(1);

            // grid cells are REZOLUTION meters wide
            double yLat = Math.abs(bbox0.getLatitude() - bbox1.getLatitude());
            double xLon = Math.abs(bbox0.getLongitude() - bbox1.getLongitude());
            int gridY = (int) Math.floor(yLat / DELTA_THETA) + 1;
            int gridX = (int) Math.floor(xLon / DELTA_THETA) + 1;

            // Rows run over latitude and columns over longitude, matching calcRho and getPoints.
            grid = new Grid(gridY, gridX);
            grid.setZeros();

            grid.clusterToGrid(cluster);
        }
    }

    private boolean isEmpty() {
        return cluster.getPoints().isEmpty();
    }

    /**
     * Dividing each term by totalWeightSum and then by mNmk cancels out, so the result is the
     * weighted mean of just these points. Points whose weights sum to zero give NaN.
     */
    private Coord calcMean(List<SuperCoord> points, double totalWeightSum) {
        double xMeanElement1 = 0.0;
        double xMeanElement2 = 0.0;
        double mNmk = 0.0;

        for (SuperCoord point : points) {

            xMeanElement1 += (point.getLatitude() * point.getWeight()) / totalWeightSum;
            xMeanElement2 += (point.getLongitude() * point.getWeight()) / totalWeightSum;
            mNmk += point.getWeight() / totalWeightSum;
        }

        return new Coord(xMeanElement1 / mNmk, xMeanElement2 / mNmk);

    }

    /**
     * Unweighted population covariance about the given mean, divided by the point count. Row and
     * column 0 are longitude and 1 are latitude. An empty list gives NaN entries.
     */
    private GmmMat calcCov(List<SuperCoord> points, double xMeanElement1, double xMeanElement2, double totalWeightSum) {

        double zPowerLatSum = 0;
        double yPowerLonSum = 0;
        double crossLatLonProductSum = 0;
        double n = 0.0;

        for (SuperCoord point : points) {
            zPowerLatSum += (point.getLatitude() - xMeanElement1) * (point.getLatitude() - xMeanElement1);
            yPowerLonSum += (point.getLongitude() - xMeanElement2) * (point.getLongitude() - xMeanElement2);

            crossLatLonProductSum += (point.getLatitude() - xMeanElement1) * (point.getLongitude() - xMeanElement2);
            n = n + 1.0;
        }

        double cov = crossLatLonProductSum / n;

        GmmMat covMat = new GmmMat(2, 2);
        covMat.set(0, 0, yPowerLonSum / n);
        covMat.set(1,1,zPowerLatSum / n);

        covMat.set(0,1,cov);
        covMat.set(1,0,cov);

        return covMat;
    }

    public GaussianMixtureModel getGmm() {
        return model;
    }

    /**
     * returns the threshold to be used in case model is considered as cluster. probability PER point.
     * @return - the threshold for probability of single point to be within the cluster.
     */
    public double getGmmClusterThreshold() {
        // Returns the fixed default, not the adaptive probTh used when selecting points.
        return PROB_THRESHOLD;
    }
}
