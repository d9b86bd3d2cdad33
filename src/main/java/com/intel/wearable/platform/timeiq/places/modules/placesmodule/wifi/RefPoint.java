/*
 * Collects per-BSSID WiFi statistics for one reference location and stores them in a map keyed by
 * numeric BSSID, along with a running sum of the base weights of the fixes added. addPoint is the
 * only path that grows the statistics. getApStat and getBssidToApStat give direct access to the
 * live map. The object also serves as a synced database record, with id, user, and creation and
 * modification times. It round-trips through maps, where the AP table is written as two parallel
 * lists, keys and values, that must stay aligned by index.
 */
package com.intel.wearable.platform.timeiq.places.modules.placesmodule.wifi;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOSyncDbObject;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;
import com.intel.wearable.platform.timeiq.sensors.datatypes.wifi.WifiNetworkFingerprint;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class RefPoint extends Coord implements IMappable, ITSOSyncDbObject {

    private static final String OBJECT_ID_FIELD = "objectId";
    private static final String USER_ID_FIELD = "userId";
    private static final String MODIFICATION_TIME = "modificationTimeInMillis";
    public static final String CREATION_TIME_FIELD = "eventCreationTime";
    private static final String SUM_BASE_WEIGHT = "sumBaseWeight";


    /**
     * Holds one ApStat per BSSID; each entry merges every reading of that BSSID across all added
     * fingerprints.
     */
    private Map<Long, ApStat> bssidToApStat;
    /**
     * Grows once per accepted addPoint call, not once per AP, and is the denominator for AP
     * popularity.
     */
    private int sumBaseWeight;
    private long creationTime;

    private String objectId;
    private String userId;
    private long modificationTimeStamp;


    public RefPoint() {
        this.creationTime = System.currentTimeMillis();
        this.objectId = UUID.randomUUID().toString();
        this.modificationTimeStamp = System.currentTimeMillis();

        this.bssidToApStat = new HashMap<>();
        this.sumBaseWeight = 0;
    }

    public RefPoint(double latitude, double longitude) {
        super(latitude, longitude);
        this.creationTime = System.currentTimeMillis();
        this.objectId = UUID.randomUUID().toString();
        this.modificationTimeStamp = System.currentTimeMillis();


        this.bssidToApStat = new HashMap<>();
        this.sumBaseWeight = 0;
    }


    /**
     * fuse points matching to this refPoint
     *
     * @param fuseLocation
     * @param wifis
     * @param ssidFromWifiObj
     * @param baseWeight
     * @param decayedWeight
     */
    public void addPoint(Coord fuseLocation, List<WifiNetworkFingerprint> wifis, String ssidFromWifiObj, double baseWeight,
                         double decayedWeight) {
        // Calls with no location or no fingerprints leave both the map and the weight sum
        // unchanged.
        if ((fuseLocation != null) && (wifis != null) && !wifis.isEmpty()) {
            // Compound assignment to an int casts silently, so any fractional part of baseWeight
            // is dropped.
            sumBaseWeight += baseWeight;
            for (WifiNetworkFingerprint wifiNetworkFingerprint : wifis) {
                if (wifiNetworkFingerprint != null) {
                    final long[] bssids = wifiNetworkFingerprint.getBssids();
                    if (bssids != null && bssids.length > 0) {
                        String ssidFromNetworkFingerPrint = wifiNetworkFingerprint.getSsid();
                        boolean hasSSID = false;
                        if (ssidFromWifiObj != null && ssidFromNetworkFingerPrint != null) {
                            // The SSID matches either exactly or when the scan-level SSID is the
                            // fingerprint's SSID wrapped in double quotes, for example "\"Home\""
                            // against Home.
                            boolean ssidMatches = ssidFromNetworkFingerPrint.equals(ssidFromWifiObj) || ssidFromWifiObj.equals("\"" + ssidFromNetworkFingerPrint + "\"");
                            hasSSID = ssidMatches;
                        }
                        //# of BSSIDs should always match # of levels.
                        for (int i = 0; i < bssids.length; i++) {
                            // Levels are read at the same index as BSSIDs, so the levels array
                            // must be at least as long as the BSSID array.
                            ApStat apStat = bssidToApStat.get(bssids[i]);
                            if (apStat == null) {
                                apStat = new ApStat(hasSSID, wifiNetworkFingerprint.getLevels()[i], wifiNetworkFingerprint.getBssids()[i], ssidFromNetworkFingerPrint, baseWeight, decayedWeight);
                                bssidToApStat.put(bssids[i], apStat);
                            } else {
                                // A BSSID that shows up in several fingerprints in one call is
                                // updated once for each time it appears, each time with the full
                                // weights.
                                apStat.addAp(hasSSID, wifiNetworkFingerprint.getLevels()[i], wifiNetworkFingerprint.getBssids()[i], ssidFromNetworkFingerPrint, baseWeight, decayedWeight);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the HashMap's live values view, so callers see later additions, and any removal
     * through the view also removes the AP from this map.
     */
    public Collection<ApStat> getApStat() {
        return this.bssidToApStat.values();
    }

    public int getSumBaseWeight() {
        return sumBaseWeight;
    }

    public Map<Long, ApStat> getBssidToApStat() {
        return bssidToApStat;
    }

    @Override
    public String toString() {
        return "ApHat [ point=" + super.toString() + "; sumBaseWeight=" + this.sumBaseWeight + "; apStat=" + this.bssidToApStat + " ]";
    }


    @Override
    public String getObjectId() {
        return objectId;
    }

    @Override
    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    @Override
    public long getCreationTime() {
        return creationTime;
    }

    @Override
    public long getLastUserInteractionTime() {
        return 0;
    }

    @Override
    public void setLastUserInteractionTime(long lastUserInteractionTime) {

    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public long getModificationTimeStamp() {
        return modificationTimeStamp;
    }

    @Override
    public void setModificationTimeStamp(long modificationTimeStamp) {
        this.modificationTimeStamp = modificationTimeStamp;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        super.initObjectFromMap(map);
        this.objectId = (String) map.get(OBJECT_ID_FIELD);
        this.userId = (String) map.get(USER_ID_FIELD);
        // The modification time is read as a Double and truncated to a long, with the current time
        // as the fallback when the value is absent.
        final Double modificationTime = MapConversionUtils.getDouble(map, MODIFICATION_TIME);
        if (modificationTime != null) {
            this.modificationTimeStamp = modificationTime.longValue();
        } else {
            this.modificationTimeStamp = System.currentTimeMillis();
        }
        this.creationTime = MapConversionUtils.getLong(map, CREATION_TIME_FIELD, System.currentTimeMillis());
        this.sumBaseWeight = MapConversionUtils.getInt(map, SUM_BASE_WEIGHT, 0);

        // The AP table is rebuilt from parallel lists: entry i of aptable_vals belongs to the
        // BSSID at index i of aptable_keys, and the key array's length decides how many entries
        // are read.
        bssidToApStat = new HashMap<>();
        long[] apTableKeys = MapConversionUtils.getLongPrimitiveArray(map, "aptable_keys");
        List<Map<String, Object>> apTableVals = (List<Map<String, Object>>) map.get("aptable_vals");
        for (int i = 0; i < apTableKeys.length; i++) {
            ApStat apStat = new ApStat();
            apStat.initObjectFromMap(apTableVals.get(i));
            bssidToApStat.put(apTableKeys[i], apStat);
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> retVal = super.objectToMap();

        // A null id is written as the text "null", and initObjectFromMap reads it back as that
        // string rather than as null.
        retVal.put(OBJECT_ID_FIELD, objectId != null ? objectId : "null");
        retVal.put(USER_ID_FIELD, userId != null ? userId : "null");
        retVal.put(MODIFICATION_TIME, modificationTimeStamp);
        retVal.put(CREATION_TIME_FIELD, creationTime);

        retVal.put(SUM_BASE_WEIGHT, sumBaseWeight);
        List<Long> keys = new ArrayList<Long>();
        List<Map<String, Object>> objectToMapList = new ArrayList<Map<String, Object>>();
        // Keys and values are appended in the same iteration, so the two lists stay aligned by
        // index, as initObjectFromMap expects.
        for (Map.Entry<Long, ApStat> entry : bssidToApStat.entrySet()) {
            keys.add(entry.getKey());
            objectToMapList.add(entry.getValue().objectToMap());
        }
        retVal.put("aptable_keys", keys);
        retVal.put("aptable_vals", objectToMapList);

        return retVal;
    }
}
