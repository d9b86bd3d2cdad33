/*
 * Receives a fired alarm as the separate values that a TSOAlarmData carries.
 */
package com.intel.wearable.platform.timeiq.common.timer;

public interface IAlarmProviderListener {
    void onAlarm(final boolean pIsApproximate, final String action, final String pAlarmId, final String pListenerKey, final String data);
}
