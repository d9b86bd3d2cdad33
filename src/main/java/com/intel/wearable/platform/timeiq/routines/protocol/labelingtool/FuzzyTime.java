/*
 * Holds a labeled time of day as a minute of day, a mod value and a ClusteringUnitType, with value
 * equality over all three and a map form for transport. Setters return this for chaining. The int
 * setters cannot store null, so null fields come only from the constructors or from
 * initObjectFromMap.
 */
package com.intel.wearable.platform.timeiq.routines.protocol.labelingtool;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;
import com.intel.wearable.platform.timeiq.routines.protocol.ClusteringUnitType;

import java.util.HashMap;
import java.util.Map;

public class FuzzyTime implements IMappable {

    private static final String MINUTE_OF_DAY = "minuteOfDay";
    private static final String MOD = "mod";
    private static final String CLUSTERING_UNIT_TYPE = "clusteringUnitType";

    /**
     * All three fields are nullable boxed values, and objectToMap skips any that are null.
     */
    private Integer minuteOfDay;
    private Integer mod;
    private ClusteringUnitType clusteringUnitType;

    public FuzzyTime() {}

    /**
     * Arguments are stored as given with no range check, so minuteOfDay is not forced into 0 to
     * 1439.
     */
    public FuzzyTime(Integer minuteOfDay, Integer mod, ClusteringUnitType clusteringUnitType) {
        this.minuteOfDay = minuteOfDay;
        this.mod = mod;
        this.clusteringUnitType = clusteringUnitType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FuzzyTime fuzzyTime = (FuzzyTime) o;

        if (minuteOfDay != null ? !minuteOfDay.equals(fuzzyTime.minuteOfDay) : fuzzyTime.minuteOfDay != null)
            return false;
        if (mod != null ? !mod.equals(fuzzyTime.mod) : fuzzyTime.mod != null) return false;
        // The enum is compared by identity, which for enum constants matches equals.
        return clusteringUnitType == fuzzyTime.clusteringUnitType;

    }

    @Override
    public int hashCode() {
        int result = minuteOfDay != null ? minuteOfDay.hashCode() : 0;
        result = 31 * result + (mod != null ? mod.hashCode() : 0);
        result = 31 * result + (clusteringUnitType != null ? clusteringUnitType.hashCode() : 0);
        return result;
    }


    @Override
    public String toString() {
        return "FuzzyTime{" +
                "minuteOfDay=" + minuteOfDay +
                ", mod=" + mod +
                ", clusteringUnitType=" + clusteringUnitType +
                '}';
    }


    public Integer getMinuteOfDay() {
        return minuteOfDay;
    }

    public Integer getMod() {
        return mod;
    }

    public ClusteringUnitType getClusteringUnitType() {
        return clusteringUnitType;
    }

    public FuzzyTime setMinuteOfDay(int minuteOfDay) {
        this.minuteOfDay = minuteOfDay;
        return this;
    }

    public FuzzyTime setMod(int mod) {
        this.mod = mod;
        return this;
    }

    public FuzzyTime setClusteringUnitType(ClusteringUnitType clusteringUnitType) {
        this.clusteringUnitType = clusteringUnitType;
        return this;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        if (map != null) {
            // All three fields are overwritten from the map whether or not their keys are present;
            // a null map leaves the object untouched.
            this.clusteringUnitType = MapConversionUtils.getEnum(map, CLUSTERING_UNIT_TYPE, ClusteringUnitType.class);
            this.minuteOfDay = MapConversionUtils.getInteger(map, MINUTE_OF_DAY);
            this.mod = MapConversionUtils.getInteger(map, MOD);
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> outputMap = new HashMap<>();
        if (this.minuteOfDay != null) {
            outputMap.put(MINUTE_OF_DAY, this.minuteOfDay);
        }
        if (this.mod != null) {
            outputMap.put(MOD, this.mod);
        }
        if (this.clusteringUnitType != null) {
            // The enum constant itself is stored, not its string name, so whoever serializes the
            // map must handle the enum type. initObjectFromMap reads this key back through
            // MapConversionUtils.getEnum.
            outputMap.put(CLUSTERING_UNIT_TYPE, this.clusteringUnitType);
        }
        return outputMap;
    }
}
