/*
 * Turns fused location samples, audit-log visit points and wifi scans into a list of place
 * clusters. doDetection sorts the policy history and resamples the fuse data under it into one
 * list for clustering and another kept for HW detection, then stops if the weighted point total is
 * under MinPoints. It then runs DjClusterAlg, can add temporal clusters found among the leftover
 * points, merges with existing clusters, computes envelopes, refines large clusters with a
 * Gaussian mixture model, computes statistics and builds wifi place signatures. Results stay in
 * instance fields, so getClusters, getDBClusters and the resampled-data getters reflect the last
 * doDetection call.
 */
package com.intel.wearable.platform.timeiq.places.modules.placesmodule.detection;

import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.dbobjects.Mat;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.ILocationData;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.IPolicyHistoryInfo;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.ITimedObject;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.DetectedPlace;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.GMMData;
import com.intel.wearable.platform.timeiq.dbobjects.places.visit.DBVisit;
import com.intel.wearable.platform.timeiq.places.datatypes.visit.TSOVisitAuditObj;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.TemporalsDetectionAlg;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.djcluster.Cluster;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.djcluster.DjClusterAlg;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.djcluster.FusePoint;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.djcluster.GaussianMixtureModel;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.djcluster.GmmAlgo;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.fusefilters.FuseFilter;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry.GmmMat;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.wifi.PlaceSignatureAlg;
import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.visit.Visit;
import com.intel.wearable.platform.timeiq.sensors.datatypes.position.FuseSensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.position.SuperCoord;
import com.intel.wearable.platform.timeiq.sensors.datatypes.wifi.WifiBaseSensorData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The main algorithm class. Executes the clustering and the place signature creation.
 */

public class PlaceDetector {
    private static final String TAG = "PlaceDetector";


    // #Define parameters for the dbscan
    public final static double decayLamda =  0.97;

    // #Define parameters for the GMM process
    public static final int NormalSampleRateMinutes = 5;
    public static final int MIN_POINTS_FOR_GMM = 100;
    public static final int MAX_GMM_CLUSTERS = 4;
    private static final int MinPoints = 10;

    private final ITSOLogger logger;
    private List<SuperCoord> resampledFuseSensorData; // the list of fused points AFTER policy changes and Visits
                                                      // have been included, and also AFTER DjCluster.
    private List<FuseSensorData> resampledFuseSensorDataForHWDetection; // the list of fused points AFTER policy changes but
                                                                        // BEFORE Visits have been included and BEFORE DjCluster.

    private List<Cluster> clusters;
    private final long now;

    /**
     * Orders by timestamp; a null first argument sorts before anything, otherwise a null second
     * argument sorts after.
     */
    private Comparator<ITimedObject> TIME_COMPARATOR = new Comparator<ITimedObject>() {
        @Override
        public int compare(ITimedObject o1, ITimedObject o2) {
            if (o1 == null) return -1; else if (o2 == null) return 1;
            return Long.compare(o1.getTimestamp(), o2.getTimestamp());
        }
    };
    private Comparator<SuperCoord> SUPER_COORD__TIME_COMPARATOR = new Comparator<SuperCoord>() {
        @Override
        public int compare(SuperCoord o1, SuperCoord o2) {
            if (o1 == null) return -1; else if (o2 == null) return 1;
            return Long.compare(o1.getTime(), o2.getTime());
        }
    };

    /**
     * A value below 1, as the default -1, makes findClusters pick eps and minPts from the data;
     * afterwards eps holds the selected value, and later calls on this instance reuse it whenever
     * it is 1 or more.
     */
    protected double eps = -1;
    // Number of neighboring clusterPoints in order to be accounted a center point
    protected int minPts = -1;
    private int daysWindow = -1; // included days

    // detect Transient places
    private boolean detectTemporals = false;

    /**
     * now is handed to every DjClusterAlg, GmmAlgo and TemporalsDetectionAlg this instance
     * creates.
     */
    public PlaceDetector(ITSOLogger logger, long time) {
        this.logger = logger;
        this.now = time;
    }

    public List<Cluster> getClusters() {
        return clusters;
    }

    public void doDetection(List<FuseSensorData> originalFuse
            , List<WifiBaseSensorData> originalWifi
            , List<DBVisit> visits
            , List<Cluster> existingClusters
            , List<? extends IPolicyHistoryInfo> policyHistory) {

        // The shorter overloads fill in no maxTime cap, no audit logs and a bordersSignificance of
        // 0.1 for the GMM step.
        doDetection(null, originalFuse, null, originalWifi, visits, existingClusters, policyHistory, 0.1);
    }

    public void doDetection(Long maxTime, List<FuseSensorData> originalFuse
            , List<WifiBaseSensorData> originalWifi
            , List<DBVisit> visits
            , List<Cluster> existingClusters
            , List<? extends IPolicyHistoryInfo> policyHistory) {

        doDetection(maxTime, originalFuse, null, originalWifi, visits, existingClusters, policyHistory, 0.1);
    }

    public void doDetection(Long maxTime, List<FuseSensorData> originalFuse
            , List<TSOVisitAuditObj> auditLogs
            , List<WifiBaseSensorData> originalWifi
            , List<DBVisit> visits
            , List<Cluster> existingClusters
            , List<? extends IPolicyHistoryInfo> policyHistory) {
        doDetection(maxTime, originalFuse, auditLogs, originalWifi, visits, existingClusters, policyHistory, 0.1);
    }

    public void doDetection(List<FuseSensorData> originalFuse
            , List<TSOVisitAuditObj> auditLogs
            , List<WifiBaseSensorData> originalWifi
            , List<DBVisit> visits
            , List<Cluster> existingClusters
            , List<? extends IPolicyHistoryInfo> policyHistory
            , double bordersSignificance) {

        doDetection(null, originalFuse, auditLogs, originalWifi, visits, existingClusters, policyHistory, bordersSignificance);
    }

    public void doDetection(Long maxTime, List<FuseSensorData> originalFuse
            , List<TSOVisitAuditObj> auditLogs
            , List<WifiBaseSensorData> originalWifi
            , List<DBVisit> visits
            , List<Cluster> existingClusters
            , List<? extends IPolicyHistoryInfo> policyHistory
            , double bordersSignificance) {

        long maxTimestamp=0;
        try {

            if (policyHistory != null) {
                // Sorts the caller's list in place, so the resampling and signature steps get it
                // in time order.
                Collections.sort(policyHistory, TIME_COMPARATOR);
            }

            if (originalFuse != null && !originalFuse.isEmpty()) {
                // resampledFuseSensorData: temp used only for clustering
                if (maxTime == null) {
                    // The last sample is taken as the latest, so originalFuse is expected in time
                    // order; with maxTime the cut-off is the earlier of the two, e.g. a last
                    // sample at 5000 and maxTime 3000 give 3000.
                    maxTimestamp = originalFuse.get(originalFuse.size() - 1).getTimestamp();
                }else {
                    maxTimestamp = Math.min(originalFuse.get(originalFuse.size() - 1).getTimestamp(), maxTime);
                }
                resampledFuseSensorData = ResmapledFuse.applyPolicyChange(originalFuse, policyHistory, maxTimestamp);
            } else {
                resampledFuseSensorData = ResmapledFuse.applyPolicyChange(originalFuse, policyHistory);
            }
            List<SuperCoord> auditsFuse = ResmapledFuse.toSuperCoordList(auditLogs);
            if (auditsFuse != null && !auditsFuse.isEmpty()) {
                // With fuse data present, audit points are appended and the list is re-sorted by
                // time; otherwise they become the clustering data alone and the last audit point
                // sets maxTimestamp, capped by maxTime as above.
                if (!resampledFuseSensorData.isEmpty()) {
                    resampledFuseSensorData.addAll(auditsFuse);
                    Collections.sort(resampledFuseSensorData, SUPER_COORD__TIME_COMPARATOR);
                }else {
                    if (maxTime == null) {
                        maxTimestamp = auditsFuse.get(auditsFuse.size() - 1).getTime();
                    } else {
                        maxTimestamp = Math.min(auditsFuse.get(auditsFuse.size() - 1).getTime(), maxTime);
                    }
                    resampledFuseSensorData = auditsFuse;
                }
            }

            // resampledFuseSensorDataForHWDetection: Not for clustering, because do NOT contains Visit points.
            resampledFuseSensorDataForHWDetection = ResmapledFuse.applyPolicyChangeForHWDetection(originalFuse, policyHistory);
            // The HW-detection list also gets audit points, re-sorted by timestamp, but it is not
            // replaced by findClusters, so it keeps every resampled point.
            List<FuseSensorData> auditsFuseForHWDetection = ResmapledFuse.applyPolicyChangeForHWDetection(auditLogs);
            if (auditsFuseForHWDetection!=null && !auditsFuseForHWDetection.isEmpty()) {
                resampledFuseSensorDataForHWDetection.addAll(auditsFuseForHWDetection);
                Collections.sort(resampledFuseSensorDataForHWDetection, TIME_COMPARATOR);
            }

            // The threshold compares summed point weights, not the count: 20 points of weight 0.4
            // total 8, under MinPoints of 10, so detection returns and clusters keeps its previous
            // value, null on a new instance.
            if (resampledFuseSensorData == null || calcTotalWeight() < MinPoints) {
                return;
            }

            List<Visit> visitsAlg = converDBVisitToVisit(visits);

            // DJ-Cluster
            clusters = findClusters(resampledFuseSensorData);

            // Temporal situations detection
            if (detectTemporals) {
                if (visitsAlg != null) {
                    // findClusters has already replaced resampledFuseSensorData with the points
                    // left outside any cluster, so temporal clusters are searched only among those
                    // and then merged with the DJ clusters.
                    clusters = detectTemporalClusters(resampledFuseSensorData, visitsAlg);
                }
            }

            // Merge With existing Clusters
            if(existingClusters != null) {
                // Passes the newly found clusters as the first argument of DjClusterAlg.merge and
                // the existing ones as the second.
                clusters = mergeClusters(existingClusters);
            }
            // Envelopes are computed on the merged list before GMM; statistics follow GMM, so they
            // see any first-layer clusters it put in place of top-layer ones.
            calcClustersEnvelopes();
            // GMM
            runGMM(bordersSignificance);
            calcClusterStatistics();

            // #Feed each cluster with objects of the original wifi list around its vicinity.
            // #In addition place signature is being created for every cluster in this step
            calcClusterSignatures(maxTimestamp, originalFuse, originalWifi, policyHistory);
        }catch (Exception e){
            logger.e(TAG, "Exception in PlaceDetector.doDetection: ", e);
            // Any failure is logged and rethrown unchecked with the cause attached; fields set by
            // earlier steps keep their new values.
            throw new RuntimeException(e.getMessage(),e);
        }
    }


    /**
     * The total sum of the weights of the points in the Top Layer.
     */
    private double calcTotalWeight() {
        double ans = 0;
        for (SuperCoord point : resampledFuseSensorData) {
            ans += point.getWeight();
        }
        return ans;
    }

    protected void calcClusterSignatures(Long maxTimestamp, List<FuseSensorData> originalFuse, List<WifiBaseSensorData> originalWifi, List<? extends IPolicyHistoryInfo> policyHistory) {
        for (Cluster cluster : clusters) {
            // Each cluster's discovery time becomes the cut-off timestamp computed in doDetection.
            PlaceSignatureAlg.calcPlaceSignature(originalWifi, originalFuse, policyHistory, cluster, maxTimestamp);
            cluster.getDbCluster().setDiscoveryTime(maxTimestamp);
        }
    }

    /**
     * Run the GMM algorithm over the clusters list, and for each cluster where induced child clusterPoints,
     * construct the cluster hierarchy
     */
    public void runGMM(double bordersSignificance) {
        for (int i = 0; i < clusters.size(); i++) {
            Cluster topLayerCluster = clusters.get(i);
            if (topLayerCluster == null) {
                continue;
            }
            List<SuperCoord> points = topLayerCluster.getSuperCoords();
            // Only clusters with more than MIN_POINTS_FOR_GMM (100) super-coords are modelled, so
            // one with exactly 100 stays as it is.
            if (points == null || points.size() <= MIN_POINTS_FOR_GMM) {
                continue;
            }
            try {

                GmmAlgo gmmAlgorithm = new GmmAlgo(topLayerCluster, bordersSignificance, logger, now);
                // Fits at most MAX_GMM_CLUSTERS (4) components over the cluster's points.
                gmmAlgorithm.findGmmClusters(MAX_GMM_CLUSTERS);
                GaussianMixtureModel gmm = gmmAlgorithm.getGmm();


                // When the model yields a cluster, it inherits the top-layer cluster's tag,
                // address, name, times, time zone and object id, stores the means, converted
                // covariance matrices and weights as GMMData, and takes the top-layer cluster's
                // slot in the list.
                Cluster firstLayerCluster = gmm.getCluster();
                if (firstLayerCluster != null) {
                    DetectedPlace topLayerDBCluster = topLayerCluster.getDbCluster();
                    DetectedPlace firstLayerDBCluster = firstLayerCluster.getDbCluster();
                    firstLayerCluster.setSemanticTag(topLayerCluster.getSemanticTag());
                    firstLayerDBCluster.setAddress(topLayerCluster.getAddress());
                    firstLayerDBCluster.setOsmOverpassName(topLayerDBCluster.getOsmOverpassName());
                    firstLayerDBCluster.setDiscoveryTime(topLayerCluster.getDiscoveryTime());
                    firstLayerDBCluster.setSemanticDiscoveryTime(topLayerDBCluster.getSemanticDiscoveryTime());
                    firstLayerDBCluster.setTz(topLayerDBCluster.getTz());
                    firstLayerCluster.setObjectId(topLayerCluster.getObjectId());
                    List<GmmMat> algorithmCovMats = gmm.getCov();
                    List<Mat> covMats = new ArrayList<>(algorithmCovMats.size());
                    for (GmmMat algorithmCovMat : algorithmCovMats) {
                        covMats.add(new Mat(algorithmCovMat));
                    }
                    GMMData gmmData = new GMMData(gmm.getMus(), covMats, gmm.getWeights());
                    firstLayerDBCluster.setGMMData(gmmData);
                    clusters.set(i, firstLayerCluster);
                }
            }catch (Exception e){
                // A failure affects only this cluster: the top-layer cluster stays in its slot and
                // the loop goes on.
                logger.e(TAG, "Exception caught while handling a cluster in PlaceDetector.doDetection: ", e);
            }
        }
    }

    protected void calcClusterStatistics() {
        DjClusterAlg.calcClustersStatistics(clusters);
    }

    protected void calcClustersEnvelopes() {
        DjClusterAlg.calcClustersEnvelopes(clusters);
    }

    protected List<Cluster> mergeClusters(List<Cluster> reliableClusters) {
        return DjClusterAlg.merge(clusters, reliableClusters);
    }

    protected List<Cluster> detectTemporalClusters(List<SuperCoord> points,
                                                   List<Visit> visits) {
        return new TemporalsDetectionAlg(now, points,visits).detect(clusters);
    }

    protected List<Cluster> findClusters(List<SuperCoord> points) {
        DjClusterAlg djClusterAlgorithm = getDjClusterAlg();
        djClusterAlgorithm.addPoints(points);

        // Dynamic parameters selection
        if (this.eps < 1) {
            // Dynamic selection reads the points added above, so addPoints must come first; the
            // chosen values are kept in the fields and pushed into the algorithm together with
            // decayLamda.
            this.eps = djClusterAlgorithm.dynamicEpsSelection();
            this.minPts = djClusterAlgorithm.dynamicMinPtsSelection();
            djClusterAlgorithm.initParams(this.eps, this.minPts, PlaceDetector.decayLamda);
        }
        List<Cluster> topLayerClusterList = djClusterAlgorithm.findClusters();
        // Replaces the clustering input with the points outside every cluster; the later steps of
        // doDetection see only those.
        resampledFuseSensorData = djClusterAlgorithm.getPointsWithoutClusters();
        return topLayerClusterList;
    }

    protected DjClusterAlg getDjClusterAlg() {
        // eps and minPts may still be -1 here; findClusters overrides them when eps is below 1.
        return new DjClusterAlg(eps, minPts, now);
    }

    /**
     * Gives an empty list for null input, so callers always receive a list.
     */
    public static List<Visit> converDBVisitToVisit(Collection<DBVisit> dbVisits) {
        List<Visit> visits = new ArrayList<Visit>();
        if (dbVisits != null) {
            for (DBVisit v : dbVisits) {
                visits.add(new Visit(v));
            }
        }
        return visits;
    }

    /**
     * Convert Fuse History to the algorithm SuperCoord objects,
     * after filtering it by density and by the days window.
     */
    public List<SuperCoord> locationsToFusePoints(List<FuseSensorData> locationsHistory,
                                                  int minimalDistMeters, long bulkTimestamp) {
        // Thins the history by minimalDistMeters, then applies the daysWindow filter; each kept
        // sample becomes a FusePoint wrapped in a SuperCoord stamped with bulkTimestamp.
        List<FuseSensorData> result = FuseFilter.filterByDensity(locationsHistory, minimalDistMeters);
        result = FuseFilter.filterByDaysWindow(result, daysWindow);
        List<SuperCoord> points = new ArrayList<SuperCoord>();
        for (FuseSensorData current : result) {
            ILocationData data = current.getLocationData();
            FusePoint point = new FusePoint(data.getLatitude(), data.getLongitude(), data.getTime());
            points.add(new SuperCoord(point, bulkTimestamp));
        }
        return points;
    }

    public List<FuseSensorData> locationsToFusePoints1(List<FuseSensorData> locationsHistory,
                                                       int minimalDistMeters) {
        List<FuseSensorData> result = FuseFilter.filterByDensity(locationsHistory, minimalDistMeters);
        result = FuseFilter.filterByDaysWindow(result, daysWindow);
        return result;
    }

    public List<DetectedPlace> getDBClusters() {
        // Returns an empty list, not null, before any clusters have been produced.
        List<DetectedPlace> ans = new ArrayList<DetectedPlace>();
        if (clusters != null) {
            for (Cluster cluster : clusters) {
                ans.add(cluster.getDbCluster());
            }
        }
        return ans;
    }

    public void setEps(double eps) {
        this.eps = eps;
    }

    public void setMinPts(int minPts) {
        this.minPts = minPts;
    }

    public double getEps() {
        return eps;
    }

    public List<FuseSensorData> getResampledFuseSensorData() {
        // Returns the HW-detection list, not the clustering list, which findClusters reduces to
        // the unclustered points.
        return getResampledFuseSensorDataForHWDetection();
    }

    public List<FuseSensorData> getResampledFuseSensorDataForHWDetection() {
        return resampledFuseSensorDataForHWDetection;
    }

}
