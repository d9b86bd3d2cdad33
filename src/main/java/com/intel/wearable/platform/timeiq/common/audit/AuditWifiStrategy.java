/*
 * Schedules audit forwarding on a repeating timer and prefers to send over WiFi. init stores the
 * forwarder, sets a 6-hour (21600000 ms) period, arms an approximate alarm and registers for
 * device-state changes. When the alarm fires without WiFi, it re-arms at half the period, up to
 * two times. The next alarm sends whatever the network is. A WiFi-available change after at least
 * one deferral sends early. Sending resets the deferral count and runs the forwarder on a new
 * thread, which re-arms the full-period alarm whether forward returns or throws.
 */
package com.intel.wearable.platform.timeiq.common.audit;

import com.intel.wearable.platform.timeiq.common.devicestatemanager.IDeviceStateListener;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.IDeviceStateManager;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.DeviceStateData;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.DeviceStateType;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.NetworkStateInfo;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.TSOLogger;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmListener;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmManager;

import java.util.List;
import java.util.UUID;

public class AuditWifiStrategy implements IAuditForwardStrategy, IDeviceStateListener,
		ITSOAlarmListener {
	private final AuditWifiStrategy m_Instance;
	private ITSOAlarmManager m_alarmManager;
	private static final String TAG = AuditWifiStrategy.class.getSimpleName();
	private static final String ACTION = "Forward Audit";
	private int m_numberOfAlarmsTriggered;
	private final IDeviceStateManager m_deviceStateManager;
	protected long scheduledTime;
	protected final UUID alarmUUID;

	private IForwarder m_forward;

	public AuditWifiStrategy() {
		this(ClassFactory.getInstance());
	}

	public AuditWifiStrategy(ClassFactory classFactory) {
		this(classFactory.resolve(ITSOAlarmManager.class), classFactory.resolve(IDeviceStateManager.class));
	}

	public AuditWifiStrategy(ITSOAlarmManager alarmManager, IDeviceStateManager deviceStateManager)
	{
		alarmUUID = UUID.randomUUID();
		m_alarmManager = alarmManager;
		m_Instance = this;
		m_deviceStateManager = deviceStateManager;
	}

	@Override
	public void init(IForwarder forward) {
		// init takes effect only once: later calls are ignored, whatever forwarder they pass, so
		// the alarm and the listener are registered a single time.
		if (m_forward != null)
		{
			return;
		}
		m_forward = forward;
		m_Instance.setScheduledTime(21600000L);
		m_alarmManager.setApproximateAlarm(this, ACTION, alarmUUID.toString(),null ,getScheduledTime());
		m_deviceStateManager.registerListener(this);
		// Alarm was reset, must reset counter.
		m_numberOfAlarmsTriggered = 0;
	}

	@Override
	public void onAlarm(String action, String data1, String data2) {
		// The action string is not checked. Example: the alarm fires at 6h with no WiFi, so the
		// count becomes 1 and it re-arms at 3h. If WiFi is still missing, the count becomes 2 and
		// it re-arms at 3h again. At the third alarm the count check fails and the audit is sent.
		if (!m_deviceStateManager.isNetworkOverWifi() && m_numberOfAlarmsTriggered < 2)
		{

			// no WiFi - try again in half the scheduled time.
			m_numberOfAlarmsTriggered++;
			// With the 6-hour period this is 10800000 ms (3 hours).
			long alarmTime = getScheduledTime() / 2;
			m_alarmManager.setApproximateAlarm(m_Instance, ACTION, alarmUUID.toString(),null ,alarmTime);
		}
		else
		{
			sendAudit();
		}
	}

	private void sendAudit(){
		// Reset here so that sends started by the alarm and sends started by WiFi both restore the
		// full two-deferral budget.
		m_numberOfAlarmsTriggered = 0;


		new Thread(new Runnable()	// use to forward audits and continue with other operations.
		{
			@Override
			public void run()
			{
				try
				{
					m_Instance.forward();// placed on another thread because can take long

					// Schedule next forward attempt. If forward() throws, it is scheduled from the
					// catch below.
					m_alarmManager.setApproximateAlarm(m_Instance, ACTION, alarmUUID.toString(),null ,getScheduledTime());
				}
				catch (Exception e)
				{
					TSOLogger.get().e(TAG, "Runnable Exception:", e);
					m_alarmManager.setApproximateAlarm(m_Instance, ACTION, alarmUUID.toString(),null ,getScheduledTime());
				}
			}
		}).start();
	}

	@Override
	public void forward() {
		m_forward.forward();
	}

	protected long getScheduledTime() {
		return scheduledTime;
	}

	protected void setScheduledTime(long scheduledTime) {
		this.scheduledTime = scheduledTime;
	}

	@Override
	public <T extends DeviceStateData> void onDeviceStateChange(T newState,
			List<DeviceStateType> changedStateTypes) {
		if (changedStateTypes.contains(DeviceStateType.NETWORK_WIFI_AVAILABLE))
		{
			// A count above zero means a deferral is pending. WiFi changes during the normal
			// 6-hour wait therefore do not trigger a send.
			if (((NetworkStateInfo)newState.getData()).isNetworkOverWifi() && m_numberOfAlarmsTriggered > 0)
			{
				sendAudit();
			}
		}
	}



}
