/*
 * Schedules alarms for a listener under an id, either approximate or exact, after pDeltaTime.
 * Cancelling takes the same listener and id.
 */
package com.intel.wearable.platform.timeiq.common.timer;

public interface ITSOAlarmManager {
    void setApproximateAlarm(final ITSOAlarmListener pListener, final String pAction, final String pId, final String pData, final long pDeltaTime);

    void setExactAlarm(final ITSOAlarmListener pListener, final String pAction, final String pId, final String pData, final long pDeltaTime);

    void cancelAlarm(final ITSOAlarmListener pListener, final String pId);

    void cancelAllAlarms();
}
