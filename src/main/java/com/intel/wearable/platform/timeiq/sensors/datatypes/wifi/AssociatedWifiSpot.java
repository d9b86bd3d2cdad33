/*
 * Holds one access point reading (BSSID, frequency, signal level and timestamp) and converts it to
 * and from a string-keyed map through IMappable. Fields are filled either by the four-argument
 * constructor or by initObjectFromMap after the no-argument constructor. The class has no setters,
 * so nothing here changes a populated instance afterwards. Equality and hashing cover all four
 * fields.
 */
package com.intel.wearable.platform.timeiq.sensors.datatypes.wifi;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.HashMap;
import java.util.Map;

public class AssociatedWifiSpot implements IMappable {
	
	public static final String BSSID_FIELD = "bssid";
	public static final String FREQUENCY_FIELD = "frequency";
	public static final String LEVEL_FIELD = "level";
	public static final String TIMESTAMP_FIELD = "timestamp";

	private String bssid;
    private int frequency;
    private int level;
    private long timestamp;

    public AssociatedWifiSpot() {
        super();
    }

    public AssociatedWifiSpot(String bssid, int frequency, int level, long timestamp) {
        this.bssid = bssid;
        this.frequency = frequency;
        this.level = level;
        this.timestamp = timestamp;
    }

    public String getBssid() {
        return this.bssid;
    }

    public int getFrequency() {
        return this.frequency;
    }

    public int getLevel() {
        return this.level;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    /**
     * Frequency, level and timestamp must be Double values. A missing numeric key throws
     * NullPointerException on unboxing, and any other boxed type throws ClassCastException.
     * Fractions are truncated, so 2437.0 becomes 2437 and -61.9 becomes -61.
     */
    @Override
    public void initObjectFromMap(Map<String, Object> mapRepresentaion) {
        this.bssid = (String) mapRepresentaion.get(BSSID_FIELD);
        this.frequency = ((Double) mapRepresentaion.get(FREQUENCY_FIELD)).intValue();
        this.level = ((Double) mapRepresentaion.get(LEVEL_FIELD)).intValue();

        Double tmpD = (Double) mapRepresentaion.get(TIMESTAMP_FIELD);
        this.timestamp = tmpD.longValue();
    }

    /**
     * A null bssid is left out of the map. The three numeric fields are always written, boxed as
     * Integer, Integer and Long.
     */
    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> retVal = new HashMap<String, Object>();
        if (this.bssid != null){
            retVal.put(BSSID_FIELD, this.bssid);
        }
        retVal.put(FREQUENCY_FIELD, this.frequency);
        retVal.put(LEVEL_FIELD, this.level);
        retVal.put(TIMESTAMP_FIELD, this.timestamp);
        return retVal;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AssociatedWifiSpot that = (AssociatedWifiSpot) o;

        if (frequency != that.frequency) return false;
        if (level != that.level) return false;
        if (timestamp != that.timestamp) return false;
        if (bssid != null ? !bssid.equals(that.bssid) : that.bssid != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = bssid != null ? bssid.hashCode() : 0;
        result = 31 * result + frequency;
        result = 31 * result + level;
        // The long timestamp is folded into an int by XOR-ing its high and low 32-bit halves.
        result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
        return result;
    }

}
