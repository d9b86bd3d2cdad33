/*
 * Alarm manager for replay that keeps alarms in memory, keyed by intent id, instead of scheduling
 * them. Each alarm's due time is the current time when it is set plus the requested delay.
 * executeAlarmsUptoTimestamp fires alarms in time order. Before each callback it sets a mocked
 * clock to that alarm's time. ClassFactory must therefore resolve ITSOTimeUtil to a
 * TSOTimeUtilMock whenever alarms are executed.
 */
package com.intel.wearable.platform.timeiq.sensors.replay;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmListener;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmManager;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.common.utils.time.TSOTimeUtilMock;

import java.util.HashMap;
import java.util.Map;

public class FakeTimer implements ITSOAlarmManager {
	private class FakeTimerAlarmData {
		public String m_intentId;
		public String m_action;
		public String m_data;
		public ITSOAlarmListener m_listener;
		public long m_alarmTime;
	}
	
	
	/**
	 * Setting an alarm with an intent id already present replaces the earlier alarm.
	 */
	private Map<String, FakeTimerAlarmData> m_alarms;
	
	public FakeTimer() {
		m_alarms = new HashMap<String, FakeTimerAlarmData>();
	}
	
	@Override
	public void setApproximateAlarm(ITSOAlarmListener i_listener,
			String i_action, String i_intentId, String i_data,
			long i_toSetAlarmMillis) {
		FakeTimerAlarmData alarmData = new FakeTimerAlarmData();
		alarmData.m_action = i_action;
		alarmData.m_data = i_data;
		alarmData.m_intentId = i_intentId;
		alarmData.m_listener = i_listener;
		ITSOTimeUtil timeUtil = ClassFactory.getInstance().resolve(ITSOTimeUtil.class);
		// Example: if the clock reads 10,000 and the delay is 5,000, the alarm is due at 15,000.
		alarmData.m_alarmTime = timeUtil.getCurrentTimeMillis() + i_toSetAlarmMillis;
		
		m_alarms.put(i_intentId, alarmData);
	}

	@Override
	public void setExactAlarm(ITSOAlarmListener i_listener, String i_action,
			String i_intentId, String i_data, long i_toSetAlarmMillis) {
		// Exact and approximate alarms behave the same here.
		setApproximateAlarm(i_listener, i_action, i_intentId, i_data, i_toSetAlarmMillis);
	}

	@Override
	public void cancelAlarm(ITSOAlarmListener i_listener, String i_intentId) {
		// Cancels by intent id only; the listener argument does not affect which alarm is removed.
		m_alarms.remove(i_intentId);
	}

	@Override
	public void cancelAllAlarms() {
		m_alarms.clear();

	}

	// returns true if alarm was executed, false if not
	private boolean execNextAlarm(long i_upToTimestamp) {
		long minAlarmTime = Long.MAX_VALUE;
		FakeTimerAlarmData firstAlarm = null;
		
		// get first time alarm (will run only one!)
		for (FakeTimerAlarmData alarmData : m_alarms.values()) {
			// Strict comparison: on equal times the first one met in HashMap iteration order wins,
			// and that order is unspecified. An alarm due at Long.MAX_VALUE is never selected.
			if (alarmData.m_alarmTime < minAlarmTime){
				firstAlarm = alarmData;
				minAlarmTime = firstAlarm.m_alarmTime;
			}
		}
		
		boolean alarmExecuted = false;
		// Strictly earlier than the bound, so an alarm due exactly at i_upToTimestamp does not
		// fire.
		if (firstAlarm != null && firstAlarm.m_alarmTime < i_upToTimestamp){
			// Removed before its callback runs. The listener can therefore set a new alarm with
			// the same id, and if that alarm is due before the bound it fires in the same loop.
			m_alarms.remove(firstAlarm.m_intentId);
			
			// set time...
			TSOTimeUtilMock timeUtil = (TSOTimeUtilMock)ClassFactory.getInstance().resolve(ITSOTimeUtil.class);
			// The clock moves before the callback so the listener sees the alarm time as the
			// current time.
			timeUtil.setCurrentTimeMillis(firstAlarm.m_alarmTime);
			
			firstAlarm.m_listener.onAlarm(firstAlarm.m_action, firstAlarm.m_intentId, firstAlarm.m_data);
			
			alarmExecuted = true;
		}
		
		return alarmExecuted;
	}
	
	public void executeAlarmsUptoTimestamp(long i_upToTimestamp) {
		boolean alarmExecuted = true;
		// Repeats until no alarm is due. Example: with alarms at 100, 300 and 500 and a bound of
		// 400, the alarms at 100 and 300 fire, the loop stops, and the clock is left at 300.
		while (alarmExecuted ) {
			alarmExecuted = execNextAlarm(i_upToTimestamp);
		}
	}

}
