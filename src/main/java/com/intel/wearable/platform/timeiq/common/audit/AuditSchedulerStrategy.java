/*
 * Drives periodic forwarding of audit data with the alarm manager. init stores the forwarder, sets
 * the interval to the default and arms an approximate alarm keyed by this instance's UUID. Each
 * onAlarm starts a thread that calls forward and then re-arms the same alarm, so the cycle
 * continues until the alarm manager stops calling back.
 */
package com.intel.wearable.platform.timeiq.common.audit;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.TSOLogger;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmListener;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmManager;

import java.util.UUID;

public class AuditSchedulerStrategy implements IAuditForwardStrategy, ITSOAlarmListener {
    private final static String TAG = AuditSchedulerStrategy.class.getSimpleName();
    private final static String ACTION = "Forward Audit";

    protected long scheduledTime;

    /**
     * Random per instance; every arming uses the same id string.
     */
    protected final UUID alarmUUID = UUID.randomUUID();
    private IForwarder m_forward;
    private ITSOAlarmManager m_alarmManager;
	/**
	 * Always refers to this object; it is assigned in the constructor.
	 */
	private final AuditSchedulerStrategy m_Instance;
	

    public AuditSchedulerStrategy() {
        this(ClassFactory.getInstance());
    }

    public AuditSchedulerStrategy(final ClassFactory factory) {
        this(factory.resolve(ITSOAlarmManager.class));
    }

    public AuditSchedulerStrategy(final ITSOAlarmManager alarmManager) {
        m_alarmManager = alarmManager;
        m_Instance = this;
    }

    @Override
    public void init(final IForwarder forward) {
        // Only the first call takes effect; later calls keep the original forwarder and do not arm
        // a second alarm.
        if (m_forward == null) {
            m_forward = forward;
            m_Instance.setScheduledTime(AuditSettings.DEFAULT_SCHEDULED_TIME);
            m_alarmManager.setApproximateAlarm(m_Instance, ACTION, alarmUUID.toString(), null, getScheduledTime());
        }
    }


    @Override
    public void onAlarm(final String dataKey, final String alarmId, final String serializedData) {
            // forward runs on a new thread so onAlarm returns at once. The alarm is re-armed
            // whether forward returns normally or throws.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        m_Instance.forward();
                        m_alarmManager.setApproximateAlarm(m_Instance, ACTION, alarmUUID.toString(), null, getScheduledTime());
                    } catch (Exception e) {
                        TSOLogger.get().e(TAG,"Runnable Exception:",e);
                        m_alarmManager.setApproximateAlarm(m_Instance, ACTION, alarmUUID.toString(), null, getScheduledTime());
                    }
                }
            }).start();
    }

    @Override
    public void forward(){ m_forward.forward(); }
   

    protected long getScheduledTime() {
        return scheduledTime;
    }

    protected void setScheduledTime(final long scheduledTime) {
        this.scheduledTime = scheduledTime;
    }
}
