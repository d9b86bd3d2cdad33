/*
 * Bins a cluster's coordinates into a grid of square cells and runs the labeling steps of a
 * Gaussian-mixture partition over that grid. clusterToGrid must run first: it fixes the grid
 * origin from the cluster's bounding box and fills the per-cell count matrix and the per-cell
 * point lists. setRandomPartition then gives every occupied cell a random component label starting
 * at 1. updatePartition relabels the labeled cells by sampling from the mixture evaluated at each
 * cell's corner. Cells are addressed as row y for latitude and column x for longitude, and label 0
 * marks a cell with no points.
 */
package com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry;

import com.intel.wearable.platform.timeiq.dbobjects.Mat;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.djcluster.Cluster;
import com.intel.wearable.platform.timeiq.sensors.datatypes.position.SuperCoord;

import java.util.List;
import java.util.Random;

public class Grid {

    private final static double EARTH_RADIUS = 6378100;
    private final static double REZOLUTION = 50;           // [meter]
    /**
     * Cell side in coordinate units, used for both axes, so a cell's index along an axis is its
     * offset from the grid origin divided by this value.
     */
    private static double DELTA_THETA = 7.839325190887568e-06;

    /**
     * Per-cell point counts, filled by clusterToGrid and cleared by setZeros.
     */
    private GmmMat mat;
    /**
     * Per-cell component label: 0 for an empty cell, otherwise a 1-based mixture index.
     */
    private GmmMat partitionMat;
    private PointGridList pointsGrid;

    /**
     * Grid origin. clusterToGrid sets it from the smaller bounding-box latitude (minY) and
     * longitude (minX), and updatePartition reads it to place each cell.
     */
    double minY;
    double minX;

    int hight;
    int width;


    /**
     * height and width fix the size of all three grids. The caller must choose them large enough
     * to hold every cell index that clusterToGrid computes.
     */
    public Grid(int hight , int width){
        this.hight = hight;
        this.width = width;
        mat = new GmmMat(hight,width);
        partitionMat = new GmmMat(hight,width);
        pointsGrid = new PointGridList(hight,width);
    }


    public void clusterToGrid(Cluster cluster){

        // Only the first two bounding-box entries are read. Their smaller latitude and longitude
        // become the origin, whatever order the corners come in.
        List<Coord> bbox = cluster.getEnvelope().getBbox();

        Coord p1 = bbox.get(0);
        Coord p2 = bbox.get(1);

        double minLat = Math.min(p1.getLatitude(),p2.getLatitude());
        double maxLat = Math.max(p1.getLatitude(),p2.getLatitude());
        minY = minLat; //Lat
        double minLong= Math.min(p1.getLongitude(),p2.getLongitude());
        double maxLong = Math.max(p1.getLongitude(),p2.getLongitude());
        minX = minLong; //Long

        for(SuperCoord coord:cluster.getSuperCoords()){
            double lat= coord.getLatitude();
            // Example: with minX 34.0 and longitude 34.00002, the offset is 2e-5, which divided by
            // DELTA_THETA is about 2.55 and floors to column 2. Taking the absolute value keeps
            // the index non-negative.
            int x = (int) Math.floor(Math.abs(coord.getLongitude()-minX)/DELTA_THETA);
            int y = (int) Math.floor(Math.abs(lat-minY)/DELTA_THETA);

            mat.set(y , x , mat.get(y,x)+1);
            new PointGrid(y ,x , coord);
            // Keeps the raw coordinate in its cell's list, which setRandomPartition later checks
            // to tell occupied cells from empty ones.
            pointsGrid.addPoint( y ,x , width, coord);
        }
    }



    public void setZeros(){
        mat.setZeros();
    }


    /**
     * The fixed seed makes the labeling the same on every call for the same grid and centroid
     * count.
     */
    public void setRandomPartition(int numCentroids) {
        int[] clustersSize = new int[numCentroids];

        int hight = partitionMat.rowLength();
        int width = partitionMat.colLength();
        int randomSeed = 1000;
        Random rn = new Random(randomSeed);
        for (int y=0 ; y<hight ; y++){
            for (int x=0 ; x<width ; x++){
                // Each cell list starts with one null placeholder from PointGridList, so size
                // minus one is the number of real points. Only cells holding at least one point
                // get a label.
                if (pointsGrid.getPointsList(y,x,this.width).size()-1 > 0) {
                    // nextInt gives 0 to numCentroids-1. Adding 1 shifts this to a 1-based label,
                    // so 0 stays reserved for empty cells.
                    partitionMat.set(y, x, rn.nextInt(numCentroids) + 1);
                    clustersSize[(int) partitionMat.get(y, x) - 1]++;
                } else {
                    partitionMat.set(y, x, 0);
                }
            }
        }
    }


    public GmmMat getHistogramMat(){
        return mat;
    }
    public GmmMat getPartitionMat(){
        return partitionMat;
    }
    public PointGridList getPointsGridMat(){
        return pointsGrid;
    }

    public double getHistogramVal(int y,int x){
        return mat.get(y,x);
    }
    public double getMinY(){return minY;}
    public double getMinX(){
        return minX;
    }
    public double getPartitionVal(int y,int x){
        return partitionMat.get(y,x);
    }
    public List<SuperCoord> getPointsGridVal(int y,int x){
        return pointsGrid.getPointsList(y, x, width);
    }

    /**
     * muVec, sigmaVec and alphaVec are parallel arrays indexed by component, and alphaVec's length
     * sets the component count. Only cells with a nonzero label are revisited, so
     * setRandomPartition must run first.
     */
    public void updatePartition(Coord[] muVec, GmmMat[] sigmaVec, double[] alphaVec) {

        int hight = partitionMat.rowLength();
        int width = partitionMat.colLength();


        int randomSeed = 1000;
        // Seeded like setRandomPartition, so the draws repeat on every call.
        Random rn = new Random(randomSeed);

        for (int y=0 ; y<hight ; y++){
            for (int x=0 ; x<width ; x++){
                if (partitionMat.get(y,x) != 0) {
                    // The cell's lower-left corner is the evaluation point, not its center. For
                    // example, column 3 with minX 34.0 gives 34.0 + 3·DELTA_THETA.
                    double xTheta = minX + DELTA_THETA * x;
                    double yTheta = minY + DELTA_THETA * y;
                    int nGaussians = alphaVec.length;
                    double[] gmmVal = new double[nGaussians];
                    double[] alphaTag = new double[nGaussians];
                    double alphaSum = 0;
                    // Both mi and x_mat are ordered (longitude, latitude), so each sigma must use
                    // the same axis order.
                    GmmMat mi = new GmmMat(2,1);
                    mi.set(0, 0, xTheta);
                    mi.set(1, 0, yTheta);
                    for (int i = 0; i < nGaussians; i++) {
                        GmmMat si = sigmaVec[i];
                        double lat= muVec[i].getLatitude();
                        double lng = muVec[i].getLongitude();
                        GmmMat x_mat = new GmmMat(2,1);
                        x_mat.set(0, 0, lng);
                        x_mat.set(1, 0, lat);
                        // A zero determinant would break inv and the density's square root, so
                        // such a component gets zero weight instead.
                        if (si.det() != 0) {
                            double alpha_i = alphaVec[i];
                            gmmVal[i] = alpha_i * biVarNormDist(mi, x_mat, si);
                        }
                        else{
                            gmmVal[i] = 0;
                        }
                        alphaSum += gmmVal[i];
                    }
                    // Sample from gmm probabilities
                    double p = rn.nextDouble();
                    // Weights are normalized and turned into a running sum. Example: weights 1 and
                    // 3 give 0.25 and then 1.0, so p = 0.6 picks component 2.
                    alphaTag[0] = gmmVal[0] / alphaSum;
                    double currAlphaSum = alphaTag[0];
                    for (int i = 1; i < nGaussians; i++) {
                        alphaTag[i] = gmmVal[i] / alphaSum;
                        currAlphaSum += alphaTag[i];
                        alphaTag[i] = currAlphaSum;
                    }
                    // If every weight is zero, the ratios are NaN, no comparison holds and the
                    // cell keeps its previous label.
                    for (int i = 0; i < nGaussians; i++) {
                        if (p<=alphaTag[i]){
                            partitionMat.set(y,x,i+1);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns exp(-0.5 * dᵀ sigma⁻¹ d) / (2π * sqrt(det(sigma))) with d = m - x. sigma must be
     * non-singular.
     */
    public double biVarNormDist(GmmMat m, GmmMat x,GmmMat sigma){
        Mat diff = m.minus(x);
        Mat mat = diff.transpose().times(sigma.inv()).times(diff);
        double coef = Math.pow( 2 * Math.PI * Math.sqrt(sigma.det()), -1);
        return coef*(Math.pow(Math.E, -0.5*mat.get(0,0)));
    }
}
