/*
 * Scores how well a WiFi scan matches a detected place cluster, and measures distances from the
 * cluster's center and envelope polygon. setTransients indexes the APs of the cluster's reference
 * points once into a lowercase BSSID map, a popularity-sorted array, an SSID set and totals.
 * calcWifiMatchStats then walks the scan, weights each known BSSID by its popularity and by how
 * close its level is to the recorded one, and packs the sums into a WifiMatchStats. Every lazy
 * getter builds the caches on first use, so callers need no set-up call.
 */
package com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.IGeoCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SourceDataType;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.DetectedPlace;
import com.intel.wearable.platform.timeiq.dbobjects.places.wifi.PlaceAp;
import com.intel.wearable.platform.timeiq.dbobjects.places.wifi.PlaceRefPoint;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry.GeoUtil;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry.Polygon;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.state.WifiMatchStats;
import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.common.WifiScan;
import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.common.WifiSource;
import com.intel.wearable.platform.timeiq.places.utils.MathUtils;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ClusterSensedPlace extends SensedPlace {
    /**
     * Reference signal level. The power factor measures an AP's level against it, and the strong
     * and accurate thresholds below are offsets from it (-65 and -60).
     */
    private static final int GENERAL_MEDIAN_LEVEL = -65;
    private static final int MINIMAL_LEVEL_FOR_STRONG_BSSID = GENERAL_MEDIAN_LEVEL + 0;
    private static final int MINIMAL_LEVEL_FOR_ACCURATE_BSSID = GENERAL_MEDIAN_LEVEL + 5;
    /**
     * Steepness argument given to MathUtils.sigmoid in getPowerFactor, applied to an AP's level
     * minus GENERAL_MEDIAN_LEVEL.
     */
    private static final double LEVEL_SIGMOID_STEEPNESS = 0.08;
    /**
     * Centre of the std term. getStdFactor passes 10 * (std - 2.5), so std 2.5 gives a zero
     * argument and std 3 gives 5.
     */
    private static final double AVERAGE_LEVEL_STD = 2.5;
    private static final double LEVEL_STD_SIGMOID_STEEPNESS = 0.03;

    /**
     * Sorts by ascending popularity, with a null popularity ranked as 0, so the most popular APs
     * sit at the end of sortedByPopularities.
     */
    private static final Comparator<? super PlaceAp> POPULARITY_COMPARATOR = new Comparator<PlaceAp>() {
        @Override
        public int compare(PlaceAp o1, PlaceAp o2) {
            double p1 = o1.getPopularity() == null ? 0 : o1.getPopularity();
            double p2 = o2.getPopularity() == null ? 0 : o2.getPopularity();
            return Double.compare(p1, p2);
        }
    };

    private final DetectedPlace cluster;
    /**
     * setTransients builds these caches together from the cluster's reference points, and does not
     * rebuild them once bssidToPlaceAp is set.
     */
    private transient Map<String, PlaceAp> bssidToPlaceAp;
    private transient PlaceAp[] sortedByPopularities;
    private transient Double totalPopularity;
    private transient Integer numberOfStrongBSSIds;
    private transient Integer signatureSize;
    /**
     * Distinct SSIDs of the cluster's APs, filled by setTransients along with the caches. A null
     * SSID is added as is.
     */
    private Set<String> knownSsids;
    private transient Double totalFactoredPopularity;

    public ClusterSensedPlace(DetectedPlace cluster) {
        this(cluster, cluster.getObjectId(), SourceDataType.DETECTED);
    }

    public ClusterSensedPlace(DetectedPlace cluster, String placeId, SourceDataType data) {
        super(placeId, data);
        this.cluster = cluster;
    }

    @Override
    public boolean hasEnvelpe() {
        return true;
    }

    @Override
    public long distanceToEnvelope(Coord coordinate) {
        // A new Polygon is built from the envelope on every call, and the long cast truncates the
        // distance.
        Polygon poly = new Polygon(cluster.getEnvelope());
        return (long) poly.distanceFromEnvelope(coordinate);
    }

    public DetectedPlace getCluster() {
        return cluster;
    }

    @Override
    public long distanceToCenter(IGeoCoordinate coordinate) {
        return (long) GeoUtil.calculateDistance(cluster.getCenter(), coordinate);
    }

    @Override
    public Coord getCenter() {
        return cluster.getCenter();
    }

    @Override
    public int getWifiBssidsCount() {
        List<PlaceRefPoint> rps = this.cluster.getRefpoints();
        // Non-zero only when reference points exist. The count is then signatureSize: the AP-list
        // size of the last reference point that setTransients walked, or 0 if that list was null.
        return rps == null || rps.isEmpty() ? 0 : getSignatureSize();
    }

    @Override
    public String getDetectedId() {
        return cluster.getObjectId();
    }

    @Override
    public WifiMatchStats calcWifiMatchStats(WifiScan wifiScan) {
        // Returns null for a missing scan, or when the first reference point is missing or has no
        // APs. Only the first reference point is checked here, while setTransients indexes the APs
        // of every reference point.
        if (null == wifiScan) {
            return null;
        }
        List<PlaceRefPoint> placeRefPoints = this.cluster.getRefpoints();
        if (placeRefPoints == null || placeRefPoints.isEmpty()) {
            return null;
        }
        PlaceRefPoint refPoint = placeRefPoints.get(0);
        if (refPoint == null) {
            return null;
        }
        List<PlaceAp> aps = refPoint.getAplist();
        if (aps == null || aps.isEmpty()) {
            return null;
        }

        // Builds the caches on first use. setTransients skips the rebuild when bssidToPlaceAp is
        // already set.
        if (bssidToPlaceAp == null || knownSsids == null) {
            setTransients();
        }

        WifiMatchStats ret = calcWifiMatchStatsInternal(wifiScan);

        return ret;
    }

    private WifiMatchStats calcWifiMatchStatsInternal(WifiScan wifiScan) {
        WifiMatchStats ret;
        // No known SSIDs means no stats at all, so callers must handle a null result here too.
        if (this.knownSsids == null || this.knownSsids.isEmpty()) {
            ret = null;
        } else {
            double weight = 0;
            double scannerPopularity = 0;
            double bestMatchingPopularity = 0;
            double bestMatchingFactoredPopularity = 0;
            double scannerTotalFactoredPopularity = 0;
            int strongBSSIdWeight = 0;
            Set<String> knownBssidsSet = new HashSet<>();
            Set<String> scannerSsidsSet = null;
            int scannerSize = 0;

            Set<String> knownSsidsInTheScanner = null;
            // Floor for the top-K comparison: a scan with fewer sources is still compared against
            // the place's five most popular APs.
            int minimumNumOfBssids = 5;
            if (this.bssidToPlaceAp != null && !this.bssidToPlaceAp.isEmpty()) {
                knownSsidsInTheScanner = new HashSet<>();
                scannerSsidsSet = new HashSet<>();
                List<WifiSource> sources = wifiScan.getSources();
                scannerSize = sources.size();
                // Each scan source counts once per occurrence. A BSSID repeated in the scan adds
                // to the popularity sums each time, but knownBssidsSet holds it only once.
                for (WifiSource source : sources) {
                    String bssid = source.getBssid();
                    if (bssid != null && !bssid.isEmpty()) {
                        bssid = bssid.toLowerCase();
                        PlaceAp knownBssid = this.bssidToPlaceAp.get(bssid);
                        if (knownBssid != null) {
                            knownBssidsSet.add(bssid);
                            double std;
                            double averageLevel = knownBssid.getAverageLevel() == null ? knownBssid.getMedianLevel() :
                                    knownBssid.getAverageLevel();
                            double delta = source.getLevel() - averageLevel;
                            // A zero delta, or a delta within 3 on an AP whose average is above
                            // -60, counts as an exact match. Otherwise the delta is divided by the
                            // std. Example: delta -6 with std 3 gives 2, so p = exp(-2), about
                            // 0.135.
                            double absNormDiff =
                                    Math.abs((delta == 0 || (Math.abs(delta) <= 3 && averageLevel > MINIMAL_LEVEL_FOR_ACCURATE_BSSID)) ? 0 : (delta / (std =
                                            knownBssid.getStd() == null ? 0 : knownBssid.getStd())));
                            // Gaussian closeness in the range 0 to 1, with 1 for an exact match.
                            // If std is missing or 0 and the delta is outside the exact cases, the
                            // division gives infinity and p becomes 0.
                            double p = Math.exp(-0.5 * Math.pow(absNormDiff, 2));
                            double popularity = knownBssid.getPopularity() == null ? 0 : knownBssid.getPopularity();
                            // scannerPopularity adds a matched AP's full popularity whatever its
                            // level. weight scales it by p, and the factored sum also scales it by
                            // getPowerFactor.
                            scannerPopularity += popularity;
                            weight += popularity * p;
                            double bssidFactor = getPowerFactor(knownBssid);
                            scannerTotalFactoredPopularity += popularity * p * bssidFactor;
                            // A strong hit needs an AP that is strong on average (above -65) and a
                            // scan level within one std of that average.
                            if (averageLevel > MINIMAL_LEVEL_FOR_STRONG_BSSID && absNormDiff <= 1) {
                                strongBSSIdWeight++;
                            }

                        }
                    }
                    String ssid = source.getSsid();
                    if (ssid != null && !ssid.isEmpty()) {
                        scannerSsidsSet.add(ssid);
                        if (this.knownSsids != null && this.knownSsids.contains(ssid)) {
                            knownSsidsInTheScanner.add(ssid);
                        }
                    }
                }
                PlaceAp[] myPopularities = getSortedByPopularities();
                // Example: a 3-source scan is compared against the top 5 APs, and a 12-source scan
                // against the top 12.
                int topKNumberOfBssids = Math.max(scannerSize, minimumNumOfBssids);
                TwoDoubles total = getPopularityTotalForTopK(topKNumberOfBssids, myPopularities, knownBssidsSet);
                bestMatchingPopularity = total.popularity;
                bestMatchingFactoredPopularity = total.factoredPopularity;
            }
            // A count falls back to 0 when its set or map was never created. The place-wide totals
            // come from the lazy getters.
            ret = new WifiMatchStats(this.bssidToPlaceAp == null ? 0 : this.bssidToPlaceAp.size(), knownBssidsSet.size(),
                    scannerPopularity, scannerSize, this.knownSsids == null ? 0 : this.knownSsids.size(),
                    knownSsidsInTheScanner == null ? 0 : knownSsidsInTheScanner.size(),
                    scannerSsidsSet == null ? 0 : scannerSsidsSet.size(), weight,
                    this.getNumberOfStrongBSSIds(), strongBSSIdWeight, wifiScan.getConnectedSsid(),
                    this.getTotalPopularity(), bestMatchingPopularity, getTotalFactoredPopularity(),
                    scannerTotalFactoredPopularity, bestMatchingFactoredPopularity);
        }
        return ret;
    }

    /**
     * Builds every cache in one pass while holding the object's lock. bssidToPlaceAp is checked
     * again inside the lock, so a caller that waited for the lock returns without rebuilding.
     * bssidToPlaceAp is assigned last and serves as the mark that the build is done.
     */
    private void setTransients() {
        if (this.bssidToPlaceAp == null) {
            synchronized (this) {
                if (this.bssidToPlaceAp != null) {
                    return;
                }
                int strongBSSIdWeight = 0;
                double myPopularity = 0;
                Map<String, PlaceAp> bssidToPlaceAp = new HashMap<>();
                Set<String> knownSsids = new HashSet<>();
                Integer signatureSize = null;
                List<PlaceRefPoint> placeRefPoints = this.cluster.getRefpoints();
                if (null != placeRefPoints && !placeRefPoints.isEmpty()) {
                    // The APs of every reference point go into one map. When a BSSID appears
                    // twice, the later PlaceAp replaces the earlier one in the map, but
                    // totalPopularity and the strong count still include both entries.
                    for (PlaceRefPoint refPoint : placeRefPoints) {
                        List<PlaceAp> aps = refPoint.getAplist();
                        if (null == aps) {
                            signatureSize = 0;
                        } else {
                            // Overwritten for each reference point, so it ends as the size of the
                            // last list. It stays null when there are no reference points.
                            signatureSize = aps.size();
                            for (PlaceAp ap : aps) {
                                if (null == ap) {
                                    continue;
                                }
                                String bssid = ap.getBssid();
                                if (bssid != null) {
                                    bssid = bssid.toLowerCase();
                                }
                                // A null BSSID is stored under the null key, which HashMap allows.
                                bssidToPlaceAp.put(bssid, ap);
                                knownSsids.add(ap.getSsid());
                                // Unlike the scan loop, only a recorded average level counts here,
                                // so an AP that has only a median level is never counted as
                                // strong.
                                if (ap.getAverageLevel() != null && ap.getAverageLevel() > MINIMAL_LEVEL_FOR_STRONG_BSSID) {
                                    strongBSSIdWeight++;
                                }
                                Double pp = ap.getPopularity();
                                myPopularity += (pp == null ? 0 : pp);
                            }
                        }
                    }
                }
                this.totalPopularity = myPopularity;
                this.numberOfStrongBSSIds = strongBSSIdWeight;
                // The sorted array and the factored total come from the map values, one entry per
                // distinct BSSID.
                PlaceAp[] myPopularities = new PlaceAp[bssidToPlaceAp.size()];
                int n = 0;
                double totalFactoredPopularity = 0;
                for (PlaceAp ap : bssidToPlaceAp.values()) {
                    myPopularities[n++] = ap;
                    Double popularity = ap.getPopularity();
                    double pop = popularity == null ? 0 : popularity;
                    totalFactoredPopularity += pop * getPowerFactor(ap);
                }
                Arrays.sort(myPopularities, POPULARITY_COMPARATOR);
                this.sortedByPopularities = myPopularities;
                this.totalFactoredPopularity = totalFactoredPopularity;
                this.signatureSize = signatureSize;
                this.knownSsids = knownSsids;
                this.bssidToPlaceAp = bssidToPlaceAp;
            }
        }
    }

    /**
     * Example: std 3 gives a first argument of 5 and std 0 gives -25. getPowerFactor divides by
     * the result.
     */
    private static double getStdFactor(double std) {
        // minus since it is increasing std function.
        double factor =
                MathUtils.sigmoid(10 * (std - AVERAGE_LEVEL_STD), -LEVEL_STD_SIGMOID_STEEPNESS);
        return factor;
    }

    /**
     * Scores an AP by its level relative to -65, divided by the std factor, with a null std
     * counted as 0. Example: average level -55 and std 2.5 pass 10 to the level sigmoid and 0 to
     * the std sigmoid.
     */
    private static double getPowerFactor(PlaceAp ap) {
        double level = ap.getAverageLevel() == null ? ap.getMedianLevel() : ap.getAverageLevel();
        double std = ap.getStd() == null ? 0 : ap.getStd();
        double ret = MathUtils.sigmoid(level - GENERAL_MEDIAN_LEVEL, LEVEL_SIGMOID_STEEPNESS);
        return ret / getStdFactor(std);
    }

    /**
     * Sums popularity, and popularity times power factor, over the place's top K APs, plus each
     * matched scan BSSID outside that top set. Example: with popularities 1 to 7 and K 5, the top
     * set gives 7+6+5+4+3 = 25. A matched AP of popularity 1 outside the top set adds 1, giving
     * 26.
     */
    private TwoDoubles getPopularityTotalForTopK(int topKNumberOfBssids, PlaceAp[] myPopularities, Set<String> knownBssids) {
        double ret = 0;
        double fret = 0;
        int max = Math.min(topKNumberOfBssids, myPopularities.length);
        Set<String> latestApsTop5Bssids = new HashSet<String>();
        // Walks down from the end of the ascending array. With an empty array, max is 0 and
        // nothing is summed.
        for (int i = myPopularities.length - 1; i >= myPopularities.length - max; i--) {
            PlaceAp ap = myPopularities[i];
            double popularity = (ap.getPopularity() == null ? 0 : ap.getPopularity());
            ret += popularity;
            fret += popularity * getPowerFactor(ap);
            latestApsTop5Bssids.add(ap.getBssid());
        }
        Map<String, PlaceAp> bssidToPlaceAp2 = getBssidToPlaceAp();
        if (null == bssidToPlaceAp2 || bssidToPlaceAp2.isEmpty()) {
            // do nothing
        } else {
            for (String knownBssid : knownBssids) {
                if (!latestApsTop5Bssids.contains(knownBssid)) {
                    PlaceAp ap = bssidToPlaceAp2.get(knownBssid.toLowerCase());
                    if (ap != null) {
                        double popularity = (ap.getPopularity() == null ? 0 : ap.getPopularity());
                        ret += popularity;
                        fret += popularity * getPowerFactor(ap);
                    }

                }
            }
        }
        return new TwoDoubles(ret, fret);
    }

    private PlaceAp[] getSortedByPopularities() {
        if (sortedByPopularities == null) {
            setTransients();
        }
        return sortedByPopularities;
    }

    private double getTotalPopularity() {
        if (this.totalPopularity == null) {
            setTransients();
        }
        return this.totalPopularity;
    }

    private int getNumberOfStrongBSSIds() {
        if (this.numberOfStrongBSSIds == null) {
            setTransients();
        }
        return this.numberOfStrongBSSIds;
    }

    /**
     * Only called from getWifiBssidsCount after it has found reference points, so setTransients
     * has given signatureSize a value before it is unboxed.
     */
    private int getSignatureSize() {
        if (this.signatureSize == null) {
            setTransients();
        }
        return this.signatureSize;
    }

    private Map<String, PlaceAp> getBssidToPlaceAp() {
        if (bssidToPlaceAp == null) {
            setTransients();
        }
        return bssidToPlaceAp;
    }

    /**
     * Returns the cached set itself, not a copy. It may contain a null SSID.
     */
    public Set<String> getKnownSsids() {
        if (knownSsids == null) {
            setTransients();
        }
        return knownSsids;
    }

    public double getTotalFactoredPopularity() {
        if (totalFactoredPopularity == null) {
            setTransients();
        }
        return totalFactoredPopularity;
    }

    /**
     * Pairs the plain and the power-factored popularity sums that getPopularityTotalForTopK
     * returns.
     */
    private static class TwoDoubles {
        private double popularity;
        private double factoredPopularity;

        public TwoDoubles(double popularity, double factoredPopularity) {
            this.popularity = popularity;
            this.factoredPopularity = factoredPopularity;
        }
    }
}
