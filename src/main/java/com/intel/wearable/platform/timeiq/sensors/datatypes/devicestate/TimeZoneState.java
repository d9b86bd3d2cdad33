/*
 * Wraps a time zone id string; equality, hash and text all come from that id alone.
 */
package com.intel.wearable.platform.timeiq.sensors.datatypes.devicestate;

/**
 * The device's time zone, by its id (e.g. "Europe/Paris"). DeviceStateSensorData stores it as
 * its toString text, the id itself, and reads it back with the String constructor.
 */
public class TimeZoneState {

    /**
     * May be null: the no-argument constructor leaves it unset, and toString then returns null.
     */
    private String m_timeZoneId;

    public TimeZoneState() {
    }

    public TimeZoneState(String timeZoneId) {
        m_timeZoneId = timeZoneId;
    }

    public String getTimeZoneId() {
        return m_timeZoneId;
    }

    public void setTimeZoneId(String timeZoneId) {
        m_timeZoneId = timeZoneId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof, so a subclass instance with the same id counts as equal.
        if (!(o instanceof TimeZoneState)) {
            return false;
        }
        TimeZoneState that = (TimeZoneState) o;
        return m_timeZoneId != null ? m_timeZoneId.equals(that.m_timeZoneId) : that.m_timeZoneId == null;
    }

    @Override
    public int hashCode() {
        return m_timeZoneId != null ? m_timeZoneId.hashCode() : 0;
    }

    @Override
    public String toString() {
        return m_timeZoneId;
    }
}
