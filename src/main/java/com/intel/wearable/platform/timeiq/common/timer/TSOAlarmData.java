/*
 * Plain mutable record for one scheduled alarm, with public fields that callers read and write
 * directly. AlarmDataTimeComparator sorts these records by m_alarmTime. The same fields appear in
 * the values that IAlarmProviderListener.onAlarm receives.
 */
package com.intel.wearable.platform.timeiq.common.timer;

import com.intel.wearable.platform.timeiq.common.utils.time.TimeFormatUtil;

public class TSOAlarmData {

	// ******* members *********//
	public String m_alarmId;
    public String m_action;
    public String m_listenerKey;
    public int m_alarmIdInt;
    public String m_data;
    public long m_alarmTime;
    public boolean m_isApproximate;

    /**
     * Starts as false and is not set by the constructor, so callers must change it themselves.
     */
    public boolean m_active = false;

	public TSOAlarmData(String pAction, String pAlarmId, String pListenerKey, int pAlarmIdInt, String pData, long pAlarmTime, boolean pIsApproximate) {
        m_action = pAction;
        m_alarmId = pAlarmId;
        m_listenerKey = pListenerKey;
        m_alarmIdInt = pAlarmIdInt;
        m_data = pData;
        m_alarmTime = pAlarmTime;
        m_isApproximate = pIsApproximate;
	}

    /**
     * Compares every field, including m_active. An alarm that differs only in active state is
     * therefore not equal to its copy.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TSOAlarmData that = (TSOAlarmData) o;

        if (m_alarmIdInt != that.m_alarmIdInt) return false;
        if (m_alarmTime != that.m_alarmTime) return false;
        if (m_isApproximate != that.m_isApproximate) return false;
        if (m_active != that.m_active) return false;
        if (m_action != null ? !m_action.equals(that.m_action) : that.m_action != null)
            return false;
        if (m_alarmId != null ? !m_alarmId.equals(that.m_alarmId) : that.m_alarmId != null)
            return false;
        if (m_listenerKey != null ? !m_listenerKey.equals(that.m_listenerKey) : that.m_listenerKey != null)
            return false;
        return m_data != null ? m_data.equals(that.m_data) : that.m_data == null;

    }

    /**
     * Mixes every field that equals uses, including m_active. Changing m_active while the object
     * sits in a hash-based collection changes its hash, so lookups in that collection no longer
     * find it.
     */
    @Override
    public int hashCode() {
        int result = m_action != null ? m_action.hashCode() : 0;
        result = 31 * result + (m_alarmId != null ? m_alarmId.hashCode() : 0);
        result = 31 * result + (m_listenerKey != null ? m_listenerKey.hashCode() : 0);
        result = 31 * result + m_alarmIdInt;
        result = 31 * result + (m_data != null ? m_data.hashCode() : 0);
        result = 31 * result + (int) (m_alarmTime ^ (m_alarmTime >>> 32));
        result = 31 * result + (m_isApproximate ? 1 : 0);
        result = 31 * result + (m_active ? 1 : 0);
        return result;
    }

    @Override
    public String toString(){
        // Shows the time both as raw milliseconds and as formatted by TimeFormatUtil.timeToStr,
        // and ends with a newline.
        String retVal = " isApproximate: " + this.m_isApproximate
                + "  action: " + this.m_action + " m_alarmTime=" + this.m_alarmTime
                + " time: " + TimeFormatUtil.timeToStr(m_alarmTime)
                + " m_active: " + this.m_active + " alarmId: " + this.m_alarmId
                + " listenerKey: " + this.m_listenerKey
                + " data: " + this.m_data
                + "\n";
        return retVal;
    }

}
