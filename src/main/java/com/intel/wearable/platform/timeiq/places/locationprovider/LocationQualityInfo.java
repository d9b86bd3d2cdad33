/*
 * Value object holding a maximum accuracy in meters and a maximum age in milliseconds that
 * together describe the quality a location request asks for. Both values are set once in the
 * constructor. equals and hashCode use both fields, so equal instances behave the same as keys in
 * hash-based collections.
 */
package com.intel.wearable.platform.timeiq.places.locationprovider;

import java.util.concurrent.TimeUnit;

public class LocationQualityInfo {

    public static final long DEFAULT_ACCURACY = 250;
    /**
     * 5 minutes converted with TimeUnit gives 300000 ms; with the 250 m accuracy above, these are
     * the default limits.
     */
    public static final long DEFAULT_AGE = TimeUnit.MINUTES.toMillis(5);

    private long m_maxAccuracyInMeters;
    private long m_maxAgeInMillis;

    public LocationQualityInfo(long maxAccuracyInMeters, long maxAgeInMillis) {
        m_maxAccuracyInMeters = maxAccuracyInMeters;
        m_maxAgeInMillis = maxAgeInMillis;
    }

    public long getMaxAccuracyInMeters() {
        return m_maxAccuracyInMeters;
    }

    public long getMaxAgeInMillis() {
        return m_maxAgeInMillis;
    }

    @Override
    public boolean equals(Object otherLQInfo) {
        if (this == otherLQInfo) {
            return true;
        }
        // Comparing getClass, not using instanceof, means an instance of a subclass never equals a
        // plain LocationQualityInfo.
        if (otherLQInfo == null || getClass() != otherLQInfo.getClass()) {
            return false;
        }
        return  (m_maxAccuracyInMeters == ((LocationQualityInfo) otherLQInfo).m_maxAccuracyInMeters)&&
                (m_maxAgeInMillis == ((LocationQualityInfo) otherLQInfo).m_maxAgeInMillis);
    }

    @Override
    public int hashCode() {
        // Folds each 64-bit value to an int by XOR-ing its high and low halves, then combines the
        // two with factor 31; for example 250 and 300000 give 31*250 + 300000 = 307750.
        int result = (int) (m_maxAccuracyInMeters ^ (m_maxAccuracyInMeters >>> 32));
        result = 31 * result + (int) (m_maxAgeInMillis ^ (m_maxAgeInMillis >>> 32));
        return result;
    }
}
