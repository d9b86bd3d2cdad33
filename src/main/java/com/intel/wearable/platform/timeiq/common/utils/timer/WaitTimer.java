/*
 * Blocks the calling thread until a one-shot delay passes or another thread calls forceNotify,
 * then returns the current time from the injected time utility. The timer task and forceNotify
 * each set a reason and a pending-wake flag under one lock and then notify the waiter, which
 * consumes the flag. The reason stays readable after the wait returns until resetNotificationType
 * clears it.
 */
package com.intel.wearable.platform.timeiq.common.utils.timer;

import com.intel.wearable.platform.timeiq.common.factory.CommonClassPool;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;

import java.util.Timer;
import java.util.TimerTask;

public class WaitTimer {

    /**
     * Timer of the wait in progress, or null; a task acts only while it is still this exact
     * instance.
     */
    private Timer m_timer;
    private final Object m_alarmLock = new Object();
    /**
     * A wait never clears this, so a caller that reads it for a later wait must call
     * resetNotificationType first.
     */
    private NotifyType m_notificationType = NotifyType.None;
    /**
     * Set by the timer task or forceNotify and consumed by the waiter, so a wake is not lost.
     */
    private boolean m_wakePending = false;
    private final String TAG;
    private final ITSOTimeUtil m_timeUtil;
    private final ITSOLogger m_logger;

    public WaitTimer(String logTag, ITSOTimeUtil timeUtil, ITSOLogger logger) {
        TAG = logTag;
        m_timeUtil = timeUtil;
        m_logger = logger;
    }

    public WaitTimer(String logTag) {
        this(logTag, ClassFactory.getInstance());
    }

    public WaitTimer(String logTag, ClassFactory classFactory) {
        this(logTag, classFactory.resolve(ITSOTimeUtil.class), classFactory.resolve(ITSOLogger.class));
    }

    public void resetNotificationType() {
        m_logger.d(TAG, "resetNotificationType - timer - timerType - None");
        m_notificationType = NotifyType.None;
    }

    public NotifyType getNotificationType() {
        return m_notificationType;
    }

    public void deInit() {
        resetTimer();
    }

    /**
     * If no thread is waiting yet, the pending flag makes the next wait return at once instead of
     * after its delay.
     */
    public void forceNotify() {
        m_logger.d(TAG, "forceNotify - timer - timerType - forceNotify");
        synchronized (m_alarmLock) {
            m_notificationType = NotifyType.ForceNotify;
            m_wakePending = true;
            m_alarmLock.notify();
        }
    }

    /**
     * Wait for one of those conditions:
     * - time passed given delay
     * - forced notify
     * @param delayInMilliSeconds delay to wait in milliseconds
     * @return current time in milliseconds
     */
    public long waitWithTimerAndGetCurrentTime(final long delayInMilliSeconds) {
        resetTimer();

        final Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                synchronized (m_alarmLock) {
                    // A task that was already blocked on the lock when its wait ended finds
                    // m_timer null or replaced and returns, so it cannot leave a wake pending for
                    // the next wait.
                    if (m_timer != timer) {
                        return;
                    }
                    m_notificationType = NotifyType.TimerTimeout;
                    m_wakePending = true;
                    m_logger.d(TAG, "waitWithTimerAndGetCurrentTime - timer - run (timerType - TimerTimeout) - time PASSED after " + delayInMilliSeconds + " milliseconds");
                    m_alarmLock.notify();
                }
            }
        };
        synchronized (m_alarmLock) {
            // Scheduling while holding the lock means the task cannot run until wait releases it,
            // so even a zero delay is not missed; a negative delay makes schedule throw
            // IllegalArgumentException.
            m_timer = timer;
            m_timer.schedule(timerTask, delayInMilliSeconds);
            try {
                m_logger.d(TAG, "waitWithTimerAndGetCurrentTime - timer - wait");
                // Looping on the flag covers spurious wakeups and a wake that arrived before
                // waiting began.
                while (!m_wakePending) {
                    m_alarmLock.wait();
                }
                m_wakePending = false;
                // Cancelling here stops this wait's timer thread, so a forced wake is not followed
                // by a late timeout.
                resetTimer();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        final long alarmTime = m_timeUtil.getCurrentTimeMillis();

        m_logger.d(TAG, "waitWithTimerAndGetCurrentTime - timer - return");
        return alarmTime;
    }

    private void resetTimer() {
        m_logger.d(TAG, "waitWithTimerAndGetCurrentTime - timer - resetTimer");
        try{
            if (m_timer!=null){
                m_timer.cancel();
                m_timer.purge();
                m_timer = null;
            }
        } catch (Exception e){
            m_logger.d(TAG, "waitWithTimerAndGetCurrentTime - timer error:");
            e.printStackTrace();
        }
    }
}
