/*
 * Groups timestamped location points into place clusters using a density rule. A point whose
 * neighbours within eps meters carry more than minPoints of total weight pulls those neighbours
 * into one cluster, along with any clusters they already belong to. Callers load points with
 * addPoints, which builds the quadtree used for the neighbour search, and then call findClusters.
 * That call dedups the clusters, sorts them by center, lets large clusters absorb small nearby
 * ones and numbers the result. The static merge step carries place ids and discovery details from
 * an earlier run's clusters onto nearby new ones, and the decay helpers turn point age in days
 * into weights that are powers of decayLambda.
 */
package com.intel.wearable.platform.timeiq.places.modules.placesmodule.djcluster;

import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.DetectedPlace;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry.GeoUtil;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry.quadtree.QuadTree;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry.quadtree.SuperPoint;
import com.intel.wearable.platform.timeiq.sensors.datatypes.position.SuperCoord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DjClusterAlg {

    protected static final boolean verbose = false;

    protected List<Cluster> clusters;

    /**
     * Neighbour radius in meters; the constructor and initParams replace this default.
     */
    protected double eps = 4;
    protected int minPoints = 10;

    protected QuadTree quadTree = null;

    /**
     * Replaced, not appended to, by addPoints; processPoints walks it in list order.
     */
    protected List<SuperCoord> points = new ArrayList<>();

    /**
     * Appended to by processPoints and not cleared in this class; a point listed here can still
     * sit inside a cluster as another point's neighbour.
     */
    protected List<SuperCoord> pointsWithoutClusters = new ArrayList<>();

    protected double decayLambda = DEFAULT_DECAY_LAMBDA;
    private static final double DEFAULT_DECAY_LAMBDA = 0.99;
    private static final int DECAY_LABMDA_MAX_CACHE_SIZE=512;
    /**
     * Per-instance table of decayLambda powers for a non-default lambda, filled lazily;
     * currLambdaCacheIndex is the last filled slot, or -1 when none is filled.
     */
    private double[] decayLambdaCache = null;
    private int currLambdaCacheIndex = -1;

    private final long now;

    private static final double[] DEFAULT_LAMBDA_CACHE;

    static {
        // Entry i holds 0.99 to the power i+2, so entry 0 is 0.9801; ages of 0 and 1 day are
        // answered without the table.
        DEFAULT_LAMBDA_CACHE=new double[DECAY_LABMDA_MAX_CACHE_SIZE];
        for(int i=0; i < DECAY_LABMDA_MAX_CACHE_SIZE; i++){
            DEFAULT_LAMBDA_CACHE[i] = getLambdaValue(DEFAULT_DECAY_LAMBDA,i+2);
        }
    }

    public DjClusterAlg(double maxDistInMeter, int minNumPoints, long now) {
        this.now = now;
        eps = maxDistInMeter;
        minPoints = minNumPoints;
    }

    /**
     * Returns an empty list unless the total point weight, truncated to int, reaches minPoints;
     * for example, weights summing to 9.7 give 9, which is too few for minPoints 10. The
     * point-to-cluster map holds one cluster under many keys, so its values go through a set
     * before sorting. Sorting by center makes the final ids follow position rather than hash
     * order.
     */
    public List<Cluster> findClusters() {
        List<Cluster> ret = Collections.emptyList();

        if(points != null && calcTotalWeight (points) >= minPoints){
            long maxTimestamp = points.get(points.size() - 1).getTime();

            Map<SuperPoint, Cluster> pointToClusterMap = new HashMap<>();

            processPoints(maxTimestamp, pointToClusterMap);

            clusters = new ArrayList<>();
            Set<Cluster> clustersSet = new HashSet<>();
            clustersSet.addAll(pointToClusterMap.values());
            clusters.addAll(clustersSet);
            Collections.sort(clusters, CLUSTER_COMPARATOR);

            clusters = updateTimezone(clusters);
            // Ids are assigned last so that they follow the final, filtered list.
            clusters = filterByBigEatSmall(clusters);
            assignClusterId();

            ret = clusters;
        }
        return ret;
    }

    private List<Cluster> updateTimezone(List<Cluster> clusters) {
        if(clusters != null && !clusters.isEmpty()){
            for (Cluster cluster : clusters){
                cluster.updateTimezone();
            }
        }
        return clusters;
    }

    /**
     * Sums the weights as a double and truncates only once, at the end.
     */
    private int calcTotalWeight(List<SuperCoord> points) {
        double ret = 0d;
        if(points != null && !points.isEmpty()){
            for (SuperCoord point : points){
                ret = ret + point.getWeight();
            }
        }
        return (int)ret;
    }

    /**
     * Keeps every cluster with more than one point. A one-point cluster is kept only when some of
     * its super coords differ by compareTo from the first one, and it is dropped when they all
     * compare equal.
     */
    private List<Cluster> filterSinglePointsClusters(List<Cluster> clusters){
        List<Cluster> ret = new ArrayList<>();
        for(Cluster cluster : clusters){
            if(cluster.getPoints().size()==1) {
                Coord aCoord = (Coord) cluster.getSuperCoords().get(0);
                boolean isAllNotMovedPoints = true;
                for(SuperCoord sCord : cluster.getSuperCoords()){
                    if(sCord.compareTo(aCoord) != 0){
                        isAllNotMovedPoints = false;
                        break;
                    }
                }
                if(! isAllNotMovedPoints){
                    ret.add(cluster);
                }
            }else{
                ret.add(cluster);
            }
        }
        return ret;
    }

    /**
     * For each point, the quadtree supplies the neighbours within eps meters, and light
     * neighbourhoods are set aside. Otherwise the first neighbour already mapped to a cluster
     * picks the cluster that grows; if there is none, a new cluster takes the next counter id as a
     * string, starting at "0". The grown set is the cluster's points, every neighbour and all
     * points of any other cluster a neighbour belongs to. Every point of that set is then
     * remapped, so absorbed clusters drop out of the map's values.
     */
    protected void processPoints(long maxTimestamp, Map<SuperPoint, Cluster> pointToClusterMap) {
        int newClusterId = 0;

        for (SuperCoord currPoint : points) {
            List<SuperPoint> neighbors = getNearestPoints(currPoint);

            if (!isHasEnoughPoints(neighbors, minPoints)) {
                pointsWithoutClusters.add(currPoint);
                continue;
            }

            Cluster cluster = null;
            // Tracks the clusters whose points are already in pointSet, so that each absorbed
            // cluster is added only once.
            Set<Cluster> mergedClusters = new HashSet<>();
            for (SuperPoint point : neighbors) {
                cluster = pointToClusterMap.get(point);
                if (cluster != null) {
                    mergedClusters.add(cluster);
                    break;
                }
            }

            if (cluster == null) {
                cluster = new Cluster(Integer.toString(newClusterId), now);
                newClusterId++;
            }

            Set<SuperPoint> pointSet = new HashSet<>(cluster.getPoints());

            for (SuperPoint point : neighbors) {
                Cluster anotherCluster = pointToClusterMap.get(point);
                if(anotherCluster !=null && ! mergedClusters.contains(anotherCluster)) {
                    pointSet.addAll(anotherCluster.getPoints());
                    mergedClusters.add(anotherCluster);
                }
                pointSet.add(point);
            }

            // Resetting before adding leaves the cluster holding exactly the union, with no
            // leftovers from its earlier list.
            cluster.resetPoints();
            cluster.addPoints(pointSet);

            for (SuperPoint point : cluster.getPoints()) {
                pointToClusterMap.put(point, cluster);
            }
        }
    }

    public List<SuperCoord> getPointsWithoutClusters() {
        return pointsWithoutClusters;
    }

    /**
     * True only once the running weight sum is strictly greater than the threshold, and the loop
     * stops there. For example, with minNumPoints 10, ten neighbours of weight 1 give false and
     * eleven give true.
     */
    private boolean isHasEnoughPoints(List<SuperPoint> points, double minNumPoints) {
        boolean ret = false;
        double decayValue = 0;
        for(SuperPoint point : points){
            decayValue = decayValue + point.getWeight();
            if(decayValue > minNumPoints) {
                ret = true;
                break;
            }
        }

        return ret;
    }

    /**
     * Needs addPoints to have built quadTree first, because the field starts out null.
     */
    protected List<SuperPoint> getNearestPoints(Coord point) {
        return quadTree.collectPointsWithinDistance(point, eps);
    }

    protected List<? extends SuperPoint> getNearestSuperPoints(Coord point) {
        return quadTree.collectPointsWithinDistance(point, eps);
    }

    /**
     * Each point must be a FusePoint, or the cast throws ClassCastException. Age is counted in
     * whole days by integer division of milliseconds, so 36 hours counts as 1 day. For example,
     * ages of 0, 1 and 2 days with lambda 0.99 sum to 1 + 0.99 + 0.9801 = 2.9701, which is
     * returned as 2.
     */
    protected int countDecayingPoints(List<? extends Coord> superPoints, long referenceTime) {
        double numPointsWithDecay = 0 ;
        for (Coord point : superPoints) {
            long timestamp = ((FusePoint)point).getTime();
            long diffDays = (referenceTime - timestamp)/1000/60/60/24;
            double decayValue = getDecayedValue(diffDays);
            numPointsWithDecay=numPointsWithDecay + decayValue;
        }
        return (int)numPointsWithDecay;
    }

    /**
     * An age of 0 or less weighs 1, and 1 day weighs lambda. Ages of 2 to 511 days come from a
     * table, so 5 days reads slot 3, which holds lambda to the fifth power. Ages of 512 days or
     * more are computed directly with Math.pow.
     */
    private double getDecayedValue(long diffDays){
        double ret;
        if(diffDays<=0){
            ret=1;
        }else if(diffDays==1){
            ret = decayLambda;
        }else if(diffDays < DECAY_LABMDA_MAX_CACHE_SIZE){
            ret = updateLabmdaCacheAndGet((int)diffDays);
        }else{
            ret = Math.pow(decayLambda, diffDays);
        }
        return ret;
    }

    /**
     * The default lambda reads the shared static table. Any other lambda fills the instance table
     * up to the requested slot on first need, and later requests for lower slots reuse it. The
     * exact == test sends a lambda equal to 0.99 to the shared table.
     */
    private double updateLabmdaCacheAndGet(int diffDays) {
        double ret = Double.NaN;
        int cacheIndex = diffDays-2;
        if(decayLambda==DEFAULT_DECAY_LAMBDA){
            ret = DEFAULT_LAMBDA_CACHE[cacheIndex];
        }else {
            while (currLambdaCacheIndex < cacheIndex) {
                if (decayLambdaCache == null) {
                    decayLambdaCache = new double[DECAY_LABMDA_MAX_CACHE_SIZE];
                }
                // The pre-increment runs first, so the value lands in the new slot and its
                // exponent is that slot plus 2.
                decayLambdaCache[++currLambdaCacheIndex] = getLambdaValue(decayLambda, currLambdaCacheIndex + 2);
            }
            ret = decayLambdaCache[cacheIndex];
        }
        return ret;
    }

    private static final double getLambdaValue(double decayLambda, int index){
        return Math.pow(decayLambda, index);
    }

    public static void calcClustersEnvelopes(List<Cluster> clusters) {
        for (Cluster cluster : clusters) {
            cluster.calcEnvelope();
        }
    }

    public static void calcClustersStatistics(List<Cluster> clusters) {
        for (Cluster cluster : clusters) {
            cluster.postProcessing();
        }
    }

    /**
     * Keeps the given list reference and rebuilds the quadtree over it.
     */
    public void addPoints(List<SuperCoord> points) {
        this.points = points;
        quadTree = new QuadTree(points);
    }

    /**
     * Fixed values that do not depend on the points.
     */
    public double dynamicEpsSelection() {
        return 20;
    }

    public int dynamicMinPtsSelection() {
        return 17;
    }

    /**
     * Resetting the cache index makes the next lookup refill the instance table for the new lambda
     * instead of returning powers of the old one.
     */
    public void initParams(double maxDistInMeter,int minNumPoints, double decayLambda) {
        eps = maxDistInMeter;
        minPoints = minNumPoints;
        this.decayLambda=decayLambda;
        this.currLambdaCacheIndex=-1;
    }

    /**
     * New clusters first get ids shifted above the highest ancestor place id. For each new
     * cluster, ancestors whose centers lie less than 1000 m away are candidates, and the one with
     * the greatest radius overlap wins. If no candidate overlaps at all, the nearest candidate
     * under 70 m wins instead. The winner passes its id and details to the new cluster, and the
     * same list is returned.
     */
    public static List<Cluster> merge (List<Cluster> newClusters, List<Cluster> ancesstorClusters){
        int ancesstorsMaxId = findMaxId(ancesstorClusters);
        setInitialIds(newClusters, ancesstorsMaxId);
        for (Cluster newIter : newClusters) {
            List<Cluster> closeClusters = new ArrayList<>();
            for (Cluster ancesstorIter : ancesstorClusters) {
                // Recomputed inside the ancestor loop, so the new center is current before each
                // distance is measured.
                newIter.calcCenter();
                double distanceInMeter = GeoUtil.calculateDistance(ancesstorIter.getCenter(), newIter.getCenter());
                if (distanceInMeter < 1000) {
                    closeClusters.add(ancesstorIter);
                }
            }
            if (!closeClusters.isEmpty()) {
                double maxRadiusConvergence = 0;
                Cluster max = null;
                newIter.calcEnvelope();
                for (Cluster otherClustreIter : closeClusters) {
                    double currRadiusConvergence = calcRadiusOverlap(newIter, otherClustreIter);
                    if(currRadiusConvergence > maxRadiusConvergence){
                        maxRadiusConvergence = currRadiusConvergence;
                        max = otherClustreIter;
                    }
                }
                // In this fallback, an overlap of 1 is set as a marker so that a winner found by
                // distance passes the test below.
                if (maxRadiusConvergence == 0) {
                    double minDistanceInMeter=70;
                    for (Cluster otherClustreIter : closeClusters) {
                        double distInMeter = GeoUtil.calculateDistance(newIter.getCenter(), otherClustreIter.getCenter());
                        if (distInMeter < minDistanceInMeter) {
                            minDistanceInMeter = distInMeter;
                            maxRadiusConvergence = 1;
                            max = otherClustreIter;
                        }
                    }
                }
                if (maxRadiusConvergence > 0) {
                    useAncestorId(newClusters, newIter, max);
                }
            }
        }
        return newClusters;
    }

    /**
     * Adds the offset to each parsed place id and stores the result as the object id; for example,
     * place id "3" with an ancestor maximum of 7 becomes "10". A non-numeric place id throws
     * NumberFormatException.
     */
    private static void setInitialIds(List<Cluster> clusters, int ancesstorsMaxId) {
        if(clusters != null){
            for (Cluster iter : clusters){
                int placeIdInt = Integer.parseInt(iter.getPlaceId());
                iter.setObjectId(String.valueOf (placeIdInt+ancesstorsMaxId));
            }
        }
    }

    /**
     * Returns 0 for a null or empty list, or when no id is positive.
     */
    private static int findMaxId(List<Cluster> clusters) {
        int ret = 0;
        if(clusters != null){
            for (Cluster iter : clusters){
                int placeIdInt = Integer.parseInt(iter.getPlaceId());
                if(placeIdInt > ret){
                    ret = placeIdInt;
                }
            }
        }
        return ret;
    }

    /**
     * Computes 1 minus the center distance over the sum of the radii, clamped to 0..1; the tiny
     * addend avoids division by zero when both radii are zero. For example, centers 30 m apart
     * with radii 20 and 20 give 1 - 30/40 = 0.25, and centers 50 m apart give a negative value
     * that is clamped to 0.
     */
    public static double calcRadiusOverlap(Cluster newIter, Cluster otherClustreIter) {
        double ret = 0;
        double distCenters = GeoUtil.calculateDistance(newIter.getCenter(), otherClustreIter.getCenter());
        ret = 1 - (distCenters / (newIter.getRadius() + otherClustreIter.getRadius() + 0.000001));
        if(ret > 1){
            ret = 1;
        }
        if(ret < 0){
            ret=0;
        }
        return ret;
    }

    private static void useAncestorId(List<Cluster> clusters, Cluster newCluster, Cluster oldCluster) {
        DetectedPlace oldDbCluster = oldCluster.getDbCluster();
        long discoveryTime = oldDbCluster.getDiscoveryTime();
        long semanticDiscoveryTime = oldDbCluster.getSemanticDiscoveryTime();
        // Fresh ids start above the list size and above every numeric object id in the list; for
        // example, four clusters with ids up to 8 start at 9. Non-numeric ids are skipped.
        int intId = clusters.size() + 1;
        for (Cluster c : clusters) {
            try {
                int myId = Integer.parseInt(c.getObjectId());
                if (myId >= intId) {
                    intId = myId + 1;
                }
            } catch (NumberFormatException e) {
                //do nothing
            }
        }

        String oldValue = oldCluster.getPlaceId();
        // Other clusters holding the ancestor's place id get fresh ids, so the ancestor id can
        // move to newCluster without creating a duplicate.
        for (Cluster c : clusters) {
            while (c.getPlaceId().equals(oldValue) && c != newCluster) {
                c.setObjectId(Cluster.genenerateId(intId++));
            }
        }
        newCluster.setObjectId(oldValue);
        DetectedPlace newCl = newCluster.getDbCluster();
        newCl.setDiscoveryTime(discoveryTime);
        newCl.setSemanticDiscoveryTime(semanticDiscoveryTime);

        // Address, name and timezone are copied only when the new cluster lacks them, so the new
        // cluster's own values win.
        String address = oldCluster.getAddress();
        if (address != null) {
            if (newCl.getAddress() == null) {
                newCl.setAddress(address);
            }
        }

        String osmName = oldDbCluster.getOsmOverpassName();
        if (osmName != null) {
            if (newCl.getOsmOverpassName() == null) {
                newCl.setOsmOverpassName(osmName);
            }
        }

        String tz = oldDbCluster.getTz();
        if (tz != null) {
            if (newCl.getTz() == null) {
                newCl.setTz(tz);
            }
        }
    }

    /**
     * Each pass compares every pair that has not been marked eaten during that pass. Marked
     * clusters are removed after the pass, and passes repeat until one removes nothing. Centers
     * and radii are computed once up front because closeEnvelopes reads them. The given list is
     * modified and returned.
     */
    protected List<Cluster> filterByBigEatSmall(List<Cluster> clusters) {
        Set<Cluster> toBeDeleted = new HashSet<>();
        for(Cluster iter : clusters){
            iter.calcCenter();
            iter.calcRadius();
        }
        boolean shouldContinue = true;
        while (shouldContinue) {
            for (int i = 0; i < clusters.size() - 1; i++) {
                for (int j = i + 1; j < clusters.size(); j++) {
                    Cluster cluster1 = clusters.get(i);
                    Cluster cluster2 = clusters.get(j);
                    if(!toBeDeleted.contains(cluster1) && !toBeDeleted.contains(cluster2)) {
                        Cluster eater = bigEatSmall(cluster1, cluster2);
                        if (eater != null) {
                            // the cluster that was eaten is removed
                            if(eater==cluster1){
                                toBeDeleted.add(cluster2);
                            }else{
                                toBeDeleted.add(cluster1);
                            }
                        }
                    }
                }
            }
            shouldContinue = !toBeDeleted.isEmpty();
            for(Cluster iter : toBeDeleted){
                clusters.remove(iter);
            }
            toBeDeleted.clear();
        }
        return clusters;
    }

    /**
     * A cluster eats the other only if it has more than three times as many points and their
     * envelopes are close; for example, 31 points against 10 qualifies but 30 against 10 does not.
     * The eater takes the small cluster's points, and the method returns the eater or null.
     */
    private Cluster bigEatSmall(Cluster c1, Cluster c2){
        Cluster eater = null;
        Cluster bigCluster;
        Cluster smallCluster;
        if(c1.getPoints().size() > 3*c2.getPoints().size()){
            bigCluster = c1;
            smallCluster = c2;
        }else if(c2.getPoints().size() > 3*c1.getPoints().size()){
            bigCluster = c2;
            smallCluster = c1;
        }else{ //won't eat
            return eater;
        }

        if(closeEnvelopes(bigCluster, smallCluster)){
            bigCluster.addPoints(smallCluster.getPoints());
            eater = bigCluster;
        }
        return eater;
    }

    /**
     * Ids 1 to n follow list order, so they depend on the sorting and filtering done before this
     * call.
     */
    protected void assignClusterId() {
        for(int counter =1; counter <= clusters.size(); counter++){
            int pos = counter-1;
            clusters.get(pos).setObjectId(Cluster.genenerateId(counter));
        }
    }

    /**
     * Close means the centers are no more than 500 m apart and also less than 1.2 times the summed
     * radii apart; for example, radii of 50 and 30 allow up to 96 m.
     */
    private boolean closeEnvelopes(Cluster c1, Cluster c2) {
        boolean retVal = false;
        double MAX_ALLOW_RADIUS_IN_METER = 500;
        double radiusFactor = 1.2;
        double distCenters = GeoUtil.calculateDistance(c1.getCenter(), c2.getCenter());
        if(distCenters > MAX_ALLOW_RADIUS_IN_METER){
            retVal = false;
        }else if(distCenters < (c1.getRadius()+c2.getRadius()) * radiusFactor){
            retVal = true;
        }
        return retVal;
    }

    /**
     * Orders by center latitude, then by longitude. A center equal to (0,0) is treated as not yet
     * computed and calcCenter is run, so comparing can change the clusters.
     */
    public static Comparator<Cluster> CLUSTER_COMPARATOR = new Comparator<Cluster>() {
        @Override
        public int compare(Cluster c1, Cluster c2) {
            if(c1.getCenter().equals(new Coord(0,0))){
                c1.calcCenter();
            }
            if(c2.getCenter().equals(new Coord(0,0))){
                c2.calcCenter();
            }
            int compareLat = Double.compare(c1.getCenter().getLatitude(), c2.getCenter().getLatitude());
            if(compareLat == 0){
                return Double.compare(c1.getCenter().getLongitude(), c2.getCenter().getLongitude());
            }else{
                return compareLat;
            }
        }
    };
}
