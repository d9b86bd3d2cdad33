/*
 * Builds a cluster's WiFi place signature by replaying its fuse-location, WiFi and policy-change
 * records through SensorsDataSim and pairing each WiFi scan with a fuse fix that lies inside the
 * cluster. Each accepted pair goes into a RefPoint, which keeps per-BSSID statistics under a base
 * weight (whole minutes the fix stood until the next event) and a day-decayed weight. Afterwards
 * APs with too little base weight are dropped and the rest are ranked. The top twenty become
 * PlaceAp entries in one PlaceRefPoint, which replaces the refpoints of the cluster's database
 * object.
 */
package com.intel.wearable.platform.timeiq.places.modules.placesmodule.wifi;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.IGeoCoordinate;
import com.intel.wearable.platform.timeiq.common.utils.time.TimeConversionUtil;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.ILocationData;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.IPolicyHistoryInfo;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.ITimedObject;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;
import com.intel.wearable.platform.timeiq.dbobjects.places.policy.PolicyMode;
import com.intel.wearable.platform.timeiq.dbobjects.places.wifi.PlaceAp;
import com.intel.wearable.platform.timeiq.dbobjects.places.wifi.PlaceRefPoint;
import com.intel.wearable.platform.timeiq.places.modules.datatypes.SensorsData;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.djcluster.Cluster;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry.GeoUtil;
import com.intel.wearable.platform.timeiq.places.utils.SensorsDataSim;
import com.intel.wearable.platform.timeiq.sensors.datatypes.position.FuseSensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.wifi.WifiBaseSensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.wifi.WifiNetworkFingerprint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class PlaceSignatureAlg {

    /**
     * APs whose summed base weight is below this are dropped from the signature; with one-minute
     * weights, an AP must be seen for roughly three minutes in total.
     */
    private static final int MINIMUM_BASEWEIGHT_REQUIRED = 3;
    /**
     * In the STATIC policy branch, a fuse or WiFi reading more than two minutes away from the
     * policy event is collected or discarded instead of carried forward.
     */
    private static final long INVALIDATION_TIME_BEFORE_STATIC = TimeUnit.MINUTES.toMillis(2);
    /**
     * Upper bound, inclusive, on the gap between a WiFi scan and its fuse fix in collectWifi,
     * except in static mode, which skips the check.
     */
    private static final long MAX_ALLOWED_TIME_BETWEEN_WIFI_AND_MATCHING_FUSE = TimeUnit.SECONDS.toMillis(90);
    /**
     * Gap, exclusive, under which a pending WiFi scan is collected against the last fuse when a
     * newer scan arrives.
     */
    private static final long TIME_BETWEEN_WIFI_AND_MATCHING_FUSE_FOR_AUTOCOLLECT = TimeUnit.SECONDS.toMillis(90);

    /**
     * Floor for the collect radius in isInCluster, so small clusters still accept fixes within 40
     * m of the center.
     */
    private static final double MIN_DISTANCE_WIFI_COLLECT_THRESHOLD = 40; // distance is in meters
    private static final double DISTANCE_THRESHOLD = 10; // distance is in meters
    private static final long ONE_MINUTE_IN_MILLIS = TimeUnit.MINUTES.toMillis(1);
    private static final long THREE_HOURS_IN_MILLIS = TimeUnit.HOURS.toMillis(3);
    private static final int CUT_WIFI_NUM = 20;

    /**
     * Per-day factor of the exponential decay function
     */
    private static final double DECAY_FACTOR = 0.97;

    /**
     * Sorts in descending order, because every comparison passes stat2 before stat1: decayed
     * weight first, then connected ratio, base weight, median level, average level and finally
     * sample count.
     */
    public static final Comparator<ApStat> AP_STAT_COMPARATOR = new Comparator<ApStat>() {
        @Override
        public int compare(ApStat stat1, ApStat stat2) {
            int difference = Double.compare(stat2.getDecayedWeight(), stat1.getDecayedWeight());
            if (difference == 0) {
                difference = Double.compare(stat2.getConnectedRatio(), stat1.getConnectedRatio());
                if (difference == 0) {
                    difference = Double.compare(stat2.getBaseWeight(), stat1.getBaseWeight());
                    if (difference == 0) {
                        difference = Long.compare(stat2.getLevelMedian(), stat1.getLevelMedian());
                        if (difference == 0) {
                            difference = Double.compare(stat2.getLevelAverage(), stat1.getLevelAverage());
                            if (difference == 0) {
                                difference = Integer.compare(stat2.getLevelsDataSize(), stat1.getLevelsDataSize());
                            }
                        }
                    }
                }
            }
            return difference;
        }

        // Treats two values as equal when they differ by no more than 10% of the larger one; for
        // example 100 and 95 give a buffer of 10 and a gap of 5, so the result is 0.
        public int compareWithBuffer(Double d1, Double d2) {
            int difference = Double.compare(d1, d2);
            if (difference != 0) {
                float buffer = d1 > d2 ? (float) (d1 * 0.1) : (float) (d2 * 0.1);
                if (Math.abs(d1 - d2) > buffer) {
                    return difference;
                } else {
                    return 0;
                }
            }
            return difference;
        }

    };

    private static final int COLLECT_STATUS_REFUSED = 0;
    private static final int COLLECT_STATUS_REFUSED_TIME_DIFF = 1;
    private static final int COLLECT_STATUS_REFUSED_NOT_IN_CLUSTER = 2;
    private static final int COLLECT_STATUS_SUCCEEDED = 3;

    private static void collectWifi(boolean isStatic, Long mostRecentTimeInHistory, WifiBaseSensorData wifiBaseSensorData, FuseSensorData fuseSensorData, long timeOfNextDeviation, Cluster cluster, RefPoint refPoint) {
        if ((fuseSensorData != null) && (wifiBaseSensorData != null)) {
            ILocationData locationData = fuseSensorData.getLocationData();
            Coord fuseLocation = new Coord(locationData.getLatitude(), locationData.getLongitude());
            collectWifi(isStatic, mostRecentTimeInHistory, wifiBaseSensorData, fuseSensorData, fuseLocation, timeOfNextDeviation, cluster, refPoint);
        }
    }

    /**
     * Returns one of the COLLECT_STATUS codes so the FUSE branch can tell a time-gap refusal,
     * which keeps the WiFi scan pending, from any other outcome.
     */
    private static int collectWifi(boolean isStatic, Long mostRecentTimeInHistory, WifiBaseSensorData wifiBaseSensorData, FuseSensorData fuseSensorData, Coord fuseLocation, long timeOfNextDeviation, Cluster cluster, RefPoint refPoint) {
        int result = COLLECT_STATUS_REFUSED;
        if (wifiBaseSensorData != null && fuseSensorData != null) {
            result = COLLECT_STATUS_REFUSED_TIME_DIFF; //time difference is wrong
            // Static mode skips the time check, because the device is assumed not to have moved
            // since the fix.
            if (isStatic || getTimeDiff(fuseSensorData, wifiBaseSensorData) <= MAX_ALLOWED_TIME_BETWEEN_WIFI_AND_MATCHING_FUSE) {
                result = COLLECT_STATUS_REFUSED_NOT_IN_CLUSTER;
                if (isInCluster(fuseLocation, cluster)) {
                    double weight = calcWeight(fuseSensorData, timeOfNextDeviation);
                    double decayFactor = calcDecayFactor(timeOfNextDeviation, mostRecentTimeInHistory);
                    // The point enters with its minute weight as the base weight and that weight
                    // times the day decay as the decayed weight.
                    refPoint.addPoint(fuseLocation, wifiBaseSensorData.getWifiNetworkFingerprints(),
                            wifiBaseSensorData.getSsid(), weight, weight * decayFactor);
                    result = COLLECT_STATUS_SUCCEEDED;
                }
            }
        }
        return result;
    }

    private static boolean isInCluster(IGeoCoordinate geoCoordinate, Cluster cluster) {
        // The radius is the cluster radius plus 10 m, but never below 40 m; a radius of 25 m gives
        // 40 m and a radius of 50 m gives 60 m.
        double collectRadius = Math.max(MIN_DISTANCE_WIFI_COLLECT_THRESHOLD, cluster.getRadius() + DISTANCE_THRESHOLD);
        boolean isInCircle = GeoUtil.calculateDistance(cluster.getCenter(), geoCoordinate) <= collectRadius;
        // The polygon test runs only when the point lies outside the circle.
        boolean isNearPolygon = isInCircle ? false : cluster.isPointNearPolygon((Coord) geoCoordinate, collectRadius);
        return isInCircle || isNearPolygon;
    }

    /**
     * Decays by 0.97 for each full day that the event lies before mostRecentTimeInHistory; 3.5
     * days floors to 3, giving about 0.913. Events at or after that time, or a null reference,
     * give 1.
     */
    private static double calcDecayFactor(long currentTimestamp, Long mostRecentTimeInHistory) {
        if (mostRecentTimeInHistory != null) {
            long timediff = mostRecentTimeInHistory - currentTimestamp;
            if (timediff > 0) {
                int ddays = (int) (timediff / TimeConversionUtil.MILLISECONDS_IN_DAY);
                return Math.pow(DECAY_FACTOR, ddays);
            }
        }
        return 1;
    }

    /**
     * Counts whole minutes from the fix until the next event, with at least 1; a gap of 5.5
     * minutes gives 5, and a gap of zero or less gives 1.
     */
    private static double calcWeight(FuseSensorData fuseSensorData, long currentTimestamp) {
        long timediff = currentTimestamp - fuseSensorData.getTimestamp();

        return timediff > 0 ? Math.max(1, timediff / ONE_MINUTE_IN_MILLIS) : 1;
    }

    private static long getTimeDiff(long time1, long time2) {
        return Math.abs(time1 - time2);
    }

    private static long getTimeDiff(ITimedObject object1, ITimedObject object2) {
        return getTimeDiff(object1.getTimestamp(), object2.getTimestamp());
    }

    /**
     * @param wifiData
     * @param fuseData
     * @param mostRecentTimeInHistory if Exists its timestamp bulkCollectData are calculated down the exponential function
     * @param cluster
     */

    public static void calcPlaceSignature(List<WifiBaseSensorData> wifiData, List<FuseSensorData> fuseData, List<? extends IPolicyHistoryInfo> policyHistoryInfos, Cluster cluster, Long mostRecentTimeInHistory) {
        // The RefPoint gathers statistics from every collected pair during the replay; it is read
        // only after the loop ends.
        RefPoint refPoint = new RefPoint();

        SensorsData sensorsData = new SensorsData(cluster.getUserId(), null, null, null, fuseData, wifiData,
                null, policyHistoryInfos, null, null, null);
        // Only fuse, WiFi and policy records are supplied, so the switch below handles exactly
        // these three event types.
        SensorsDataSim sensorsDataSim = new SensorsDataSim(sensorsData, false);

        // currentWifi is the scan still waiting for a fuse fix, and lastWifiUsedForCollection is
        // the last scan that was actually stored, which a POLICY event can bring back.
        WifiBaseSensorData currentWifi = null;
        WifiBaseSensorData lastWifiUsedForCollection = null;
        FuseSensorData lastFuse = null;
        boolean isInIsStaticMode = false;
        while (sensorsDataSim.hasNext()) {
            SensorsDataSim.SimulatedSensorData sensorData = sensorsDataSim.next();
            long currentTimestamp = sensorData.getTimestamp();
            if (sensorData != null) {
                switch (sensorData.sensorType) {
                    // A newer scan replaces the pending one, but the pending one is first
                    // collected against the last fuse if the two are under 90 s apart; any new
                    // scan ends static mode.
                    case WIFI://WIFI

                        WifiBaseSensorData wifiSensorData = (WifiBaseSensorData) sensorData.data;

                        if ((lastFuse != null) && (currentWifi != null) &&
                                ((getTimeDiff(currentWifi, lastFuse) < TIME_BETWEEN_WIFI_AND_MATCHING_FUSE_FOR_AUTOCOLLECT))
                                ) {
                            collectWifi(isInIsStaticMode, mostRecentTimeInHistory, currentWifi, lastFuse, currentTimestamp, cluster, refPoint);
                        }

                        currentWifi = wifiSensorData;
                        isInIsStaticMode = false;
                        break;
                    case FUSE://FUSE

                        FuseSensorData fuseSensorData = (FuseSensorData) sensorData.data;
                        //if we already have wifi data
                        if (currentWifi != null && (lastFuse != null)) {
                            ILocationData locationData = fuseSensorData.getLocationData();
                            Coord fuseLocation = new Coord(locationData.getLatitude(), locationData.getLongitude());
                            // The fuse record used for the time check is whichever of the previous
                            // and the new fix is closer in time to the scan, but the location
                            // tested and stored is always the new fix's.
                            int actionDone = collectWifi(isInIsStaticMode, mostRecentTimeInHistory, currentWifi, chooseClosestToWifi(lastFuse, fuseSensorData, currentWifi), fuseLocation, currentTimestamp, cluster, refPoint);
                            lastWifiUsedForCollection = (actionDone == COLLECT_STATUS_SUCCEEDED) ? currentWifi : null;
                            // After a time-gap refusal the scan stays pending for a later fix;
                            // after success or a refusal outside the cluster it is cleared.
                            if (actionDone != COLLECT_STATUS_REFUSED_TIME_DIFF) {
                                currentWifi = null;
                            }
                        }
                        lastFuse = fuseSensorData;
                        break;
                    case POLICY://POLICY

                        // A policy change can restore the last stored scan, so the same
                        // fingerprint may be collected again against a later fix.
                        if ((currentWifi == null) & (lastFuse != null)){
                                currentWifi = lastWifiUsedForCollection;
                        }

                        IPolicyHistoryInfo policy = (IPolicyHistoryInfo) sensorData.data;
                        if (policy.getNewPolicy() == PolicyMode.STATIC) {
                            // If the last fix is more than two minutes from the STATIC event, it
                            // is collected with the pending scan using the previous mode, and both
                            // are then cleared.
                            if ((lastFuse != null) && (getTimeDiff(sensorData, lastFuse) > INVALIDATION_TIME_BEFORE_STATIC)) {
                                FuseSensorData selectedFuse = lastFuse;
                                collectWifi(isInIsStaticMode, mostRecentTimeInHistory, currentWifi, selectedFuse, currentTimestamp, cluster, refPoint);
                                lastFuse = null;
                                currentWifi = null;
                            }
                            if (currentWifi != null && (getTimeDiff(sensorData, currentWifi) > INVALIDATION_TIME_BEFORE_STATIC)) {
                                currentWifi = null;
                            }
                            // While static mode holds, later collections skip the 90 s
                            // WiFi-to-fuse check until the next WiFi event resets the flag.
                            isInIsStaticMode = true;

                        } else { //moving policy
                            //we'll just continue with same wifi until next fuse will arrive
                            continue;
                        }
                        break;
                    default:
                        throw new RuntimeException("unexpected sensor type: " + sensorData.sensorType);
                }
            }
        }

        // Copies the map's values so that the removals and sorting below leave the RefPoint
        // untouched.
        List collectedAps = new ArrayList<ApStat>(refPoint.getApStat());
        List<PlaceAp> placeAps = new ArrayList<>();
        synchronized (collectedAps) {
            //remove APs with weight less then the minimum required
            for (Iterator apStatItr = collectedAps.iterator(); apStatItr.hasNext(); ) {
                ApStat a = (ApStat) apStatItr.next();
                if (a.getBaseWeight() < MINIMUM_BASEWEIGHT_REQUIRED) {
                    apStatItr.remove();
                }
            }


            //prepare median and average levels
            for (Object collectedAp : collectedAps) {
                ((ApStat) collectedAp).sortLevelsAndPrepareData();
            }

            Collections.sort(collectedAps, AP_STAT_COMPARATOR);
            // Keeps at most CUT_WIFI_NUM of the highest-ranked APs; the sublist is a view over the
            // sorted list.
            List<ApStat> reduceApChart = collectedAps.size() > CUT_WIFI_NUM ? collectedAps.subList(0, CUT_WIFI_NUM) : collectedAps;
            // The "seen" share is taken over the kept APs only, so the seen values of the exported
            // APs add up to 1.
            double sumOfSeenAps = 0;
            for (ApStat apStat : reduceApChart) {
                sumOfSeenAps = sumOfSeenAps + apStat.getLevelsDataSize();
            }
            for (ApStat apStat : reduceApChart) {
                final double seen = apStat.getLevelsDataSize();
                PlaceAp placeAp = new PlaceAp();
                placeAp.setBssid(WifiNetworkFingerprint.convertToString(apStat.getBssid()));
                placeAp.setMedianLevel(apStat.getLevelMedian());
                placeAp.setStd(apStat.getLevelStandardDeviation());
                // Popularity divides by the total base weight of all collected points, including
                // points whose APs were dropped; an AP with weight 6 out of 30 gives 0.2.
                double popularity = apStat.getBaseWeight() / refPoint.getSumBaseWeight();
                placeAp.setSeen(seen / sumOfSeenAps);
                placeAp.setPopularity(popularity);
                placeAp.setAverageLevel(apStat.getLevelAverage());
                placeAp.setSsid(apStat.getSsid());
                placeAp.setConnectedRatio(apStat.getConnectedRatio());
                placeAp.setBaseWeight(apStat.getBaseWeight());
                placeAp.setDecayedWeight(apStat.getDecayedWeight());
                placeAps.add(placeAp);
            }

        }
        PlaceRefPoint placeRefPoint = new PlaceRefPoint();
        placeRefPoint.setAplist(placeAps);
        List<PlaceRefPoint> refPoints = new ArrayList<>();
        refPoints.add(placeRefPoint);
        // The cluster ends up with exactly one reference point holding the ranked AP list.
        cluster.getDbCluster().setRefpoints(refPoints);
    }

    /**
     * @param fuse1
     * @param fuse2
     * @param wifiData
     * @return choose closest fuse to wifi
     */
    private static FuseSensorData chooseClosestToWifi(FuseSensorData fuse1, FuseSensorData fuse2, WifiBaseSensorData wifiData) {
        long diff1 = getTimeDiff(wifiData, fuse1);
        long diff2 = getTimeDiff(wifiData, fuse2);
        return diff1 < diff2 ? fuse1 : fuse2;
    }

}
