/*
 * Schedules alarms for time trigger records and, when an alarm fires, marks the due or overdue
 * records and passes them to the manager listener. Adding a record sets at most one alarm, keyed
 * by its alarm ID. That alarm goes off at the trigger time or, for a before-leave record with no
 * trigger time, at the end of the before-leave day. Each alarm makes the storage rescan all
 * records by the current time, so one alarm can fire several records. Start re-arms alarms for the
 * active stored records, and destroy cancels all alarms.
 */
package com.intel.wearable.platform.timeiq.triggers.time;

import com.intel.wearable.platform.timeiq.api.triggers.TriggerType;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmListener;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmManager;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.triggers.ABaseTriggersManager;
import com.intel.wearable.platform.timeiq.triggers.IManagersListener;
import com.intel.wearable.platform.timeiq.triggers.ITriggerLifeCycleListener;
import com.intel.wearable.platform.timeiq.triggers.TriggerStatus;
import com.intel.wearable.platform.timeiq.triggers.TriggersListenerList;

import java.util.Collection;
import java.util.EnumSet;
import java.util.concurrent.TimeUnit;

public class TimeTriggersManager extends ABaseTriggersManager<ITimeTriggerStorage, TimeTriggerInner> implements ITSOAlarmListener, ITimeTriggersManager {
    /**
     * Alarm actions that onAlarm uses to tell a due-time alarm apart from an end-of-day overdue
     * alarm.
     */
    protected static final String TIME_TRIGGER_ACTION = "timeTrigger";
    protected static final String TIME_TRIGGER_BEFORE_LEAVE_TO_OVERDUE_ACTION = "timeTriggerBeforeLeaveToAction";
    private final ITSOAlarmManager m_alarmManager;
    private final ITSOTimeUtil m_timeUtils;


    TimeTriggersManager() {
        this(ClassFactory.getInstance());
    }

    private TimeTriggersManager(final ClassFactory classFactory) {
        this(classFactory.resolve(ITimeTriggerStorage.class), classFactory.resolve(ITSOAlarmManager.class), classFactory.resolve(ITSOTimeUtil.class));
    }


    private TimeTriggersManager(final ITimeTriggerStorage timeTriggerStorage, final ITSOAlarmManager alarmManager, final ITSOTimeUtil timeUtils) {
        super(timeTriggerStorage);
        m_alarmManager = alarmManager;
        m_timeUtils = timeUtils;

    }

    @Override
    public void start(IManagersListener listener, ITriggerLifeCycleListener lifeCycleListener) {
        super.start(listener, lifeCycleListener);
        // Re-arms alarms for the active stored records after the base start.
        registerTriggersFromStorage();
    }


    private void registerTriggersFromStorage() {
        if (m_triggerStorage != null && !m_triggerStorage.isEmpty()) {
            Collection<TimeTriggerInner> timeTriggerInners = m_triggerStorage.getAllTriggersByStatus(EnumSet.of(TriggerStatus.ACTIVE));
            for (TimeTriggerInner timeTriggerInner : timeTriggerInners) {
                onTriggerAdded(timeTriggerInner);
            }
        }
    }

    @Override
    public void restartAfterRestore(final IManagersListener triggerListener, final ITriggerLifeCycleListener triggerLifeCycleListener) {
        // Starts first so alarms are re-armed before each active record is reported as registered
        // to the life-cycle listener.
        start(triggerListener, triggerLifeCycleListener);
        final Collection<TimeTriggerInner> allTriggersForSession = m_triggerStorage.getAllTriggersByStatus(EnumSet.of(TriggerStatus.ACTIVE));
        for (final TimeTriggerInner trigger : allTriggersForSession) {
            m_triggerLifeCycleListener.onTriggerRegistered(trigger);
        }
    }

    @Override
    protected boolean onTriggerAdded(final TimeTriggerInner timeTriggerInnerToAdd) {
        if (timeTriggerInnerToAdd.getTriggerTime() != null) {
            //the time to set the alarm
            final long timeFromNowToTrigger = timeTriggerInnerToAdd.getTriggerTime() - m_timeUtils.getCurrentTimeMillis();
            if (timeTriggerInnerToAdd.isExact()) {
                m_alarmManager.setExactAlarm(TimeTriggersManager.this, TIME_TRIGGER_ACTION, timeTriggerInnerToAdd.getAlarmId(), timeTriggerInnerToAdd.getAlarmId(), timeFromNowToTrigger);
            } else {
                m_alarmManager.setApproximateAlarm(TimeTriggersManager.this, TIME_TRIGGER_ACTION, timeTriggerInnerToAdd.getAlarmId(), timeTriggerInnerToAdd.getAlarmId(), timeFromNowToTrigger);
            }
        } else if (timeTriggerInnerToAdd.getType() == TriggerType.BEFORE_LEAVE_TO) {
            final Long triggerTimeStampUtc = timeTriggerInnerToAdd.getBeforeLeaveTime();
            if (triggerTimeStampUtc != null) {
                // alarm at the end of the day of the before-leave time
                final long ends = m_timeUtils.startOfDayTime(triggerTimeStampUtc) + TimeUnit.DAYS.toMillis(1);
                final long timeFromNowToEndTrigger = ends - m_timeUtils.getCurrentTimeMillis();
                m_alarmManager.setApproximateAlarm(TimeTriggersManager.this, TIME_TRIGGER_BEFORE_LEAVE_TO_OVERDUE_ACTION, timeTriggerInnerToAdd.getAlarmId(), timeTriggerInnerToAdd.getAlarmId(), timeFromNowToEndTrigger);
            }
        }
        // Returns true in every case, including when both times are null and no alarm was set.
        return true;
    }

    @Override
    public void cancelTrigger(final TimeTriggerInner timeTriggerInnerToCancel) {

        // Cancels by alarm ID only and leaves the stored record unchanged.
        m_alarmManager.cancelAlarm(TimeTriggersManager.this, timeTriggerInnerToCancel.getAlarmId());
    }


    @Override
    protected void onTriggerSetAsTriggered(final TimeTriggerInner timeTriggerInner) {
    }

    @Override
    protected void onTriggerSetAsOverdue(final TimeTriggerInner timeTriggerInner) {
    }

    /**
     * Acts on the action alone and ignores the alarm ID and extra data, so it handles every record
     * that is due or overdue at the current time, not just the one whose alarm fired.
     */
    @Override
    public void onAlarm(final String action, final String alarmId, final String extraData) {
        if (action.equals(TIME_TRIGGER_ACTION)) {
            final Collection<TriggersListenerList<TimeTriggerInner>> triggeredTriggers = m_triggerStorage.getAllTriggersForTime(m_timeUtils.getCurrentTimeMillis());
            if (triggeredTriggers != null && !triggeredTriggers.isEmpty()) {
                final Collection<TriggersListenerList<TimeTriggerInner>> timeTriggerInners =
                        super.setAsTriggered(triggeredTriggers);
                m_triggerListener.onTrigger(timeTriggerInners);
            }
        } else if (TIME_TRIGGER_BEFORE_LEAVE_TO_OVERDUE_ACTION.equals(action)) {
            final Collection<TriggersListenerList<TimeTriggerInner>> triggeredEndTriggers = m_triggerStorage.getAllTriggersEndedForTime(m_timeUtils.getCurrentTimeMillis(), m_timeUtils);
            if (triggeredEndTriggers != null && !triggeredEndTriggers.isEmpty()) {
                final Collection<TriggersListenerList<TimeTriggerInner>> timeTriggerInners =
                        super.setAsOverdue(triggeredEndTriggers);
                m_triggerListener.onTriggerOverdue(timeTriggerInners);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels all alarms after the base cleanup.
        m_alarmManager.cancelAllAlarms();
    }
}
