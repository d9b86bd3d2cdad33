/*
 * Pairs an alarm's data with the listener that should receive it.
 */
package com.intel.wearable.platform.timeiq.common.timer;

public class AlarmDataWithListener {

	// ******* members *********//
	public TSOAlarmData m_alarmData;
	public ITSOAlarmListener m_listener;

}
