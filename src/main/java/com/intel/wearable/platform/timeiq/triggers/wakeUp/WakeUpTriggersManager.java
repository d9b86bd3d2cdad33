/*
 * Drives wake-up triggers. On start it replays the active stored triggers. While any trigger is
 * active it listens for internal WAKE_UP messages, default-preference changes and its own exact
 * alarm. A WAKE_UP message fires the triggers due today and marks the overdue ones; the alarm, set
 * for the wake-up end time on the next wake-up date, marks overdue ones and re-arms itself.
 * Registration is added when the first active trigger appears and torn down when none remain,
 * guarded by m_registerLock and m_isRegistered.
 */
package com.intel.wearable.platform.timeiq.triggers.wakeUp;

import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessage;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessageListener;
import com.intel.wearable.platform.timeiq.api.common.preferences.IPrefs;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.triggers.wakeUp.IWakeUpUtils;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.messagehandler.IInternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.messagehandler.InnerMessageType;
import com.intel.wearable.platform.timeiq.common.preferences.IPrefsChangedListener;
import com.intel.wearable.platform.timeiq.common.preferences.ISdkDefaultPrefs;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmListener;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmManager;
import com.intel.wearable.platform.timeiq.common.utils.SDKObjectPair;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.triggers.ABaseTriggersManager;
import com.intel.wearable.platform.timeiq.triggers.IManagersListener;
import com.intel.wearable.platform.timeiq.triggers.ITriggerLifeCycleListener;
import com.intel.wearable.platform.timeiq.triggers.TriggerStatus;
import com.intel.wearable.platform.timeiq.triggers.TriggersListenerList;

import java.util.Calendar;
import java.util.Collection;
import java.util.EnumSet;

public class WakeUpTriggersManager extends ABaseTriggersManager<IWakeUpTriggerStorage, WakeUpTriggerInner>
        implements IMessageListener, IPrefsChangedListener, ITSOAlarmListener, IWakeUpTriggersManager {

    private static final String TAG = "TSO " + WakeUpTriggersManager.class.getSimpleName();

    /**
     * Serves as alarm type, alarm data and cancel key, so onAlarm and unregister recognise the
     * alarm set by setAlarmToWakeUpEndHour.
     */
    static final String CHECK_FOR_OVERDUE_WAKE_UP_TRIGGER_ACTION = "checkForOverdueWakeUpTrigger";
    /**
     * Static, so one lock is shared by every instance of this manager, while m_isRegistered
     * belongs to each instance.
     */
    private static final Object m_registerLock = new Object();
    /**
     * True between register and unregister; each write happens under m_registerLock.
     */
    private boolean m_isRegistered = false;
    private final IInternalMessageEngine m_internalMessageEngine;
    private final ITSOAlarmManager m_alarmManager;
    final ITSOLogger m_logger;
    private final ITSOTimeUtil m_timeUtils;
    private final IWakeUpUtils m_wakeUpUtils;
    private final IPrefs m_prefs;
    private final ISdkDefaultPrefs m_sdkDefaultPrefs;

    private WakeUpTriggersManager(IWakeUpTriggerStorage storage,IInternalMessageEngine internalMessageEngine,
                                  ITSOAlarmManager alarmManager, ITSOTimeUtil tsoTimeUtils,
                                  IWakeUpUtils wakeUpUtils, IPrefs prefs, ISdkDefaultPrefs sdkDefaultPrefs, ITSOLogger logger) {
        super(storage);

        m_internalMessageEngine = internalMessageEngine;
        m_alarmManager = alarmManager;
        m_timeUtils = tsoTimeUtils;
        m_wakeUpUtils = wakeUpUtils;
        m_prefs = prefs;
        m_sdkDefaultPrefs = sdkDefaultPrefs;
        m_logger = logger;
    }


    public WakeUpTriggersManager() {
        this(ClassFactory.getInstance());
    }

    /**
     * Resolves every collaborator from the global ClassFactory; the private full constructor takes
     * them directly.
     */
    private WakeUpTriggersManager(ClassFactory classFactory) {
        this(classFactory.resolve(IWakeUpTriggerStorage.class),
                classFactory.resolve(IInternalMessageEngine.class),
                classFactory.resolve(ITSOAlarmManager.class),
                classFactory.resolve(ITSOTimeUtil.class),
                classFactory.resolve(IWakeUpUtils.class),
                classFactory.resolve(IPrefs.class),
                classFactory.resolve(ISdkDefaultPrefs.class),
                classFactory.resolve(ITSOLogger.class));
    }

    @Override
    public void start(IManagersListener managersListener, ITriggerLifeCycleListener triggerLifeCycleListener) {
        super.start(managersListener, triggerLifeCycleListener);
        // Each active stored trigger goes through onTriggerAdded as if it were newly added, so a
        // trigger due today during wake-up time, or already overdue, is handled at start-up.
        registerTriggersFromStorage();
        // Registers only when not yet registered and at least one trigger is active, so this does
        // nothing if the replay above already registered.
        registerWakeUpIfNeeded();
    }

    private void registerTriggersFromStorage() {
        // A null or empty storage skips the replay.
        if((m_triggerStorage != null) && (!m_triggerStorage.isEmpty())){
            Collection<WakeUpTriggerInner> triggers = m_triggerStorage.getAllTriggersByStatus(EnumSet.of(TriggerStatus.ACTIVE));
            for(WakeUpTriggerInner trigger : triggers){
                onTriggerAdded(trigger);
            }
        }
    }

    @Override
    public void restartAfterRestore(IManagersListener managersListener, ITriggerLifeCycleListener triggerLifeCycleListener) {
        // Runs the normal start, then reports each active trigger to the life-cycle listener as
        // registered, which start alone does not do.
        this.start(managersListener, triggerLifeCycleListener);
        Collection<WakeUpTriggerInner> triggers = m_triggerStorage.getAllTriggersByStatus(EnumSet.of(TriggerStatus.ACTIVE));
        for(WakeUpTriggerInner trigger : triggers){
            m_triggerLifeCycleListener.onTriggerRegistered(trigger);
        }
    }

    /**
     * The fire check and the overdue check run independently, so one trigger can reach both
     * delayTrigger and delayOverdue in one call; registration is ensured last, and the method
     * always returns true.
     */
    @Override
    protected boolean onTriggerAdded(WakeUpTriggerInner addedTrigger) {
        // if we're adding a Wake Up trigger for the current day we should trigger it
        triggerTriggerIfWithinWakeUpHours(addedTrigger);

        // check if the added event is overdue
        markTriggerAsOverdueIfIsOverdue(addedTrigger);

        registerWakeUpIfNeeded();
        return true;
    }

    private void triggerTriggerIfWithinWakeUpHours(WakeUpTriggerInner addedTrigger) {
        if (addedTrigger != null) {
            // use the current as trigger time cause if the added event has lower time we should trigger it anyway
            long currentTimeMillis = m_timeUtils.getCurrentTimeMillis();
            long wakeUpDate = addedTrigger.getWakeUpDate();
            // if this is an event of the current day and we are within wake up hours - need to trigger it!
            if ((m_timeUtils.isInSameDay(currentTimeMillis, wakeUpDate)) && (m_wakeUpUtils.isDuringWakeUpTime(currentTimeMillis))) {
                delayTrigger(addedTrigger.getId());
            }
        }
    }

    private void markTriggerAsOverdueIfIsOverdue(WakeUpTriggerInner addedTrigger) {
        if (addedTrigger != null) {
            // Applies the same overdue rule as the storage query, but to this one trigger only.
            if (WakeUpDataHelper.isTriggerOverdueWakeUpTrigger(m_wakeUpUtils, addedTrigger)) {
                delayOverdue(addedTrigger.getId());
            }
        }
    }

    @Override
    public void cancelTrigger(WakeUpTriggerInner canceledTrigger) {
        // The cancelled trigger is not otherwise used here; only the check for dropping
        // registration runs.
        unRegisterChargeChangeIfNeeded();
    }

    @Override
    protected void onTriggerSetAsTriggered(WakeUpTriggerInner waitedTrigger) {
        // After a trigger fires, the active count may reach zero, in which case messages,
        // preference listening and the alarm are all released.
        unRegisterChargeChangeIfNeeded();
    }

    @Override
    protected void onTriggerSetAsOverdue(WakeUpTriggerInner overdueTrigger) {
        // Same release check as after a trigger fires.
        unRegisterChargeChangeIfNeeded();
    }

    @Override
    public void onAlarm(String alarmType, String data, String extra) {
        // Other alarm types are ignored.
        if(CHECK_FOR_OVERDUE_WAKE_UP_TRIGGER_ACTION.equals(alarmType)){
            Collection<TriggersListenerList<WakeUpTriggerInner>> overdueWaitedTriggers = m_triggerStorage.getOverdueWakeUpTriggers();

            if((overdueWaitedTriggers != null) && (!overdueWaitedTriggers.isEmpty())) {
                // The listener receives what setAsOverdue returns, not the raw query result.
                final  Collection<TriggersListenerList<WakeUpTriggerInner>> setAsOverdue = super.setAsOverdue(overdueWaitedTriggers);
                m_triggerListener.onTriggerOverdue(setAsOverdue);
            }
            //if there are still active triggers - register again for alarm
            final boolean registered;
            // The flag is read under the shared lock, and the re-arm runs after the lock is
            // released.
            synchronized (m_registerLock){
                registered = m_isRegistered;
            }
            // The next alarm is set whenever the manager is still registered, whether or not
            // overdue triggers were found above.
            if(registered){
                setAlarmFromPrefs();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Base cleanup runs first, then registration is released if it is held.
        super.onDestroy();
        synchronized (m_registerLock) {
            if (m_isRegistered) {
                unregister();
            }
        }
    }

    private void registerWakeUpIfNeeded() {
        synchronized (m_registerLock) {
            // Counting active triggers inside the lock keeps this check-and-register from
            // interleaving with unRegisterChargeChangeIfNeeded, which uses the same lock.
            if ((!m_isRegistered) && (m_triggerStorage.getAllTriggersByStatus(EnumSet.of(TriggerStatus.ACTIVE)).size() > 0)) {
                register();
            }
        }
    }

    /**
     * Called only while m_registerLock is held.
     */
    private void register() {
        //register for internal messages (WAKE_UP) through the InternalMessageEngine

        m_internalMessageEngine.register(this);
        m_sdkDefaultPrefs.registerForChange(this);
        m_isRegistered = true;

        //also register own alarm to know when events become overdue
        setAlarmFromPrefs();
    }

    private void setAlarmFromPrefs() {
        ResultData<SDKObjectPair<Integer, Integer>> wakeUpTime = m_prefs.getWakeUpEndHourAndMinute();
        // If reading the preference fails, the error is logged and no alarm is set; a later
        // preference change can still arm it while the manager stays registered.
        if(wakeUpTime.isSuccess()) {
            final SDKObjectPair<Integer, Integer> hourAndMinute = wakeUpTime.getData();
            setAlarmToWakeUpEndHour(hourAndMinute.getFirst(), hourAndMinute.getSecond());
        }else {
            m_logger.e(TAG, wakeUpTime.getMessage());
        }
    }

    private void setAlarmToWakeUpEndHour(int wakeUpEndHour, int wakeUpEndMinute) {
        // Takes the next wake-up date from the utility and replaces its time of day with the end
        // time, using the default time zone of Calendar.getInstance.
        long nextWakeUpDate = m_wakeUpUtils.getNextWakeUpDate();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(nextWakeUpDate);
        c.set(Calendar.HOUR_OF_DAY, wakeUpEndHour);
        c.set(Calendar.MINUTE, wakeUpEndMinute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // The delay is relative to now: an end time of 10:30:00.000 on the next wake-up date, with
        // now at 09:00 that same day, gives a delta of 5,400,000 ms.
        long delta = c.getTimeInMillis() - m_timeUtils.getCurrentTimeMillis();
        String msg = CHECK_FOR_OVERDUE_WAKE_UP_TRIGGER_ACTION;
        // The action string is passed as both alarm type and data, with no extra.
        m_alarmManager.setExactAlarm(this, msg, msg, null, delta);
    }


    private void unRegisterChargeChangeIfNeeded() {
        synchronized (m_registerLock) {
            // Mirrors registerWakeUpIfNeeded: it releases only when registered and no active
            // trigger remains.
            if ((m_isRegistered) && (m_triggerStorage.getAllTriggersByStatus(EnumSet.of(TriggerStatus.ACTIVE)).size() == 0)) {
                unregister();
            }
        }
    }

    /**
     * Also called only while m_registerLock is held; with the flag cleared, onAlarm no longer
     * re-arms.
     */
    private void unregister() {
        m_internalMessageEngine.unRegister(this);
        m_sdkDefaultPrefs.unregisterForChange(this);
        m_isRegistered = false;
        m_alarmManager.cancelAlarm(this, CHECK_FOR_OVERDUE_WAKE_UP_TRIGGER_ACTION);
    }

    @Override
    public void onReceive(IMessage message) {
        // Other message types are ignored.
        if (message.getType() == InnerMessageType.WAKE_UP) {
            long currentTimeMillis = m_timeUtils.getCurrentTimeMillis();
            // Due triggers are the active ones whose wake-up date is on the same day as the
            // current time read just above.
            Collection<TriggersListenerList<WakeUpTriggerInner>> activeTriggers = m_triggerStorage.getTriggersWithWakeUpDate(currentTimeMillis);
            if((activeTriggers != null) && (!activeTriggers.isEmpty())) {
                final Collection<TriggersListenerList<WakeUpTriggerInner>> setAsTriggered = super.setAsTriggered(activeTriggers);
                m_triggerListener.onTrigger(setAsTriggered);
            }

            // Overdue triggers are checked on every WAKE_UP message, whether or not any trigger
            // was due.
            Collection<TriggersListenerList<WakeUpTriggerInner>> overdueWaitedTriggers = m_triggerStorage.getOverdueWakeUpTriggers();
            if((overdueWaitedTriggers != null) && (!overdueWaitedTriggers.isEmpty())) {
                final Collection<TriggersListenerList<WakeUpTriggerInner>> setAsTriggered = super.setAsOverdue(overdueWaitedTriggers);
                m_triggerListener.onTriggerOverdue(setAsTriggered);
            }
        }
    }

    @Override
    public void onChange(String key, Object value) {
        // Each key's new value arrives as a Double; only the changed part comes from value and the
        // other part from the current prefs, with the minute defaulting to 0 if the read fails.
        // Changes are applied only while registered, because register reads the prefs itself.
        if ("WakeUpManager.LONG_WAKE_UP_END_HOUR".equals(key)) {
            final boolean registered;
            synchronized (m_registerLock) {
                registered = m_isRegistered;
            }
            if(registered) {
                ResultData<SDKObjectPair<Integer, Integer>> wakeUpTime = m_prefs.getWakeUpEndHourAndMinute();
                int minute = 0;
                if(wakeUpTime.isSuccess()) {
                    final SDKObjectPair<Integer, Integer> hourAndMinute = wakeUpTime.getData();
                    minute = hourAndMinute.getSecond();
                }
                // Example: a value of 7.0 with a stored end minute of 30 re-arms for 07:30 on the
                // next wake-up date.
                setAlarmToWakeUpEndHour(((Double) value).intValue(), minute);
            }
        } else if ("WakeUpManager.LONG_WAKE_UP_END_MINUTE".equals(key)) {
            final boolean registered;
            synchronized (m_registerLock) {
                registered = m_isRegistered;
            }
            if(registered) {
                ResultData<SDKObjectPair<Integer, Integer>> wakeUpTime = m_prefs.getWakeUpEndHourAndMinute();
                int hour = 6; //in case of error set default of 6 am.
                if(wakeUpTime.isSuccess()) {
                    final SDKObjectPair<Integer, Integer> hourAndMinute = wakeUpTime.getData();
                    hour = hourAndMinute.getFirst();
                }
                // Example: a value of 15.0 with a stored end hour of 8 re-arms for 08:15 on the
                // next wake-up date.
                setAlarmToWakeUpEndHour(hour, ((Double) value).intValue());
            }
        }

    }
}
