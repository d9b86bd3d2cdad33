/*
 * Schedules each alarm on its own java.util.Timer and reports it to a single registered listener
 * when it fires. setAlarm records the alarm and its Timer in a shared list, cancelAlarm and
 * cancelAllAlarms cancel Timers and drop entries, and a firing task removes its own entry; every
 * access to that list holds m_syncLock. Whether an entry is still in the list when its task runs
 * decides if the listener is called, so a cancel that takes the lock first suppresses the
 * callback. register must be called before any alarm fires, because run calls the listener without
 * a null check.
 */
package com.intel.wearable.platform.timeiq.platform.java.common.timer;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.timer.IAlarmProvider;
import com.intel.wearable.platform.timeiq.common.timer.IAlarmProviderListener;
import com.intel.wearable.platform.timeiq.common.timer.TSOAlarmData;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class JavaAlarmProvider implements IAlarmProvider {
    protected static final String TAG = "TSO "+ JavaAlarmProvider.class.getSimpleName();

    protected final ITSOLogger m_logger;
    protected final Object m_syncLock = new Object();
    protected IAlarmProviderListener m_alarmProviderListener;
    /**
     * setAlarm first cancels any entry with the same alarm id, so the list normally holds one
     * entry per id.
     */
    protected final ArrayList<JavaAlarmData> m_tasksVec = new ArrayList<>();
    private final ITSOTimeUtil m_timeUtil;

    protected class AlarmTimerTask extends TimerTask {
        private final JavaAlarmData m_javaAlarmData;

        public AlarmTimerTask(JavaAlarmData data){
            m_javaAlarmData = data;
        }

        @Override
        public void run() {
            boolean isExist = false;
            synchronized (m_syncLock) {
                // contains uses the identity equals that JavaAlarmData inherits, so it matches
                // only this exact entry and not a newer one set for the same id.
                if (m_tasksVec.contains(m_javaAlarmData)) {
                    isExist = true;
                    // The task is already running, so cancelling its Timer only stops that Timer's
                    // thread once run returns; removing the entry keeps later cancels from finding
                    // it.
                    m_javaAlarmData.m_timer.cancel();
                    m_tasksVec.remove(m_javaAlarmData);
                }
            }

            // The listener runs after the lock is released, so a slow callback does not block
            // setAlarm or cancelAlarm on other threads.
            if (isExist){
                TSOAlarmData tsoAlarmData = m_javaAlarmData.m_alarmData;
                m_alarmProviderListener.onAlarm(tsoAlarmData.m_isApproximate, tsoAlarmData.m_action, tsoAlarmData.m_alarmId, tsoAlarmData.m_listenerKey, tsoAlarmData.m_data);
            }
        }
    }

    public JavaAlarmProvider(){
        this(ClassFactory.getInstance());
    }

    public JavaAlarmProvider(ClassFactory classFactory){
        this(ClassFactory.getInstance().resolve(ITSOLogger.class), classFactory.resolve(ITSOTimeUtil.class));
    }

    public JavaAlarmProvider(ITSOLogger logger, ITSOTimeUtil timeUtil) {
        m_logger = logger;
        m_timeUtil = timeUtil;
    }

    @Override
    public void register(IAlarmProviderListener alarmProviderListener){
        m_alarmProviderListener = alarmProviderListener;
    }

    @Override
    public void setAlarm(TSOAlarmData alarmData) {
        //note: ignores isApproximate value since all the alarms are exact
        // cancel alarm if already exist
        cancelAlarm(alarmData);
        // Example: an alarm time of 1000 with a current time of 1500 gives a delay of -500, which
        // is clamped to 0 so the alarm fires at once, since Timer.schedule throws on a negative
        // delay.
        long currentTime = m_timeUtil.getCurrentTimeMillis();
        long delay = alarmData.m_alarmTime - currentTime;
        if(delay < 0){
            m_logger.d(TAG, "setApproximateAlarm: delay < 0 -> setApproximateAlarm now " +
                    "delay=" + delay +
                    " for alarm:=" + alarmData.toString());
            delay = 0;
        }

        Timer timer;
        synchronized (m_syncLock) {
            JavaAlarmData javaAlarmData = new JavaAlarmData();
            javaAlarmData.m_alarmData = alarmData;
            // Creating a new Timer for each alarm means every pending alarm holds its own
            // background thread until it fires or is cancelled.
            javaAlarmData.m_timer = new Timer();
            m_tasksVec.add(javaAlarmData);
            timer = javaAlarmData.m_timer;

            timer.schedule(new AlarmTimerTask(javaAlarmData), delay);//no period, so the task runs once only

            m_logger.d(TAG, "Alarm: set alarm at: " + (currentTime + delay)
                    + " delay = " + delay
                    + " for " + alarmData.toString()
                    + " m_tasksVec.size = " + m_tasksVec.size());
        }
    }

    @Override
    public void cancelAlarm(TSOAlarmData alarmData) {
        if (alarmData == null){
            return;
        }

        //find in list
        JavaAlarmData data = null;
        synchronized (m_syncLock) {
            for (JavaAlarmData javaAlarmData : m_tasksVec) {
                // Matching uses the alarm id only; no other field of the argument is compared, and
                // only the first match is cancelled.
                if (javaAlarmData.m_alarmData.m_alarmId.equals(alarmData.m_alarmId)){//if exist, cancel
                    data = javaAlarmData;
                    break;
                }
            }

            if (data != null){
                data.m_timer.cancel();
                m_tasksVec.remove(data);
            }
        }
    }

    /**
     * Each Timer is cancelled before the list is cleared; a task that has not yet reached its list
     * check then finds its entry gone and skips the listener.
     */
    @Override
    public void cancelAllAlarms() {
        //cancel all
        synchronized (m_syncLock) {
            for (JavaAlarmData javaAlarmData : m_tasksVec) {
                javaAlarmData.m_timer.cancel();
            }

            m_tasksVec.clear();
        }
    }
}
