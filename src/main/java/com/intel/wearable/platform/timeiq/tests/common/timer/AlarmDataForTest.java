/*
 * Holds one alarm's configuration and its observed firing time. MultiAlarmFacade fills in the id,
 * action and delays, and MultiAlarmTestHelper sets the data, the timer and the actual firing time,
 * all through package-level field access.
 */
package com.intel.wearable.platform.timeiq.tests.common.timer;

import java.util.Timer;

public class AlarmDataForTest {

	String m_alarmId;
	String m_action;
	String m_data;

	long m_delayToSet;
	long m_delayToAlarm;
	long m_actualAlarmTime = 0; //0 == alarm listener was not triggered !

    Timer m_setAlarmTimer;

	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder();

		sb.append("id=").append(m_alarmId);
		sb.append(" action=").append(m_action);
		sb.append(" data=").append(m_data);
		sb.append(" delayToSet=").append(m_delayToSet);
		sb.append(" delayTOAlarm=").append(m_delayToAlarm);
		sb.append(" actualAlarmTime=").append(m_actualAlarmTime);
		
		return sb.toString();
	}
}
