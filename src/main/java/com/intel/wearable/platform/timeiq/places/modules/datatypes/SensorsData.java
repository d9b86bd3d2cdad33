/*
 * Bundles one user's inputs for a module: streams of visit audits, geofence audits, activity,
 * fuse, wifi, mode-of-transport and policy-history records, the detected and manual place lists,
 * and optional crash times. The list constructors turn each list into an iterator, and every
 * constructor ends in the full iterator form, which stores the values and wraps crash times as
 * timed objects. The getters hand out the stored iterators themselves, so each stream is
 * single-pass and shared: whatever one caller consumes is gone for the next.
 */
package com.intel.wearable.platform.timeiq.places.modules.datatypes;

import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.IPolicyHistoryInfo;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.ITimedObject;
import com.intel.wearable.platform.timeiq.dbobjects.places.ManualPlace;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.DetectedPlace;
import com.intel.wearable.platform.timeiq.dbobjects.places.mot.MotInfo;
import com.intel.wearable.platform.timeiq.places.datatypes.GeofenceAuditObj;
import com.intel.wearable.platform.timeiq.places.datatypes.visit.TSOVisitAuditObj;
import com.intel.wearable.platform.timeiq.sensors.datatypes.activity.ActivitySensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.position.FuseSensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.wifi.WifiBaseSensorData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * this object wraps all active (Fuses in case of TSO) and passive (wifi and activity in case of TSO) sensors data that will be needed by module
 */
public class SensorsData {
    protected final String userId;
    /**
     * Each stream field may be null when its source list or iterator was null, so readers must
     * check before iterating.
     */
    protected final Iterator<TSOVisitAuditObj> tsoVisitData;
    protected final Iterator<GeofenceAuditObj> geofenceData;
    protected final Iterator<ActivitySensorData> activityData;
    protected final Iterator<FuseSensorData> fuseData;
    protected final Iterator<WifiBaseSensorData> wifiData;
    protected final Iterator<MotInfo> motData;
    protected final Iterator<? extends IPolicyHistoryInfo> policyHistory;
    /**
     * The place lists are kept as lists, not iterators, so they can be read more than once.
     */
    protected final List<DetectedPlace> detectedPlaces;
    protected final List<ManualPlace> manualPlaces;
    /**
     * Crash times as timed objects in the order given, or null when no crash list was passed.
     */
    protected final Iterator<ITimedObject> crashTimestamps;

    /**
     * Same as the full list constructor with no crash times, which leaves getCrashTimestamps
     * returning null.
     */
    public SensorsData(String userId, List<TSOVisitAuditObj> tsoVisitData, List<GeofenceAuditObj> geofenceData,
                       List<ActivitySensorData> activityData, List<FuseSensorData> fuseData, List<WifiBaseSensorData> wifiData,
                       List<MotInfo> motData, List<? extends IPolicyHistoryInfo> policyHistory,
                       List<DetectedPlace> detectedPlaces, List<ManualPlace> manualPlaces) {
        this(userId, tsoVisitData, geofenceData, activityData, fuseData, wifiData, motData, policyHistory, detectedPlaces, manualPlaces, null);
    }

    public SensorsData(String userId, List<TSOVisitAuditObj> tsoVisitData, List<GeofenceAuditObj> geofenceData,
                       List<ActivitySensorData> activityData, List<FuseSensorData> fuseData, List<WifiBaseSensorData> wifiData,
                       List<MotInfo> motData, List<? extends IPolicyHistoryInfo> policyHistory,
                       List<DetectedPlace> detectedPlaces, List<ManualPlace> manualPlaces, List<Long> crashTimestamps) {
        // Each null list becomes a null iterator rather than an empty one; a non-null list yields
        // its own iterator, taken once here.
        this(userId,
                tsoVisitData == null ? null : tsoVisitData.iterator(),
                geofenceData == null ? null : geofenceData.iterator(),
                activityData == null ? null : activityData.iterator(),
                fuseData == null ? null : fuseData.iterator(),
                wifiData == null ? null : wifiData.iterator(),
                motData == null ? null : motData.iterator(),
                policyHistory == null ? null : policyHistory.iterator(),
                detectedPlaces,
                manualPlaces,
                crashTimestamps);
    }

    public SensorsData(String userId, Iterator<TSOVisitAuditObj> tsoVisitData, Iterator<GeofenceAuditObj> geofenceData,
                       Iterator<ActivitySensorData> activityData, Iterator<FuseSensorData> fuseData, Iterator<WifiBaseSensorData> wifiData,
                       Iterator<MotInfo> motData, Iterator<? extends IPolicyHistoryInfo> policyHistory,
                       List<DetectedPlace> detectedPlaces, List<ManualPlace> manualPlaces) {
        // Iterators are stored as given, and crash times default to null.
        this(userId,  tsoVisitData, geofenceData, activityData, fuseData, wifiData, motData, policyHistory, detectedPlaces, manualPlaces, null);
    }

    public SensorsData(String userId, Iterator<TSOVisitAuditObj> tsoVisitData, Iterator<GeofenceAuditObj> geofenceData,
                       Iterator<ActivitySensorData> activityData, Iterator<FuseSensorData> fuseData, Iterator<WifiBaseSensorData> wifiData,
                       Iterator<MotInfo> motData, Iterator<? extends IPolicyHistoryInfo> policyHistory, List<DetectedPlace> detectedPlaces,
                       List<ManualPlace> manualPlaces, List<Long> crashTimestamps) {
        this.userId = userId;
        this.tsoVisitData = tsoVisitData;
        this.geofenceData = geofenceData;
        this.activityData = activityData;
        this.fuseData = fuseData;
        this.wifiData = wifiData;
        this.motData = motData;
        this.policyHistory = policyHistory;
        this.detectedPlaces = detectedPlaces;
        this.manualPlaces = manualPlaces;
        // A null crash list stays null, while an empty one gives an empty, non-null iterator.
        if (crashTimestamps == null) {
            this.crashTimestamps = null;
        } else {
            // The wrapped list is built eagerly here, so later changes to the caller's crash list
            // do not reach this object.
            List<ITimedObject> crashs = new ArrayList<>(crashTimestamps.size());

            for (Long crashTimestamp : crashTimestamps) {
                // Null entries are dropped, so [5, null, 3] yields two objects with timestamps 5
                // and 3, kept in that order rather than sorted.
                if (crashTimestamp != null) {
                    // Unboxing into a final local lets the anonymous class capture the value.
                    final long crashTime = crashTimestamp;
                    crashs.add(new ITimedObject() {

                        private final long timestamp = crashTime;

                        @Override
                        public long getTimestamp() {
                            return timestamp;
                        }

                        @Override
                        public int compareTo(ITimedObject o) {
                            // Long.compare orders by timestamp without the overflow that
                            // subtracting two longs could cause.
                            return Long.compare(getTimestamp(), o.getTimestamp());
                        }
                    });
                }
            }
            this.crashTimestamps = crashs.iterator();
        }
    }

    public Iterator<TSOVisitAuditObj> getTsoVisitData() {
        return tsoVisitData;
    }

    public Iterator<GeofenceAuditObj> getGeofenceData() {
        return geofenceData;
    }

    public Iterator<ActivitySensorData> getActivityData() {
        return activityData;
    }

    public Iterator<FuseSensorData> getFuseData() {
        return fuseData;
    }

    public Iterator<WifiBaseSensorData> getWifiData() {
        return wifiData;
    }

    public Iterator<MotInfo> getMotData() { return motData; }

    public Iterator<? extends IPolicyHistoryInfo> getPolicyHistory() { return policyHistory; }

    /**
     * Returns the caller's list as stored, so changes made through it affect this object too.
     */
    public List<DetectedPlace> getDetectedPlaces() { return detectedPlaces; }

    public List<ManualPlace> getManualPlaces() { return  manualPlaces; }

    public Iterator<ITimedObject> getCrashTimestamps() { return  crashTimestamps; }

    public String getUserId() { return  userId; }
}
