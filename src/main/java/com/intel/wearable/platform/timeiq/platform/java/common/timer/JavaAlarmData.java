/*
 * Holds one scheduled alarm together with the Timer that will fire it, one Timer per alarm.
 */
package com.intel.wearable.platform.timeiq.platform.java.common.timer;

import com.intel.wearable.platform.timeiq.common.timer.TSOAlarmData;

import java.util.Timer;

public class JavaAlarmData {
    public TSOAlarmData m_alarmData;
    public Timer m_timer;

}
