/*
 * Describes when in the day something tends to happen as a Histogram of time buckets plus a
 * ClusteringUnitType that says how to read a bucket index. Under MINUTE_BUCKET an index is a
 * fixed-width slice of the 1440-minute day; under PART_OF_DAY it is a PartOfDay ordinal. getMod
 * derives the bucket width from the histogram size, and getMinuteOfDay and getTimeOfDayStr combine
 * the histogram median with that width. isNullSafeSimilar compares two clusters by their means,
 * and the map methods carry only the histogram and the unit type.
 */
package com.intel.wearable.platform.timeiq.routines.protocol;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class TimeCluster implements IMappable {

    private static final String CLUSTERING_UNIT_TYPE_STR = "clusteringUnitType";
    private static final String HISTOGRAM_STR = "histogram";

    /**
     * Cached bucket width in minutes. It is filled on the first getMod call and never reset, so a
     * histogram set afterwards keeps the old width. Being transient keeps it out of Java
     * serialization.
     */
    private transient Integer mod = null;
    private ClusteringUnitType clusteringUnitType;
    private Histogram histogram;
    /**
     * Optional score; it is part of equals and hashCode but not of the map form.
     */
    private Double confidence;
    private static final int MINUTES_IN_DAY = (int) TimeUnit.DAYS.toMinutes(1);

    public TimeCluster() {
        // default constructor for serialization and deserialization
    }

    public TimeCluster(Histogram histogram, ClusteringUnitType clusteringUnitType, Double confidence) {
        this.clusteringUnitType = clusteringUnitType;
        this.histogram = histogram;
        this.confidence = confidence;
    }

    public TimeCluster(Histogram histogram, ClusteringUnitType clusteringUnitType) {
        this(histogram, clusteringUnitType, null);
    }



    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TimeCluster that = (TimeCluster) o;

        if (histogram != null ? !histogram.equals(that.histogram) : that.histogram != null) return false;
        if (clusteringUnitType != that.clusteringUnitType) return false;
        return confidence != null ? confidence.equals(that.confidence) : that.confidence == null;
    }

    @Override
    public int hashCode() {
        int result = histogram != null ? histogram.hashCode() : 0;
        result = 31 * result + (clusteringUnitType != null ? clusteringUnitType.hashCode() : 0);
        result = 31 * result + (confidence != null ? confidence.hashCode() : 0);
        return result;
    }

    /**
     * get confidence
     * @return confidence
     */
    public Double getConfidence(){
        return confidence;
    }

    /**
     * @param confidence
     */
    public void setConfidence(double confidence){
        this.confidence = confidence;
    }


    /**
     * null safe similarity between clusters (i.e. situation when one of the cluster mean is null)
     * @param c1
     * @param c2
     * @param k allowed deviation between the means, in multiples of the smaller mod of the two clusters
     * @return true if similar, false otherwise
     */
    public static boolean isNullSafeSimilar(TimeCluster c1, TimeCluster c2, int k) {
        boolean isSimilar = false;
        if(c1 != null && c2 != null){
            Double mean1 = c1.getMean();
            Double mean2 = c2.getMean();
            if(mean1 != null && mean2 != null){
                double diff = Math.abs(mean1 - mean2);
                // Worked case: means 17.0 and 19.5 give diff 2.5, and with mods 30 and 60 and k 1
                // the threshold is 30, so the clusters count as similar. A null cluster or a null
                // mean on either side yields false.
                double th =  Math.min(c1.getMod(), c2.getMod()) * k;
                if(diff <= th){
                    isSimilar = true;
                }
            }
        }
        return isSimilar;
    }

    public int getMod() {
        if (mod == null) {
            // Integer division of 1440 by the bucket count: 48 buckets give 30 and 96 give 15. A
            // count that does not divide 1440 drops the remainder, a null histogram throws
            // NullPointerException, and a count of zero throws ArithmeticException.
            mod = MINUTES_IN_DAY / histogram.size();
        }
        return mod;
    }

    public void setClusteringUnitType(ClusteringUnitType clusteringUnitType) {
        this.clusteringUnitType = clusteringUnitType;
    }

    public ClusteringUnitType getClusteringUnitType() {
        return this.clusteringUnitType;
    }

    public void setHistogram(Histogram histogram) {
        this.histogram = histogram;
    }

    public Histogram getHistogram() {
        return this.histogram;
    }

    public Double getMean() {
        return histogram == null ? null : histogram.getMeanBucket();
    }

    public Integer getMode() {
        return histogram == null ? null : histogram.getModeBucket();
    }

    public Integer getMedian() {
        return histogram == null ? null : histogram.getMedianBucket();
    }

    /**
     * Gets the minute of day at the start of the median bucket.
     *
     * @return minutes of day
     */
    public Integer getMinuteOfDay() {
        return getMinuteOfDay(true);
    }

    public Integer getMinuteOfDay(boolean atStart){
        Integer minuteOfDay = null;
        Integer timeBucket = getMedian();
        if (timeBucket != null) {
            // A non-null median with a null unit type makes this switch throw
            // NullPointerException. Any unit type other than the two cases leaves the result null.
            switch (clusteringUnitType) {
                case MINUTE_BUCKET:
                    int mod = getMod();
                    // start or end of the median bucket
                    minuteOfDay = atStart ?
                            timeBucket * mod : timeBucket * mod + mod;
                    break;
                case PART_OF_DAY:
                    // atStart has no effect here; the minute comes from the PartOfDay for the
                    // median ordinal.
                    minuteOfDay = PartOfDay.fromOrdinal(timeBucket).getFromMinute();
                    break;
                default:
                    break;
            }
        }
        return minuteOfDay;
    }

    public String getTimeOfDayStr(boolean startBucket){
        String timeOfDay = null;
        if(this.clusteringUnitType == ClusteringUnitType.PART_OF_DAY){
            Integer partOfDayOrdinal = getMedian();
            if (partOfDayOrdinal != null) {
                timeOfDay = PartOfDay.fromOrdinal(partOfDayOrdinal).getName();
            }
        } else {
            // Every type other than PART_OF_DAY takes this branch, but only MINUTE_BUCKET yields a
            // minute. For example, 510 becomes hour 8 and minute 30, printed "08:30".
            Integer minuteOfDay = getMinuteOfDay(startBucket);
            if(minuteOfDay != null){
                int hour = minuteOfDay / 60;
                int minutes = minuteOfDay % 60;
                timeOfDay = get2DigitString(hour).append(":").append(get2DigitString(minutes)).toString();
            }
        }
        return timeOfDay;
    }

    private StringBuilder get2DigitString(int number) {
        StringBuilder hs = new StringBuilder();

        // Pads single digits with a leading zero: 0 gives "00", 7 gives "07", and 12 stays "12".
        if (number == 0) {
            hs.append("00");
        } else if (number < 10) {
            hs.append("0").append(number);
        } else {
            hs.append(number);
        }
        return hs;
    }


    public static TimeCluster fromMap(Map<String, Object> map) {
        TimeCluster timeCluster = null;
        if(map != null) {
            timeCluster = new TimeCluster();
            timeCluster.initObjectFromMap(map);
        }
        return timeCluster;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        if (map != null) {
            ClusteringUnitType clusteringUnitType = MapConversionUtils.getEnum(map, CLUSTERING_UNIT_TYPE_STR,  ClusteringUnitType.class);

            // The unit type and the histogram are replaced only when present in the map, so
            // missing keys keep the current values. The cached mod is not cleared.
            if(clusteringUnitType != null){
                this.clusteringUnitType = clusteringUnitType;
            }

            Map<String, Object> hMap = (Map<String, Object>)map.get(HISTOGRAM_STR);

            if(hMap != null){
                this.histogram = Histogram.fromMap(hMap);
            }
        }
    }

    @Override
    public Map<String, Object> objectToMap() {

        Map<String, Object> outputMap = new HashMap<>();

        if(this.histogram!=null) {
            outputMap.put(HISTOGRAM_STR, this.histogram.objectToMap());
        }

        if(this.clusteringUnitType!=null) {
            outputMap.put(CLUSTERING_UNIT_TYPE_STR, this.clusteringUnitType.toString());
        }

        return outputMap;
    }
}
