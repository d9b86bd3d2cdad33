/*
 * Collects the weighted signal levels seen for one access point. From them it derives a weighted
 * average, median and standard deviation, and the connected share of the weight. addAp appends a
 * level and adds to the base, decayed and connected weights. sortLevelsAndPrepareData then sorts
 * the levels, which the median needs, and fills the cached statistics. Map conversion keeps only
 * identity and weight totals, so a restored object has no levels.
 */
package com.intel.wearable.platform.timeiq.places.modules.placesmodule.wifi;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents one AP fingerprint - unique bssid, ssid and level
 * Internal class containing all information about one specific ap - BSSID, SSID, levels and weights.
 */
public class ApStat implements IMappable {

    public static final String BSSID = "bssid";
    public static final String BASE_WEIGHT = "baseWeight";
    public static final String SSID = "ssid";
    public static final String CONNECTED_COUNT = "connectedCount";
    public static final String DECAYED_WEIGHT = "decayedWeight";

    /**
     * Orders by level, then by weight, both ascending; the median walk relies on this order.
     */
    public static class WeightedLevel implements Comparable<WeightedLevel> {

        private int level;
        private double weight;

        public WeightedLevel(int level, double weight) {
            this.level = level;
            this.weight = weight;
        }

        public int getLevel() {
            return level;
        }

        public double getWeight() {
            return weight;
        }

        @Override
        public int compareTo(WeightedLevel o) {
            int levelCompare = Integer.compare(this.getLevel(), o.getLevel());
            if (levelCompare == 0) {
                return Double.compare(this.getWeight(), o.getWeight());
            } else {
                return levelCompare;
            }
        }

    }

    private List<WeightedLevel> levelsData = new ArrayList<>();
    private String ssid;
    private Long bssid;

    private double levelsSum;
    private Integer connectedCount = 0; // sum of the weights of samples taken while connected
    /**
     * Sum of all sample weights. It divides the level sum for the average and the connected count
     * for the ratio, and minus one it divides the variance.
     */
    private Double baseWeight = 0D;
    private Double decayedWeight = 0D;

    // statistic analysis
    private int levelMedian = 0;
    /**
     * The cached statistics use 0 to mean "not computed", so a true value of 0 is recomputed on
     * each call.
     */
    private double levelAverage = 0;
    /**
     * It is marked transient, so serializers that honor the modifier skip it.
     */
    private transient Double levelStandardDeviation = 0D;

    public ApStat() {
        // default constructor for deserialization
    }

    public ApStat(boolean connected, short level, long bssid, String ssid, double weight, double decayedWeight) {
        this();
        addAp(connected, level, bssid, ssid, weight, decayedWeight);
    }

    public String getSsid() {
        return ssid;
    }

    // append new level to the Ap data
    void addAp(boolean connected, short level, long bssid, String ssid, double weight, double decayedWeight) {

        levelsData.add(new WeightedLevel(level, weight));
        this.ssid = ssid;
        this.bssid = bssid;
        // The weight is cast to int before it is added, so a weight of 0.7 adds 0 to the connected
        // count.
        if (connected) {
            // update connected count
            connectedCount += (int) weight;
        }
        baseWeight += weight;
        this.decayedWeight += decayedWeight;
    }

    public double getLevelStandardDeviation() {
        // The result is cached, so levels added after a nonzero result are not reflected.
        if (levelStandardDeviation != 0) {
            return levelStandardDeviation;
        } else if (levelsData != null) {
            // With a single level the deviation stays 0.
            if (levelsData.size() > 1) {
                double tempDistance = 0;
                for (WeightedLevel levelData : levelsData) {
                    double weight = levelData.getWeight();
                    tempDistance += Math.pow(levelData.getLevel() - getLevelAverage(), 2) * weight;
                }
                // Divides the weighted squared deviations by baseWeight minus one. Levels -80 and
                // -60 at weight 1 have average -70 and sum 200; divided by 1 this gives a
                // deviation of about 14.14.
                tempDistance = tempDistance / (baseWeight - 1);
                levelStandardDeviation = Math.sqrt(tempDistance);
            }
            return levelStandardDeviation;
        } else {
            return 0;
        }
    }

    public double getLevelAverage() {
        if (levelAverage != 0) {
            return levelAverage;
        } else {
            // Weighted mean: -80 at weight 1 and -60 at weight 3 give (-80 - 180) / 4 = -65.
            levelAverage = levelsData.size() == 0 ? 0 : calcLevelsSum() / baseWeight;
            return levelAverage;
        }
    }

    public double getConnectedRatio() {
        // Gives 0 when no levels were added, even if baseWeight was loaded from a map.
        return levelsData.size() == 0 ? 0 : ((double) connectedCount) / baseWeight;
    }

    /**
     * Needs levelsData sorted by level. The weighted median drops the end whose accumulated
     * integer weight is smaller. An empty list gives 0.
     */
    public int getLevelMedian() {
        if (levelMedian != 0) {
            return levelMedian;
        } else if (levelsData.isEmpty()) {
            return levelMedian;
        } else if (levelsData.size() == 1) {
            levelMedian = levelsData.get(0).getLevel();
            return levelMedian;
        } else {
            int firstIndex = 0;
            int lastIndex = levelsData.size() - 1;
            int cumulativeSumFirstValue = (int) levelsData.get(firstIndex).getWeight();
            int cumulativeSumLastValue = (int) levelsData.get(lastIndex).getWeight();

            // iterate over list, remove min and max levels to find level median
            while (firstIndex < lastIndex - 1) {
                // The end with the smaller sum moves inward; on a tie the first end moves. For
                // levels -80, -70, -60 with weights 1, 2, 1 the first end moves to -70 with sum 3
                // and the loop stops. The larger first sum then picks firstIndex, so the median is
                // -70.
                if (cumulativeSumFirstValue <= cumulativeSumLastValue) {
                    // remove first
                    firstIndex++;
                    cumulativeSumFirstValue += (int) levelsData.get(firstIndex).getWeight();
                } else {
                    // remove last
                    lastIndex--;
                    cumulativeSumLastValue += (int) levelsData.get(lastIndex).getWeight();
                }
            }

            // take med from the rest
            levelMedian = (cumulativeSumFirstValue <= cumulativeSumLastValue) ? levelsData.get(lastIndex).getLevel()
                : levelsData.get(firstIndex).getLevel();
            return levelMedian;

        }
    }

    private double calcLevelsSum() {
        // Once the sum is nonzero it is returned as is; otherwise the loop adds to the field
        // starting from 0.
        if (levelsSum != 0) {
            return levelsSum;
        } else {
            for (WeightedLevel levelData : levelsData) {
                levelsSum += levelData.getLevel() * levelData.getWeight();
            }
            return levelsSum;
        }
    }

    public long getBssid() {
        return bssid;
    }

    @Override
    public String toString() {
        // Prints the cached fields directly, so they show 0 until they are computed.
        return "[bssid=" + bssid + "; ssid=" + ssid + "; levelsDataSize=" + levelsData.size() + "; levelMedian="
            + levelMedian + "; levelAverage=" + levelAverage + "; levelStandardDeviation=" + levelStandardDeviation
            + "; connectedRatio=" + getConnectedRatio() + "; baseWeight=" + baseWeight + "; decayedWeight="
            + decayedWeight + "]";
    }

    @Override
    public void initObjectFromMap(Map<String, Object> objMap) {
        // Levels are not stored in the map, so they start empty and getConnectedRatio returns 0
        // after loading.
        levelsData = new ArrayList<>();
        this.ssid = (String) objMap.get(SSID);
        this.bssid = MapConversionUtils.getLong(objMap, BSSID);
        this.connectedCount = MapConversionUtils.getInteger(objMap, CONNECTED_COUNT);
        // A missing base or decayed weight defaults to 0.
        this.baseWeight = MapConversionUtils.getDouble(objMap, BASE_WEIGHT, 0D);
        this.decayedWeight = MapConversionUtils.getDouble(objMap, DECAYED_WEIGHT, 0D);
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<>();
        map.put(SSID, ssid);
        map.put(BSSID, bssid);
        // A null total is left out of the map.
        if (connectedCount != null)
            map.put(CONNECTED_COUNT, connectedCount);
        if (baseWeight != null)
            map.put(BASE_WEIGHT, baseWeight);
        if (decayedWeight != null)
            map.put(DECAYED_WEIGHT, decayedWeight);
        return map;
    }

    public int getLevelsDataSize() {
        return levelsData.size();
    }

    public Double getDecayedWeight() {
        return decayedWeight;
    }

    public Double getBaseWeight() {
        return baseWeight;
    }

    public void sortLevelsAndPrepareData() {
        // Sorting must come before getLevelMedian, which walks the list in level order. Each later
        // call fills its cache, so the getters afterwards return the stored values.
        Collections.sort(levelsData);
        calcLevelsSum();
        getLevelAverage();
        getLevelMedian();
        getLevelStandardDeviation();
    }
}
