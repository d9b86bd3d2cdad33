/*
 * Finds extra clusters among location points and folds them into an existing cluster list. detect
 * runs DjClusterAlg on the constructor's points with default ClusteringParameters, keeps only
 * clusters whose center lies near some visit center, and drops clusters that are too small or have
 * no shape. It then calls merge, which appends each surviving cluster that overlaps no existing
 * one under a new numeric id.
 */
package com.intel.wearable.platform.timeiq.places.modules.placesmodule;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.djcluster.Cluster;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.djcluster.DjClusterAlg;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry.GeoUtil;
import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.visit.Visit;
import com.intel.wearable.platform.timeiq.sensors.datatypes.position.SuperCoord;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TemporalsDetectionAlg {

        private final long now;
        private List<SuperCoord> points;
        private List<Visit> visits;

        public TemporalsDetectionAlg(long now, List<SuperCoord> points, List<Visit> visits) {
            this.points = points;
            this.visits = visits;
            this.now =now;
        }

        public List<Cluster> detect(List<Cluster> clusters){
            ClusteringParameters p = selectClusteringParameters();
            DjClusterAlg alg = new DjClusterAlg(p.getEps(), p.getMinPoint(), now);
            alg.addPoints(this.points);
            List<Cluster> clustersByPoints = alg.findClusters();
            // The filters run in this order because filterByVisits calls calcCenter on each
            // cluster before filterUnreasonablySmall reads points, envelope and radius. The
            // clusters passed in are only merged against, never filtered.
            return merge(filterUnreasonablySmall(filterByVisits(clustersByPoints,visits)),clusters);
        }



        /**
         * A one-point cluster is dropped when any of its super-coords compares greater than the
         * first; every other cluster passes through in input order.
         */
        private List<Cluster> filterSinglePointsClusters(List<Cluster> clusters) {
            List<Cluster> ret = new ArrayList<>();
            for (Cluster cluster : clusters) {
                if (cluster.getPoints().size() == 1) {
                    Coord first = (Coord) cluster.getSuperCoords().get(0);
                    boolean found = false;
                    for (SuperCoord superCoord : cluster.getSuperCoords()) {
                        if (((Coord) superCoord).compareTo(first) > 0) {
                            found = true;
                            break;
                        }
                    }
                    if (found) {
                        continue;
                    }
                }
                ret.add(cluster);
            }
            return ret;
        }

        private List<Cluster> filterUnreasonablySmall(List<Cluster> clusters){
            List<Cluster> ret = new ArrayList<>();
            for(Cluster c : clusters){
                // A cluster survives only with at least four points, a non-null envelope and a
                // radius that compares greater than zero, so a three-point cluster is dropped
                // whatever its radius.
                if(c.getPoints().size() <= 3 || c.getEnvelope() == null || !(c.getRadius() > 0)){
                    continue;
                }
                ret.add(c);
            }
            return ret;
        }

        public static List<Cluster> merge(List<Cluster> newClusters, List<Cluster> existingClusters) {
            // Holds each new cluster with a positive radius overlap against at least one existing
            // cluster; being a set, a cluster overlapping several existing ones is held once.
            Set<Cluster> positive = new HashSet<>();
            for (Cluster reliableCluster : existingClusters) {
                for (Cluster newPlaceCluster : newClusters) {
                    if (DjClusterAlg.calcRadiusOverlap(reliableCluster, newPlaceCluster) > 0) {
                        positive.add(newPlaceCluster);
                    }
                }
            }

            List<Cluster> notOverlaps = new ArrayList<>();
            notOverlaps.addAll(newClusters);
            // removeAll drops every entry equal to a positive cluster, leaving the new clusters
            // that overlap nothing, still in input order.
            notOverlaps.removeAll(positive);

            int maxID = findNonUsedIdRange(existingClusters);

            for (Cluster temporalCluster : notOverlaps) {
                // Ids count upward from one above the largest numeric place id among the existing
                // clusters.
                temporalCluster.setObjectId(Integer.toString(maxID));
                maxID++;
            }

            List<Cluster> result = new ArrayList<>(existingClusters.size() + notOverlaps.size());
            result.addAll(existingClusters);
            result.addAll(notOverlaps);
            return result;
        }

        /**
         * Returns one more than the largest place id that parses as an int, or 0 when none parse;
         * for ids "3", "7" and "home" it returns 8, so two new clusters get "8" and "9". A null id
         * makes parseInt throw NumberFormatException and is skipped like any other non-numeric id.
         */
        private static int findNonUsedIdRange(List<Cluster> existingClusters) {
            int maxID = -1;
            for (Cluster cluster : existingClusters) {
                String id = cluster.getPlaceId();
                try {
                    int clusterId = Integer.parseInt(id);
                    if (clusterId > maxID) {
                        maxID = clusterId;
                    }
                } catch (NumberFormatException e) {
                    //ignore
                }

            }
            return maxID + 1;
        }


    private List<Cluster> filterByVisits(List<Cluster> clusters, List<Visit> visits) {
        List<Cluster> ret = new ArrayList<>();
        for (Cluster clus : clusters) {
            // The center must be computed before getCenter is read below. A cluster is kept once,
            // at the first visit closer than 50 by GeoUtil.calculateDistance, and with no visits
            // every cluster is dropped.
            clus.calcCenter();
            for (Visit visit : visits) {
                TSOCoordinate center = visit.getCenterCoordinate();
                Coord coord = new Coord(center.getLatitude(), center.getLongitude());
                if (GeoUtil.calculateDistance(clus.getCenter(), coord) < 50) {
                    ret.add(clus);
                    break;
                }
            }
        }
        return ret;
    }

    private ClusteringParameters selectClusteringParameters() {
        return new ClusteringParameters();
    }


}
