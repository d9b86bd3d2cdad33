/*
 * Extends the alarm record with a creation sequence number, taken from a class-wide counter that
 * starts at 1 and grows by one per instance, and logs each new instance. The number is part of
 * equality, hashing and the text form, and it gives the creation order used when sorting.
 */
package com.intel.wearable.platform.timeiq.platform.java.common.timer;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.timer.TSOAlarmData;

public class TSOAlarmDataDebug extends TSOAlarmData {

    private static final String TAG = TSOAlarmData.class.getSimpleName();
    private static long sCreationCounter = 1;

    public final long m_creationCounter;

    public TSOAlarmDataDebug(String action, String alarmId, String listenerKey, int interval, String data,
                             long alarmTime, boolean isApproximate) {
        super(action, alarmId, listenerKey, interval, data,alarmTime, isApproximate);
        m_creationCounter = sCreationCounter;
        sCreationCounter++;
        ClassFactory.getInstance().resolve(ITSOLogger.class).d(TAG, toString());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        TSOAlarmDataDebug that = (TSOAlarmDataDebug) o;

        // Two instances with identical alarm fields are still unequal unless their counters match,
        // so alarms created separately do not compare equal.
        if (m_creationCounter != that.m_creationCounter) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Folds the 64-bit counter into 32 bits by XORing its high and low halves; for a counter
        // of 5 the high half is 0, so 5 is added.
        result = 31 * result + (int) (m_creationCounter ^ (m_creationCounter >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return " m_creationCounter: " + m_creationCounter + super.toString();
    }

}
