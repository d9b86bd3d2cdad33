/*
 * Callback invoked with an alarm's action, id and data when it fires.
 */
package com.intel.wearable.platform.timeiq.common.timer;

public interface ITSOAlarmListener {

	void onAlarm(final String action, final String id, final String data);

}
