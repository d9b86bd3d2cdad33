/*
 * Value object for one sensor's request: a sample interval in milliseconds and whether change
 * updates are wanted, with equality and hashing over both fields.
 */
package com.intel.wearable.platform.timeiq.sensors.resourcemanager;

public class SensorModeRequest {
    private long m_sampleIntervalInMillis;
    private boolean m_shouldListenToChangeUpdates;

    /**
     * Giving an interval always turns change updates on.
     */
    public SensorModeRequest(long sampleIntervalInMillis) {
        this.m_sampleIntervalInMillis = sampleIntervalInMillis;
        this.m_shouldListenToChangeUpdates = true;
    }

    /**
     * Default request: interval -1 and change updates off, which
     * ReceiverSensorsRequest.shouldListenToAnyUpdate counts as not listening.
     */
    public SensorModeRequest() {
        m_sampleIntervalInMillis = -1;
        m_shouldListenToChangeUpdates = false;
    }

    public long getSampleIntervalInMillis() {
        return m_sampleIntervalInMillis;
    }

    public boolean shouldListenToChangeUpdates() {
        return m_shouldListenToChangeUpdates;
    }

    @Override
    public String toString() {
        return "SensorModeRequest{" +
                ", SampleIntervalInMillis=" + m_sampleIntervalInMillis +
                ", shouldListenToChangeUpdates=" + m_shouldListenToChangeUpdates +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SensorModeRequest that = (SensorModeRequest) o;

        // Two requests are equal only when both the interval and the flag match.
        if (m_sampleIntervalInMillis != that.m_sampleIntervalInMillis) return false;
        return m_shouldListenToChangeUpdates == that.m_shouldListenToChangeUpdates;

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit interval into an int by XOR of its two halves, then mixes in the flag,
        // so equal requests hash alike.
        int result = (int) (m_sampleIntervalInMillis ^ (m_sampleIntervalInMillis >>> 32));
        result = 31 * result + (m_shouldListenToChangeUpdates ? 1 : 0);
        return result;
    }
}
