/*
 * Holds the statistics recorded for one Wi-Fi access point at a place, identified by ssid and
 * bssid, and converts them to and from a string-keyed map through IMappable. initObjectFromMap and
 * objectToMap use the same key constants, so a map written by one can be read by the other. Fields
 * that are null are left out on write. Equality and hashing use only five fields: bssid, ssid,
 * medianLevel, std and seen.
 */
package com.intel.wearable.platform.timeiq.dbobjects.places.wifi;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;

import java.util.HashMap;
import java.util.Map;

public class PlaceAp implements IMappable{

    /**
     * Map keys shared by initObjectFromMap and objectToMap. Renaming one changes the stored
     * format, and maps saved under the old key no longer load that field.
     */
    private static final String POPULARITY_FIELD = "popularity";
    private static final String SSID_FIELD = "ssid";
    private static final String BSSID_FIELD = "bssid";
    private static final String SEEN_FIELD = "seen";
    private static final String MEDIAN_LEVEL = "medianLevel";
    private static final String AVERAGE_LEVEL = "averageLevel";
    private static final String CONNECTED_RATIO = "connectedRatio";
    private static final String STD = "std";
    private static final String DECAYED_WEIGHT = "decayedWeight";
    private static final String BASE_WEIGHT = "baseWeight";
    /**
     * Every numeric field is boxed so that null can mean "not recorded". The setters take
     * primitives, so they can never put a null back.
     */
    private String ssid;
    private String bssid;
    private Integer medianLevel; // medianLevel
    private Double averageLevel; // average level
    private Double std; // standard deviation
    private Double seen;
    private Double popularity;
    private Double connectedRatio;
    private Double baseWeight;
    private Double decayedWeight;

    public PlaceAp() {
    }

    public PlaceAp(String ssid, String bssid, Integer medianLevel, Double averageLevel, Double std,
        Double seen, Double popularity, Double connectedRatio, Double baseWeight, Double decayedWeight) {
        this.ssid = ssid;
        this.bssid = bssid;
        this.medianLevel = medianLevel;
        this.averageLevel = averageLevel;
        this.std = std;
        this.seen = seen;
        this.popularity = popularity;
        this.connectedRatio = connectedRatio;
        this.baseWeight = baseWeight;
        this.decayedWeight = decayedWeight;
    }

    public Double getConnectedRatio() {
        return connectedRatio;
    }

    public void setConnectedRatio(double connectedRatio) {
        this.connectedRatio = connectedRatio;
    }

    /**
     * True only for a non-null, non-empty ssid. A string of spaces still counts as legal.
     */
    public boolean isLegalSsid() {
        return ssid != null && !ssid.isEmpty();
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public Integer getMedianLevel() {
        return medianLevel;
    }

    public void setMedianLevel(int medianLevel) {
        this.medianLevel = medianLevel;
    }

    public Double getSeen() {
        return seen;
    }

    public void setSeen(double seen) {
        this.seen = seen;
    }

    public Double getPopularity() {
        return popularity;
    }

    public void setPopularity(double popularity) {
        this.popularity = popularity;
    }

    public Double getStd() {
        return std;
    }

    public void setStd(double std) {
        this.std = std;
    }

    public void setBaseWeight(double baseWeight) {
        this.baseWeight = baseWeight;
    }

    public Double getBaseWeight() {
        return this.baseWeight;
    }

    public void setDecayedWeight(double decayedWeight) {
        this.decayedWeight = decayedWeight;
    }

    public Double getDecayedWeight() {
        return decayedWeight;
    }

    public Double getAverageLevel() {
        return averageLevel;
    }

    public void setAverageLevel(double averageLevel) {
        this.averageLevel = averageLevel;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        // The two strings are cast directly, so a non-String value under ssid or bssid throws
        // ClassCastException. A missing key just leaves the field null.
        this.bssid = (String)map.get(BSSID_FIELD);
        this.medianLevel = MapConversionUtils.getInteger(map,MEDIAN_LEVEL);
        this.averageLevel = MapConversionUtils.getDouble(map,AVERAGE_LEVEL);
        this.std = MapConversionUtils.getDouble(map,STD);
        this.seen = MapConversionUtils.getDouble(map,SEEN_FIELD);
        this.popularity = MapConversionUtils.getDouble(map,POPULARITY_FIELD);
        this.ssid = (String)map.get(SSID_FIELD);
        // The last three fields are read with 0.0 passed as the default value, unlike the numeric
        // fields read above without one.
        this.connectedRatio = MapConversionUtils.getDouble(map,CONNECTED_RATIO,0.0);
        this.baseWeight = MapConversionUtils.getDouble(map,BASE_WEIGHT,0.0);
        this.decayedWeight = MapConversionUtils.getDouble(map,DECAYED_WEIGHT,0.0);
    }

    @Override
    public Map<String, Object> objectToMap() {
        // Only non-null fields become entries, so an absent key on load means that field was null
        // when the map was written.
        Map<String, Object> map = new HashMap<>();
        if (bssid != null){
            map.put(BSSID_FIELD,bssid);
        }
        if (medianLevel != null){
            map.put(MEDIAN_LEVEL,medianLevel);
        }
        if (averageLevel != null){
            map.put(AVERAGE_LEVEL,averageLevel);
        }
        if (std != null){
            map.put(STD,std);
        }
        if (seen != null){
            map.put(SEEN_FIELD,seen);
        }
        if (popularity != null){
            map.put(POPULARITY_FIELD,popularity);
        }
        if (ssid != null){
            map.put(SSID_FIELD,ssid);
        }
        if (connectedRatio != null){
            map.put(CONNECTED_RATIO,connectedRatio);
        }
        if (baseWeight != null){
            map.put(BASE_WEIGHT,baseWeight);
        }
        if (decayedWeight != null){
            map.put(DECAYED_WEIGHT,decayedWeight);
        }
        return map;
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PlaceAp placeAp = (PlaceAp) o;

        // medianLevel (an Integer) and the Double fields are compared through sameNumber.
        // popularity, averageLevel, connectedRatio and both weights never affect equality.
        if (!sameNumber(placeAp.getMedianLevel(), getMedianLevel())) return false;
        if (!sameNumber(placeAp.getStd(), getStd())) return false;
        if (!sameNumber(placeAp.getSeen(), getSeen())) return false;
        if (getBssid() != null ? !getBssid().equals(placeAp.getBssid()) : placeAp.getBssid() != null) return false;
        return getSsid() != null ? getSsid().equals(placeAp.getSsid()) : placeAp.getSsid() == null;

    }

    /**
     * Null equals only null. Otherwise both values are widened to double and compared with
     * Double.compare, so NaN equals NaN and 0.0 differs from -0.0, which matches the
     * doubleToLongBits hashing below. Example: Integer 5 and Double 5.0 compare equal.
     */
    private static boolean sameNumber(Number a, Number b) {
        if (a == null || b == null) return a == b;
        return Double.compare(a.doubleValue(), b.doubleValue()) == 0;
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        // Hashes the same five fields that equals compares. medianLevel is widened to double
        // before doubleToLongBits, and each 64-bit value is folded to an int by XORing its high
        // and low halves.
        result = getBssid() != null ? getBssid().hashCode() : 0;
        temp = getMedianLevel() != null ? Double.doubleToLongBits(getMedianLevel()) : 0;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = getStd() != null ? Double.doubleToLongBits(getStd()) : 0;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = getSeen() != null ? Double.doubleToLongBits(getSeen()) : 0;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (getSsid() != null ? getSsid().hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // A null Double prints as the text null under %.2f rather than throwing. medianLevel,
        // connectedRatio and the two weights are not shown.
        return String.format("ssid=%s bssid=%s popularity=%.2f seen=%.2f avgLevel=%.2f std=%.2f", ssid,  bssid, popularity,seen,averageLevel,std);
    }
}
