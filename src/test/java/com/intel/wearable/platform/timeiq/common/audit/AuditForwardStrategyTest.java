package com.intel.wearable.platform.timeiq.common.audit;

import static org.junit.Assert.assertTrue;

import com.intel.wearable.platform.timeiq.common.devicestatemanager.IDeviceStateManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.logger.TSOLoggerMock;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmManager;
import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The audit forward strategies' alarms: each forward sets the next one. */
public class AuditForwardStrategyTest {
	/** counted down on every alarm a strategy sets */
	private CountDownLatch m_alarmsSet;
	private ITSOAlarmManager m_alarms;

	/** a forward that fails, as on a network failure */
	private final IForwarder m_failingForwarder = new IForwarder() {
		@Override
		public void forward() {
			throw new IllegalStateException("network is down");
		}
	};

	@Before
	public void setUp() {
		ClassFactory.getInstance().register(ITSOLogger.class, new TSOLoggerMock());
		m_alarmsSet = new CountDownLatch(2);
		m_alarms = (ITSOAlarmManager) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {ITSOAlarmManager.class},
				(proxy, method, args) -> {
					if (method.getName().equals("setApproximateAlarm")) {
						m_alarmsSet.countDown();
					}
					return null;
				});
	}

	@After
	public void tearDown() {
		ClassFactory.getInstance().clearAll();
	}

	/** on WiFi the alarm forwards; the forward fails, and the next alarm is set all the same */
	@Test
	public void wifiStrategySetsTheNextAlarmAfterAFailedForward() throws Exception {
		IDeviceStateManager onWifi = (IDeviceStateManager) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {IDeviceStateManager.class}, (proxy, method, args) -> method.getName().equals("isNetworkOverWifi") ? true : null);
		AuditWifiStrategy strategy = new AuditWifiStrategy(m_alarms, onWifi);
		strategy.init(m_failingForwarder);

		strategy.onAlarm("Forward Audit", null, null);

		assertTrue(m_alarmsSet.await(5, TimeUnit.SECONDS));
	}

	/** the scheduled forward fails, and the next alarm is set all the same */
	@Test
	public void schedulerStrategySetsTheNextAlarmAfterAFailedForward() throws Exception {
		AuditSchedulerStrategy strategy = new AuditSchedulerStrategy(m_alarms);
		strategy.init(m_failingForwarder);

		strategy.onAlarm("Forward Audit", null, null);

		assertTrue(m_alarmsSet.await(5, TimeUnit.SECONDS));
	}
}
