/*
 * Holds two per-BSSID maps, bssidToAverageLevel with double values and bssidMatchCount with
 * integer values, plus maximumMatchCount, and converts them to and from a string-keyed map.
 * objectToMap writes both maps as they are. initObjectFromMap accepts each map either as a nested
 * map or, when the nested map is absent, as a pair of parallel key and value lists. Counts are
 * read as doubles and truncated with intValue.
 */
package com.intel.wearable.platform.timeiq.dbobjects.places.wifi;

import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.IWifiSignature;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DBWifiSignature implements IWifiSignature {
    /**
     * Getters return these live maps, and objectToMap puts the same map objects into its result
     * rather than copies.
     */
    private Map<String, Double> bssidToAverageLevel = new HashMap<>();
    private Map<String, Integer> bssidMatchCount = new HashMap<>();
    private int maximumMatchCount = 0;

    @Override
    public Map<String, Double> getBssidToAverageLevel() {
        return bssidToAverageLevel;
    }

    @SuppressWarnings("unused")
    public void setBssidToAverageLevel(Map<String, Double> bssidToAverageLevel) {
        this.bssidToAverageLevel = bssidToAverageLevel;
    }

    @Override
    public Map<String, Integer> getBssidMatchCount() {
        return bssidMatchCount;
    }

    @SuppressWarnings("unused")
    public void setBssidMatchCount(Map<String, Integer> bssidMatchCount) {
        this.bssidMatchCount = bssidMatchCount;
    }

    @Override
    public int getMaximumMatchCount() {
        return maximumMatchCount;
    }

    @SuppressWarnings("unused")
    public void setMaximumMatchCount(int maximumMatchCount) {
        this.maximumMatchCount = maximumMatchCount;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void initObjectFromMap(Map<String, Object> jsonMap) {
        // A null map is ignored. Otherwise maximumMatchCount is unboxed directly, so its key must
        // be present with a Double value, or NullPointerException or ClassCastException follows.
        if (jsonMap != null) {
            Map<String, Double> tempMap = (Map<String, Double>) jsonMap.get("bssidMatchCount");
            if (tempMap != null) {
                // Entries are added to the existing bssidMatchCount map, so keys that are already
                // present but absent from the input are kept. A null value throws
                // NullPointerException at intValue.
                for (String key : tempMap.keySet()) {
                    Integer existingValue = tempMap.get(key).intValue();
                    bssidMatchCount.put(key, existingValue);
                }
            } else {
                // fall back to parallel key and value lists
                ArrayList<String> keys = ((ArrayList<String>) jsonMap.get("bssidMatchCountKeys"));
                ArrayList<Double> vals = ((ArrayList<Double>) jsonMap.get("bssidMatchCountVal"));

                if (keys == null) {
                    keys = new ArrayList<>();
                }
                if (vals == null) {
                    vals = new ArrayList<>();
                }

                // The loop runs over the value list, so a key list shorter than the value list
                // throws IndexOutOfBoundsException; this includes a missing key list. For example,
                // keys [a, b] with values [3.0, 5.0, 7.0] fails at index 2. Extra keys are
                // ignored, and a repeated key keeps its last value.
                for (int i = 0; i < vals.size(); i++) {
                    bssidMatchCount.put(keys.get(i), vals.get(i).intValue());
                }
            }

            tempMap = (Map<String, Double>) jsonMap.get("bssidToAverageLevel");
            if (tempMap != null) {
                for (String key : tempMap.keySet()) {
                    Double existingValue = (tempMap.get(key));
                    bssidToAverageLevel.put(key, existingValue);
                }
            } else {
                // fall back to parallel key and value lists
                ArrayList<String> keys = ((ArrayList<String>) jsonMap.get("bssidToAverageLevelKeys"));
                ArrayList<Double> vals = ((ArrayList<Double>) jsonMap.get("bssidToAverageLevelVal"));

                if (keys == null) {
                    keys = new ArrayList<>();
                }

                if (vals == null) {
                    vals = new ArrayList<>();
                }

                // This fallback starts from a new map and drops any earlier levels, whereas the
                // nested-map branch above adds to the existing map.
                bssidToAverageLevel = new HashMap<>();

                for (int i = 0; i < vals.size(); i++) {
                    bssidToAverageLevel.put(keys.get(i), vals.get(i));
                }
            }

            maximumMatchCount = ((Double) jsonMap.get("maximumMatchCount")).intValue();
        }
    }

    /**
     * maximumMatchCount is written as a double to match the Double cast in initObjectFromMap.
     */
    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> jsonDataObj = new HashMap<>();

        jsonDataObj.put("bssidToAverageLevel", bssidToAverageLevel);
        jsonDataObj.put("bssidMatchCount", bssidMatchCount);
        jsonDataObj.put("maximumMatchCount", (double) maximumMatchCount);

        return jsonDataObj;
    }

    /**
     * Hashes the same three fields that equals compares, so equal signatures always hash alike.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((bssidMatchCount == null) ? 0 : bssidMatchCount.hashCode());
        result = prime * result + ((bssidToAverageLevel != null) ? bssidToAverageLevel.hashCode() : 0);
        result = prime * result + maximumMatchCount;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        DBWifiSignature other = (DBWifiSignature) obj;
        if (bssidMatchCount == null) {
            if (other.bssidMatchCount != null) {
                return false;
            }
        } else if (!bssidMatchCount.equals(other.bssidMatchCount)) {
            return false;
        }
        if (bssidToAverageLevel == null) {
            if (other.bssidToAverageLevel != null) {
                return false;
            }
        } else if (!bssidToAverageLevel.equals(other.bssidToAverageLevel)) {
            return false;
        }
        if (maximumMatchCount != other.maximumMatchCount) {
            return false;
        }
        return true;
    }
}
