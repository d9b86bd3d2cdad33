/*
 * Holds a Wi-Fi fingerprint keyed by bssid: a signal level per bssid, how many times each bssid
 * was updated, and the highest of those counts. update keeps all three in step. For storage,
 * objectToMap flattens each map into parallel key and value lists with numbers as doubles, and
 * initObjectFromMap rebuilds the maps from those lists.
 */
package com.intel.wearable.platform.timeiq.places.modules.visitsmodule.visit;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.IWifiSignature;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WifiSignature implements IMappable, IWifiSignature {
    // maps bssid to dBM
    Map<String, Double> bssidToAverageLevel = new HashMap<>();

    // map of bssid to times that bssid has been scanned
    Map<String, Integer> bssidMatchCount = new HashMap<>();

    /**
     * The largest value ever placed in bssidMatchCount by update, or the value read from the map.
     */
    int maximumMatchCount = 0;

    public Double getAverageSourceLevel(String sourceName) {
        return bssidToAverageLevel.get(sourceName);
    }

    public int size() {
        return bssidToAverageLevel.size();
    }

    @Override
    public Map<String, Double> getBssidToAverageLevel() {
        return bssidToAverageLevel;
    }

    @Override
    public Map<String, Integer> getBssidMatchCount() {
        return bssidMatchCount;
    }

    @Override
    public int getMaximumMatchCount() {
        return maximumMatchCount;
    }

    static int TOLERANCE = 50;

    public boolean containsKey(String bssid) {
        return bssidMatchCount.containsKey(bssid);
    }

    public double getLevel(String bssid) {
        // Returns -100.0 for a bssid that has no match count.
        return (containsKey(bssid) ? bssidToAverageLevel.get(bssid) : -100.0);
    }

    public int getCount(String bssid) {
        // Returns 0 for an unknown bssid, so the first update of a bssid stores a count of 1.
        return (containsKey(bssid) ? bssidMatchCount.get(bssid) : 0);
    }

    /**
     * Replaces the stored level with the given one and increments the count. For example,
     * update("a", -60), update("a", -58) and update("b", -70) leave a at -58 with count 2, b at
     * -70 with count 1, and maximumMatchCount at 2.
     */
    public void update(String bssid, double level) {
        bssidToAverageLevel.put(bssid, level);
        int count = getCount(bssid) + 1;
        bssidMatchCount.put(bssid, count);
        if (count > maximumMatchCount) {
            maximumMatchCount = count;
        }
    }


    @Override
    public String toString() {
        return bssidToAverageLevel.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o instanceof WifiSignature) {
            WifiSignature that = (WifiSignature) o;
            // Two signatures are equal only when the maximum count, every bssid count and every
            // level all match.
            if (this.maximumMatchCount != that.maximumMatchCount) {
                return false;
            }
            if (!this.bssidMatchCount.equals(that.bssidMatchCount)) {
                return false;
            }
            if (!this.bssidToAverageLevel.equals(that.bssidToAverageLevel)) {
                return false;
            }
        } else {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Built from the same three fields that equals checks, so equal signatures hash alike.
        int result = bssidToAverageLevel.hashCode();
        result = 31 * result + bssidMatchCount.hashCode();
        result = 31 * result + maximumMatchCount;
        return result;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void initObjectFromMap(Map<String, Object> mapObj) {
        // Maps are stored as parallel key and value lists

        ArrayList<String> bssidToAverageLevelKeys = (ArrayList<String>) mapObj.get("bssidToAverageLevelKeys");
        // Values are paired with keys by index, and the loop runs over the value list, so the key
        // list must be at least as long as the value list or get(i) throws.
        ArrayList<Double> bssidToAverageLevelVal = (ArrayList<Double>) mapObj.get("bssidToAverageLevelVal");
        // missing lists are treated as empty
        if (bssidToAverageLevelKeys == null) {
            bssidToAverageLevelKeys = new ArrayList<>();
        }
        if (bssidToAverageLevelVal == null) {
            bssidToAverageLevelVal = new ArrayList<>();
        }

        bssidToAverageLevel = new HashMap<>();
        for (int i = 0; i < bssidToAverageLevelVal.size(); i++) {
            bssidToAverageLevel.put(bssidToAverageLevelKeys.get(i), bssidToAverageLevelVal.get(i));
        }

        ArrayList<String> bssidMatchCountKeys = (ArrayList<String>) mapObj.get("bssidMatchCountKeys");
        ArrayList<Double> bssidMatchCountVal = (ArrayList<Double>) mapObj.get("bssidMatchCountVal");
        // missing lists are treated as empty
        if (bssidMatchCountKeys == null) {
            bssidMatchCountKeys = new ArrayList<>();
        }
        if (bssidMatchCountVal == null) {
            bssidMatchCountVal = new ArrayList<>();
        }
        for (int i = 0; i < bssidMatchCountVal.size(); i++) {
            // Counts come back as Double and are narrowed with intValue, which matches the
            // doubleValue widening in objectToMap.
            bssidMatchCount.put(bssidMatchCountKeys.get(i), bssidMatchCountVal.get(i).intValue());
        }

        // This key must be present; a missing value unboxes from null and throws
        // NullPointerException.
        this.maximumMatchCount = ((Double) mapObj.get("maximumMatchCount")).intValue();
    }

    @Override
    public Map<String, Object> objectToMap() {
        // Maps are stored as parallel key and value lists

        Map<String, Object> mapObject = new HashMap<>();
        ArrayList<String> bssidToAverageLevelKeys = new ArrayList<>();
        ArrayList<Double> bssidToAverageLevelVal = new ArrayList<>();
        int i = 0;
        // Keys and values are appended in the same pass over keySet, so index i in both lists
        // refers to the same bssid.
        for (String key : bssidToAverageLevel.keySet()) {
            Double val = bssidToAverageLevel.get(key);
            bssidToAverageLevelKeys.add(key);
            bssidToAverageLevelVal.add(val);
            i++;
        }

        mapObject.put("bssidToAverageLevelKeys", bssidToAverageLevelKeys);
        mapObject.put("bssidToAverageLevelVal", bssidToAverageLevelVal);

        ArrayList<String> bssidMatchCountKeys = new ArrayList<>();
        ArrayList<Double> bssidMatchCountVal = new ArrayList<>();
        i = 0;
        for (String key : bssidMatchCount.keySet()) {
            // Counts are widened to double to match the numeric form that initObjectFromMap reads
            // back.
            Double val = (bssidMatchCount.get(key)).doubleValue();
            bssidMatchCountKeys.add(key);
            bssidMatchCountVal.add(val);
            i++;
        }

        mapObject.put("bssidMatchCountKeys", bssidMatchCountKeys);
        mapObject.put("bssidMatchCountVal", bssidMatchCountVal);

        mapObject.put("maximumMatchCount", (double) this.maximumMatchCount);

        return mapObject;
    }
}
