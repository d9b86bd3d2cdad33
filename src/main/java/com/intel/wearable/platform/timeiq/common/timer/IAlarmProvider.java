/*
 * Abstracts the place that schedules and cancels alarms described by TSOAlarmData, and reports
 * when they fire to one registered listener.
 */
package com.intel.wearable.platform.timeiq.common.timer;

public interface IAlarmProvider {
    void setAlarm(TSOAlarmData pAlarmData);

    void cancelAlarm(TSOAlarmData pAlarmData);

    void cancelAllAlarms();

    void register(IAlarmProviderListener pAlarmProviderListener);
}
