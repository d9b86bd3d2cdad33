/*
 * Schedules each alarm in two stages and records when it fires. The constructor tags each entry
 * with its own data string, Test1, Test2 and so on, and starts a separate java.util.Timer for it.
 * After delayToSet ms that timer calls setExactAlarm with a single shared listener and
 * delayToAlarm. When the listener is called back, it matches the callback's data against the list
 * and stamps the current time on the first match. The caller's vector is used directly, so results
 * appear in the caller's own objects.
 */
package com.intel.wearable.platform.timeiq.tests.common.timer;

import com.intel.wearable.platform.timeiq.common.factory.CommonClassPool;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmListener;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmManager;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class MultiAlarmTestHelper {

	private static final String 	TAG = "TSO " + MultiAlarmTestHelper.class.getSimpleName();

	private final ITSOLogger    m_logger;
	private final ITSOTimeUtil	m_timeUtil;


	Vector<AlarmDataForTest> m_alarmList;
	ITSOAlarmManager m_alarmManager;
	
	MultiAlarmListener m_listener;

	public MultiAlarmTestHelper(Vector<AlarmDataForTest> alarmsArrList, ITSOAlarmManager alarmManager) {
        m_logger = CommonClassPool.getTSOLogger();
        m_timeUtil = ClassFactory.getInstance().resolve(ITSOTimeUtil.class);
		m_alarmList = alarmsArrList;
		m_alarmManager = alarmManager;
		
		m_listener = new MultiAlarmListener();
		
		int i=0;
		//set all alarms into timers
		for (AlarmDataForTest alarmConf : m_alarmList)	{
			i++;
			alarmConf.m_data = "Test" + i;
			// Each entry gets its own Timer, which has its own thread, so one task's setExactAlarm
			// call cannot hold up another entry's set time.
			alarmConf.m_setAlarmTimer = new Timer(); 
			alarmConf.m_setAlarmTimer.schedule(new setAlarmTimerTask(alarmConf), alarmConf.m_delayToSet);
		}
	}
	
	class setAlarmTimerTask extends TimerTask {

        AlarmDataForTest m_data;

        setAlarmTimerTask(AlarmDataForTest alarm) {
        	m_data = alarm;
        }

		@Override
		public void run() {
            m_logger.d(TAG, "setExactAlarm id=" + m_data.m_alarmId);
            m_alarmManager.setExactAlarm(m_listener, m_data.m_action, m_data.m_alarmId, m_data.m_data, m_data.m_delayToAlarm);
		}
		
	}

	class MultiAlarmListener implements ITSOAlarmListener {

		@Override
		public void onAlarm(String action, String id, String data) {
			//find the alarm and add the actual time
            m_logger.d(TAG, "setExactAlarm id=" + id);
            // The time is read before the search, so the stamp is not delayed by the list scan.
            long currentTime = m_timeUtil.getCurrentTimeMillis();

			for (AlarmDataForTest alarm : m_alarmList) {
				// Matching on the data string rather than the id keeps entries that share an id
				// apart, since each entry's data value is unique.
				if (alarm.m_data.equals(data)) {
					alarm.m_actualAlarmTime = currentTime;
                    m_logger.d(TAG, "setExactAlarm found id=" + id);
					break;
				}
			}
		}
	}
}
