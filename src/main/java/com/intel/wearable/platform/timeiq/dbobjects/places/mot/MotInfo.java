/*
 * Holds one mode-of-transport reading: the detected Mot, a confidence for it, and the time it was
 * observed. The reading converts to and from a string-keyed map on top of the base class's own map
 * conversion. An unset mode is UNKNOWN, and an unset confidence or timestamp is -1. Readings order
 * by timestamp through compareTo, and equals and hashCode cover the base-class state plus all
 * three fields.
 */
package com.intel.wearable.platform.timeiq.dbobjects.places.mot;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.abstracts.ATSOSyncDbObject;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.ITimedObject;

import java.io.Serializable;
import java.util.Map;

public class MotInfo extends ATSOSyncDbObject implements IMappable, ITimedObject, Serializable {

    private static final long serialVersionUID = 5744659394217522394L;

    /**
     * objectToMap writes the fields under these keys and initObjectFromMap reads them back;
     * renaming a key would stop maps stored under the old key from being read.
     */
    private static final String CURRENT_MOT_FIELD = "m_currentMot";
    private static final String CURRENT_MOT_CONF_FIELD = "m_currentMotConfidence";
    private static final String TIMESTAMP_FIELD = "m_timestamp";

    /**
     * -1 marks confidence and timestamp as not set, and constructors that take no value for them
     * keep these defaults.
     */
    private Mot m_currentMot = Mot.UNKNOWN;
    private double m_currentMotConfidence = -1;
    private long m_timestamp = -1;

    public MotInfo() {
        super();
    }

    /**
     * Init with mot
     *
     * @param currentMot
     */
    public MotInfo(final Mot currentMot) {
        super();
        this.m_currentMot = currentMot;
    }

    /**
     * Init with mot and confidence
     *
     * @param currentMot
     */
    public MotInfo(final Mot currentMot, final double currentMotConfidence, final long timestamp) {
        super();
        this.m_currentMot = currentMot;
        this.m_currentMotConfidence = currentMotConfidence;
        this.m_timestamp = timestamp;
    }

    /**
     * Init with mot and timestamp
     * @param currentMot
     * @param timestamp
     */
    public MotInfo(final Mot currentMot, final long timestamp) {
        super();
        this.m_currentMot = currentMot;
        this.m_timestamp = timestamp;
    }

    /**
     * set the current mot
     *
     * @param mot
     */
    public void setMot(final Mot mot) {
        this.m_currentMot = mot;
    }

    /**
     * set the current mot
     *
     * @param mot
     */
    public void setMot(final Mot mot, final long timestamp) {
        this.m_currentMot = mot;
        this.m_timestamp = timestamp;
    }

    /**
     * get the current mot
     *
     * @return
     */
    public Mot getMot() {
        return m_currentMot;
    }

    /**
     * set timestamp
     *
     * @param timestamp
     */
    public void setTimestamp(final long timestamp) {
        this.m_timestamp = timestamp;

    }

    /**
     * get timestamp
     *
     * @return timestamp
     */
    @Override
    public long getTimestamp() {
        return this.m_timestamp;
    }

    /**
     * set current mot confidence
     *
     * @param currentMotConfidnce
     */
    public void setCurrentMotConfidnce(final double currentMotConfidnce) {
        this.m_currentMotConfidence = currentMotConfidnce;
    }

    /**
     * get current mot confidence
     *
     * @return currentMotConfidnce
     */
    public double getCurrentMotConfidnce() {
        return m_currentMotConfidence;
    }

    @Override
    public String toString() {
        return "Current MOT=" + m_currentMot + ", Current confidence="
                + m_currentMotConfidence + ", Timestamp=" + m_timestamp + "]";
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((m_currentMot == null) ? 0 : m_currentMot.hashCode());
        long temp;
        // The 64-bit pattern of the double, and then the long timestamp, is folded into an int by
        // XOR of its high and low halves, so objects that equals accepts hash alike.
        temp = Double.doubleToLongBits(m_currentMotConfidence);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result + (int) (m_timestamp ^ (m_timestamp >>> 32));
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        MotInfo other = (MotInfo) obj;
        if (m_currentMot != other.m_currentMot) {
            return false;
        }
        // Bit patterns are compared rather than using ==, so two NaN confidences count as equal
        // while 0.0 and -0.0 do not, which matches hashCode.
        if (Double.doubleToLongBits(m_currentMotConfidence) != Double
                .doubleToLongBits(other.m_currentMotConfidence)) {
            return false;
        }
        if (m_timestamp != other.m_timestamp) {
            return false;
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void initObjectFromMap(final Map<String, Object> map) {

        if (map != null) {
            super.initObjectFromMap(map);
            // Mot.valueOf throws if the entry is absent or is not an exact constant name such as
            // "WALKING".
            m_currentMot = Mot.valueOf((String) map.get(CURRENT_MOT_FIELD));
            Double val = (Double) map.get(CURRENT_MOT_CONF_FIELD);
            // A missing confidence falls back to the -1 "unset" value instead of failing.
            m_currentMotConfidence = (val != null) ? val : -1;
            // The timestamp has no fallback: the entry must be present and a Double, e.g. 1.5E12
            // becomes 1500000000000L, and a missing entry throws NullPointerException.
            m_timestamp = ((Double) map.get(TIMESTAMP_FIELD)).longValue();
        }

    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = super.objectToMap();
        // m_currentMot must be non-null here because toString is called on it.
        map.put(CURRENT_MOT_FIELD, m_currentMot.toString());
        map.put(CURRENT_MOT_CONF_FIELD, m_currentMotConfidence);
        map.put(TIMESTAMP_FIELD, m_timestamp);
        return map;
    }

    @Override
    public int compareTo(final ITimedObject timedObject) {
        // Long.compare orders by timestamp without the overflow a subtraction could hit; a reading
        // at 100 against one at 250 gives a negative result, and an unset reading (-1) sorts
        // before any positive timestamp.
        return Long.compare(getTimestamp(), timedObject.getTimestamp());
    }

}
