/*
 * Runs timing tests against the alarm manager resolved from ClassFactory. Each test builds
 * AlarmDataForTest entries, gives them to MultiAlarmTestHelper, blocks on a WaitTimer and then
 * checks each entry's recorded firing time. The helper sets each alarm after its own delay. setUp
 * must be called before any test, because it fills the logger, alarm manager, time utility and
 * wait timer fields. An alarm passes when its actual time minus the start time is at least
 * delayToSet plus delayToAlarm and less than that sum plus 1000 ms.
 */
package com.intel.wearable.platform.timeiq.tests.common.timer;

import com.intel.wearable.platform.timeiq.common.factory.CommonClassPool;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmManager;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.common.utils.timer.WaitTimer;

import java.util.Vector;


public class MultiAlarmFacade {
	
	private static final String 	TAG = "TSO " + MultiAlarmFacade.class.getSimpleName();

	private WaitTimer				m_waitTimer;

	private ITSOAlarmManager m_alarmManager;
	private ITSOTimeUtil m_timeUtil;
	private ITSOLogger m_logger;
	
	public void setUp() {
        m_logger = CommonClassPool.getTSOLogger();
        m_alarmManager = ClassFactory.getInstance().resolve(ITSOAlarmManager.class);
        m_timeUtil = ClassFactory.getInstance().resolve(ITSOTimeUtil.class);
		m_logger.d(TAG, "SetUp");
		m_waitTimer = new WaitTimer(TAG + " waitTimer");
	}
	

	
	/**
	 * Ten alarms are set 100 ms apart, and each is due 500 ms later than the one before. The last
	 * is expected at 1000 + 5000 = 6000 ms, so the generic test waits 7000 ms.
	 */
	public boolean test10AlarmsOrdered() {
		m_logger.d(TAG, "test10AlarmsOrdered");

		long delayToSetArr[] = {100,200,300,400,500,600,700,800,900,1000};
		long delayToAlarmArr[] = {500,1000,1500,2000,2500,3000,3500,4000,4500,5000};
		
		return genericTestMultiAlarm("test10AlarmsOrdered", delayToSetArr, delayToAlarmArr);
	}

	/**
	 * Expected firing offsets are 6000, 5000, 5000, 4500 and 6000 ms. The alarms therefore fire
	 * out of the order they are set in, and two pairs are due at the same moment.
	 */
	public boolean testMixAlarm() {
		m_logger.d(TAG, "testMixAlarm");
		
		long delayToSetArr[] = {1000,2000,3000,3500,5000};
		long delayToAlarmArr[] = {5000,3000,2000,1000,1000};
		
		return genericTestMultiAlarm("testMixAlarm", delayToSetArr, delayToAlarmArr);
	}

	
	/**
	 * Returns false without setting any alarm when either array is null or empty, or when their
	 * lengths differ. Otherwise entry i is set after delayTpTestArr[i] ms and fires
	 * delayToAlarmArr[i] ms later.
	 */
	public boolean genericTestMultiAlarm(String testName,  long delayTpTestArr[], long delayToAlarmArr[]) {
		m_logger.d(TAG, testName);
		
		boolean passed = false;
		
		if (delayTpTestArr == null || delayToAlarmArr == null || delayTpTestArr.length<=0 ||  delayToAlarmArr.length<=0) {
			m_logger.e(TAG, testName + " - arrays are null or empty");
			return passed;
		}
		
		if (delayTpTestArr.length!=delayToAlarmArr.length) {
			m_logger.e(TAG, testName + " - arrays has different length: delayTpTestArr.length=" + delayTpTestArr.length + " delayToAlarmArr.length=" + delayToAlarmArr.length);
			return passed;
		}
		
		AlarmDataForTest alarm;
		Vector<AlarmDataForTest> alarmDataVector = new Vector<AlarmDataForTest>();
		long longestDelayToAlarm = 0; 
		long tempToAlarm;

		
		//build alarmsArr 
		for (int i=0; i<delayTpTestArr.length; i++) {
			alarm = new AlarmDataForTest();
			alarm.m_alarmId = "a" + i + " id";
			alarm.m_action = "a" + i + " action";
			alarm.m_delayToSet = delayTpTestArr[i]; 
			alarm.m_delayToAlarm = delayToAlarmArr[i];
			
			//add to vector
			alarmDataVector.add(alarm);
			
			//find biggest
			tempToAlarm = delayTpTestArr[i] + delayToAlarmArr[i]; 
			// The largest set delay plus alarm delay decides how long to wait, plus 1000 ms of
			// slack for the last alarm's tolerance window.
			if (tempToAlarm>longestDelayToAlarm) {
				longestDelayToAlarm = tempToAlarm;
			}
		}

		//get start time for test - 0
		long startTime = m_timeUtil.getCurrentTimeMillis();
		//set testHelper
		new MultiAlarmTestHelper(alarmDataVector, m_alarmManager);
		
		//wait until all alarms should have fired
		m_waitTimer.waitWithTimerAndGetCurrentTime(longestDelayToAlarm + 1000);
		
		//at test end, go over the alarms and check the actual run time
		passed = true;
		// startTime is read before the helper is constructed, so the measured delay includes the
		// time spent scheduling the timers.
		long diff1, diff2;
		for (AlarmDataForTest alarmTest : alarmDataVector) {
			diff1 = alarmTest.m_delayToSet + alarmTest.m_delayToAlarm;
			diff2 = alarmTest.m_actualAlarmTime - startTime;

			m_logger.d(TAG, testName + " alarm=" + alarmTest + " expectedDelayAlarm=" + diff1 + " actualDelayAlarm=" + diff2);
			
			// For example, an alarm expected at 600 ms passes if recorded anywhere from 600 to
			// 1599 ms. An alarm that never fired keeps m_actualAlarmTime at 0, which gives a large
			// negative diff2 and fails. The loop stops at the first failure.
			if (!((diff2>=diff1) && ((diff2-diff1) < 1000))) {
				passed = false;
				break;
			}
				
		}
		
		return passed;
	}
	
	
	/**
	 * Nine alarms are built for i = 1..9, each set at i*100 ms and due i*500 ms later. The fifth
	 * reuses the id "a2 id", so it is set at 500 ms under the same id the second alarm received at
	 * 200 ms. The second entry must then never fire, and the fifth must fire near 500 + 2500 =
	 * 3000 ms. The last alarm is due at 900 + 4500 = 5400 ms, within the 7000 ms wait.
	 */
	public boolean testMultiAlarmOneWithSameId() {
		m_logger.d(TAG, "testMultiAlarmOneWithSameId");
		
		AlarmDataForTest alarm;
		boolean passed = false;
		int i=1;
		//build alarmsArr
		Vector<AlarmDataForTest> alarmDataVector = new Vector<AlarmDataForTest>();
		
		//first build alarms
		for (i=1; i<10; i++) {
			alarm = new AlarmDataForTest();
			if (i==5) {
				alarm.m_alarmId = "a2 id";
			}
			else {
				alarm.m_alarmId = "a" + i + " id";
			}
			alarm.m_action = "a" + i + " action";
			alarm.m_delayToSet = i*100; 
			alarm.m_delayToAlarm = i*500; 
			
			alarmDataVector.add(alarm);
		}
		
		//get start time for test - 0
		long startTime = m_timeUtil.getCurrentTimeMillis();
		
		//set testHelper
		new MultiAlarmTestHelper(alarmDataVector, m_alarmManager);
		m_timeUtil.getCurrentTimeMillis();
		
		//wait until all alarms should have fired
		m_waitTimer.waitWithTimerAndGetCurrentTime(7000);
		
		//at test end, go over the alarms and check the actual run time
		passed = true;
		long diff1, diff2;
		i=1;
		for (AlarmDataForTest alarmTest : alarmDataVector) {
			// i counts vector entries from 1, and entry 2 is the one whose id was reused. It
			// passes only if its recorded time is still 0, meaning the listener never matched it.
			if (i==2) {
				m_logger.d(TAG, "testMultiAlarmOneWithSameId alarm=" + alarmTest + " SHOULD NOT BE CALLED");
		
				if (alarmTest.m_actualAlarmTime==0) {
					passed = true;
				}
				else {
					passed = false;
				}
				
				if (!passed) {
					break;
				}
				
				i++;
				continue;
			}
			
			// Every other entry gets the same tolerance window as in genericTestMultiAlarm.
			diff1 = alarmTest.m_delayToSet + alarmTest.m_delayToAlarm;
			diff2 = alarmTest.m_actualAlarmTime - startTime;
			i++;

			m_logger.d(TAG, "testMultiAlarmOneWithSameId alarm=" + alarmTest + " expectedDelayAlarm=" + diff1 + " actualDelayAlarm=" + diff2);
			
			if ((diff2>=diff1) && ((diff2-diff1) < 1000)) {
				passed = true;
			}
			else {
				passed = false;
				break;
			}
				
		}
		// Reaching the end means every checked entry passed, because each failure breaks out of
		// the loop with passed set to false.
		return passed;
		
	}

	
	
}
