package com.intel.wearable.platform.timeiq.common.timer;

import com.intel.wearable.platform.timeiq.common.factory.CommonClassPool;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.PriorityQueue;
import java.util.concurrent.TimeUnit;

/**
 * This class collects alarm listeners and collectively sets their alarms to the alarm provider
 */
public class TSOAlarmManager implements IAlarmProviderListener, ITSOAlarmManager {

    protected static final String TAG = "TSO " + TSOAlarmManager.class.getSimpleName();

    private HashMap<String, ITSOAlarmListener> m_listenerHash;

    protected final PriorityQueue<TSOAlarmData> m_exactAlarmsQueue;
    protected final PriorityQueue<TSOAlarmData> m_approximateAlarmsQueue;

    private final IAlarmProvider m_alarmProvider;

    private final ITSOTimeUtil m_timeUtil;

    protected final ITSOLogger m_logger;

    protected final Object m_syncLock = new Object();

    //---------- Constructor --------------//

    public TSOAlarmManager(ITSOLogger logger, IAlarmProvider provider, ITSOTimeUtil timeUtil) {

        m_logger = logger;

        m_timeUtil = timeUtil;

        m_listenerHash = new HashMap<>();

        // Both queues are ordered by alarm time, so the head is the next alarm due. Only a queue's
        // head is ever set in the provider and marked active.
        m_exactAlarmsQueue = new PriorityQueue<>(11, new AlarmDataTimeComparator());
        m_approximateAlarmsQueue = new PriorityQueue<>(11, new AlarmDataTimeComparator());

        m_alarmProvider = provider;
        // Registration comes last so that a provider callback never sees unset fields.
        m_alarmProvider.register(this);
    }

    public TSOAlarmManager(ClassFactory classFactory) {
        this(CommonClassPool.getTSOLogger(), classFactory.resolve(IAlarmProvider.class), classFactory.resolve(ITSOTimeUtil.class));
    }

    public TSOAlarmManager() {
        this(ClassFactory.getInstance());
    }

    /**
     * Add listener to listeners Hash, this listener will be use with timer that will be set
     *
     * @param listener     the listener
     * @param listenerKey the key
     */
    private void addListenerToHash(ITSOAlarmListener listener, String listenerKey) {

        // The first listener stored under a key is kept. The key is built from identity, so a
        // different instance gets its own entry.
        if (!m_listenerHash.containsKey(listenerKey)) {
            m_listenerHash.put(listenerKey, listener);
        }
    }

    /**
     * Build listener Key for hashing the listener, {class name}+{hash code of listener)
     *
     * @param listener the listener
     * @return listener key
     */
    protected String getListenerKey(ITSOAlarmListener listener) {
        // Uses the identity hash rather than hashCode(), so listeners that are equal() but
        // separate objects get different keys.
        return listener.getClass().getName() + Integer.toHexString(System.identityHashCode(listener));
    }


    @Override
    public void setApproximateAlarm(ITSOAlarmListener listener, String action, String alarmId, String data, long timeInMillisec) {
        setAlarm(listener, action, alarmId, data, timeInMillisec, true);
    }


    @Override
    public void setExactAlarm(ITSOAlarmListener listener, String action, String alarmId, String data, long timeInMillisec) {
        setAlarm(listener, action, alarmId, data, timeInMillisec, false);
    }


    /**
     * Set alarm in correspond queue
     *
     * @param listener       the listener to set alarm for
     * @param action         alarm action string
     * @param alarmId        alarm id
     * @param data           additional alarm data to be send on callback
     * @param timeInMillisec time until alarm should happen
     * @param isApproximate  true - use approximate timer type, false to use exact timer type
     */
    private void setAlarm(ITSOAlarmListener listener, String action, String alarmId, String data, long timeInMillisec, boolean isApproximate) {

        // Reject invalid params
        if (listener == null || alarmId == null || alarmId.length() <= 0) {
            throw new IllegalArgumentException("TSOAlarmManager.setAlarm: listener must not be null and alarmId must not be empty");
        }

        // Cancel, enqueue and provider update run under one lock so the "only the head is active"
        // rule holds between steps.
        synchronized (m_syncLock) {

            // Remove an existing alarm with the same id, cancelling it in the provider if active
            cancelAlarmInternal(listener, alarmId);

            String listenerKey = getListenerKey(listener);
            addListenerToHash(listener, listenerKey);

            // Override hashCode, listener + alarmId is unique
            int hashCode = (alarmId + listenerKey).hashCode();

            // Absolute alarm time
            long timeToAlarm = m_timeUtil.getCurrentTimeMillis() + timeInMillisec;

            // Make object to be set in queue according to it's time
            TSOAlarmData alarmDataToSet = createAlarmData(action, alarmId, listenerKey, hashCode, data, timeToAlarm, isApproximate);

            // Add to queue alarm data and set alarm in provider if needed
            setAlarmAndAddToQueue(alarmDataToSet, timeInMillisec, isApproximate ? m_approximateAlarmsQueue : m_exactAlarmsQueue);

            m_logger.d(TAG, "setAlarm: adding: " + alarmDataToSet.toString());
        }
    }

    protected TSOAlarmData createAlarmData(String action, String alarmId, String listenerKey, int hashCode, String data, long timeInMillisec, boolean isApproximate) {
        return new TSOAlarmData(action, alarmId, listenerKey, hashCode, data, timeInMillisec, isApproximate);
    }

    /**
     * This method adds the alarm to the queue and sets it in the provider if it becomes the head of the queue
     *
     * @param alarmDataToSet the alarm to add
     * @param timeInMillisec time until alarm should happen
     * @param targetQueue    either Approximate or Exact alarms queue
     */
    private void setAlarmAndAddToQueue(TSOAlarmData alarmDataToSet, long timeInMillisec, PriorityQueue<TSOAlarmData> targetQueue) {

        // queue is empty - just add
        if (targetQueue.isEmpty()) {
            // An empty queue means nothing is set in the provider, so the new alarm becomes the
            // head and must be set.
            targetQueue.add(alarmDataToSet);
            addAlarmToProvider(alarmDataToSet);
        }
        // Queue is not empty -
        else {
            long timeToAlarm = alarmDataToSet.m_alarmTime;
            TSOAlarmData peekAlarmData = targetQueue.peek();

            // Check if trigger time is before head of queue
            // Compare with <= to verify that second alarm with same time will also be added (won't be called till relevant on POP)
            if (timeToAlarm <= peekAlarmData.m_alarmTime) {
                // Cancel the next Alarm in queue
                cancelAlarmFromProvider(peekAlarmData);
                targetQueue.add(alarmDataToSet);
                addAlarmToProvider(alarmDataToSet);
            }
            //the timeToAlarm is bigger then current head of queue time so just add the alarm to queue
            else {
                // Push new alarm into queue
                targetQueue.add(alarmDataToSet);
            }
        }
    }

    /**
     * Set alarm in provider and mark it active
     *
     * @param alarmData alarm to set
     */
    private void addAlarmToProvider(TSOAlarmData alarmData) {
        m_alarmProvider.setAlarm(alarmData);
        // m_active mirrors whether the provider currently holds this alarm. Cancel and pop rely on
        // it to avoid cancelling twice.
        alarmData.m_active = true;
    }

    /**
     * Cancel alarm in provider (if not null) and mark it inactive
     *
     * @param alarmData alarm to cancel
     */
    private void cancelAlarmFromProvider(TSOAlarmData alarmData) {
        if (alarmData != null) {
            m_alarmProvider.cancelAlarm(alarmData);
            alarmData.m_active = false;
        }
    }

    @Override
    public void cancelAlarm(ITSOAlarmListener listener, String alarmId) {

        if (listener != null && alarmId != null && !alarmId.isEmpty()) {
            synchronized (m_syncLock) {
                cancelAlarmInternal(listener, alarmId);
            }
        } else {
            m_logger.e(TAG, "cancelAlarm: listener or alarmId is empty or null: listener: " + listener + " alarmId: " + alarmId);
        }
    }

    /**
     * Cancel alarm (remove alarm from queue and from provider) if exists
     *
     * @param listener - alarm listener
     * @param alarmId  - id of alarm to cancel
     */
    protected void cancelAlarmInternal(ITSOAlarmListener listener, String alarmId) {

        // An alarm in either queue can be removed. Only an active one, which is a queue head,
        // needs provider work.
        TSOAlarmData removedAlarm = removeAlarmFromQueue(getListenerKey(listener), alarmId);

        TSOAlarmData peekAlarmData = null;

        if (removedAlarm != null && removedAlarm.m_active) {

            PriorityQueue<TSOAlarmData> queue = removedAlarm.m_isApproximate ? m_approximateAlarmsQueue : m_exactAlarmsQueue;

            // The peek happens after removal, so this is the new head that takes over the provider
            // slot. It is null if the queue became empty.
            peekAlarmData = queue.peek();
            // Cancel before setting next
            cancelAlarmFromProvider(removedAlarm);
        }

        // set next alarm in queue
        if (peekAlarmData != null) {
            addAlarmToProvider(peekAlarmData);
        }
    }

    /**
     * remove alarm from queue
     *
     * @param listenerKey key of the alarm listener
     * @param alarmId     id of the alarm
     * @return the removed alarm, or null if not found
     */
    protected TSOAlarmData removeAlarmFromQueue(String listenerKey, String alarmId) {

        TSOAlarmData removedAlarm = null;

        //try approximate queue
        for (TSOAlarmData alarmData : m_approximateAlarmsQueue) {
            // The loop breaks right after remove(), so the iterator is never advanced after the
            // queue changes.
            if (alarmData.m_alarmId.equals(alarmId) && alarmData.m_listenerKey.equals(listenerKey)) {
                m_approximateAlarmsQueue.remove(alarmData);
                removedAlarm = alarmData;
                break;
            }
        }

        // alarm wasn't found in approximate queue - try exact queue
        if (removedAlarm == null) {
            for (TSOAlarmData alarmData : m_exactAlarmsQueue) {
                if (alarmData.m_alarmId.equals(alarmId) && alarmData.m_listenerKey.equals(listenerKey)) {
                    m_exactAlarmsQueue.remove(alarmData);
                    removedAlarm = alarmData;
                    break;
                }
            }
        }
        return removedAlarm;
    }


    @Override
    public void cancelAllAlarms() {
        m_logger.d(TAG, "cancelAllAlarms");
        synchronized (m_syncLock) {
            // Only alarms and queues are cleared. Registered listeners stay in the listener map.
            m_alarmProvider.cancelAllAlarms();
            m_exactAlarmsQueue.clear();
            m_approximateAlarmsQueue.clear();
        }
    }

    @Override
    public void onAlarm(boolean isApproximate, String action, String alarmId, String listenerKey, String data) {

        ArrayList<AlarmDataWithListener> alarmsToTrigger;

        synchronized (m_syncLock) {
            // Popping happens under the lock. Listeners run outside it so other threads setting or
            // cancelling alarms are not blocked by callback work.
            alarmsToTrigger = getAlarmsToPopAndSetNext(isApproximate, alarmId, listenerKey);
        }

        // Call alarmListeners on trigger time
        for (AlarmDataWithListener alarm : alarmsToTrigger) {
            // The listener can be null when its key is not in the map. Such alarms are popped but
            // not delivered.
            if (alarm.m_listener != null && alarm.m_alarmData != null) {
                m_logger.d(TAG, "onAlarm: call alarm Listener for: " + alarm.m_alarmData.toString());
                alarm.m_listener.onAlarm(alarm.m_alarmData.m_action, alarm.m_alarmData.m_alarmId, alarm.m_alarmData.m_data);
            }
        }
    }

    /**
     * Only the queue matching isApproximate is popped. The other queue and its provider alarm are
     * left as they are.
     */
    protected ArrayList<AlarmDataWithListener> getAlarmsToPopAndSetNext(boolean isApproximate, String alarmId, String listenerKey) {
        ArrayList<AlarmDataWithListener> alarmsToTrigger = new ArrayList<>();
        PriorityQueue<TSOAlarmData> queueToPop = isApproximate ? m_approximateAlarmsQueue : m_exactAlarmsQueue;
        TSOAlarmData peekAlarmData = queueToPop.peek();
        long now = m_timeUtil.getCurrentTimeMillis();

        // make sure that the head of the queue is the alarm that was triggered from the provider
        if (peekAlarmData != null && peekAlarmData.m_alarmId.equals(alarmId) && peekAlarmData.m_listenerKey.equals(listenerKey)) {

            // The provider has already fired this alarm, so no cancel is sent for it when it is
            // popped.
            peekAlarmData.m_active = false;

            // if the alarm in the queue is not in the past --> weird
            if (!isAlarmInThePast(peekAlarmData, now)) {
                // The 3-minute threshold only picks the log level. Either way the alarm is
                // delivered now.
                if ((peekAlarmData.m_alarmTime - now) > TimeUnit.MINUTES.toMillis(3)) {
                    m_logger.e(TAG, "the alarm that was triggered is in the future (> 3 min) peekAlarmData = " + peekAlarmData.toString() + " now = " + now);
                } else {
                    m_logger.w(TAG, "the alarm that was triggered is in the future (< 3 min) peekAlarmData = " + peekAlarmData.toString() + " now = " + now);
                }
                // An early provider callback clamps the head's time to now, so the pop below
                // includes it instead of waiting for a new provider alarm.
                peekAlarmData.m_alarmTime = now;
            }
        } else {
            m_logger.d(TAG, "the alarm that was triggered is not at the top of the expected queue alarmId: " + alarmId + " listenerKey: " + listenerKey + "\n peek: " + ((peekAlarmData == null) ? "null" : peekAlarmData.toString()));
        }

        // internal processing
        processPastAlarms(queueToPop, alarmsToTrigger, now);
        return alarmsToTrigger;
    }

    private void processPastAlarms(PriorityQueue<TSOAlarmData> queueToPop, ArrayList<AlarmDataWithListener> alarmsToTrigger, long now) {
        // Pop all alarms that should have triggered already
        TSOAlarmData nextAlarm = popAlarmsByTime(queueToPop, now, alarmsToTrigger);

        // set the new next alarm in provider if it exists
        if (nextAlarm != null) {
            // The next head is set in the provider only here, after every due alarm has been
            // popped.
            addAlarmToProvider(nextAlarm);
        }
    }

    /**
     * Pop all relevant alarms and return the first that should happened after timeToAlarm
     *
     * @param queueToPop   queue to pop from
     * @param timeToAlarm  time limit to pop
     * @param alarmsToPoll output alarms that triggered
     * @return the first alarm that should happened after timeToAlarm
     */
    protected TSOAlarmData popAlarmsByTime(PriorityQueue<TSOAlarmData> queueToPop, long timeToAlarm, ArrayList<AlarmDataWithListener> alarmsToPoll) {

        TSOAlarmData nextAlarm = queueToPop.peek();

        // Alarms are popped in time order while due, and equal times count as due. The first alarm
        // still in the future stops the loop and is returned.
        while (isAlarmInThePast(nextAlarm, timeToAlarm)) {

            // make sure to cancel all alarm that we don't have a "exact" equivalent for them
            // unless it is the alarm that was popped now, no need to cancel it
            if (nextAlarm.m_active) {
                // Due alarms still held by the provider are cancelled so they cannot fire again
                // after being delivered now.
                cancelAlarmFromProvider(nextAlarm);
            }

            //the alarm time is passed - add it to the alarms to trigger
            addToAlarmsToTrigger(alarmsToPoll, nextAlarm);

            // remove from queue
            queueToPop.poll();

            // get new next
            nextAlarm = queueToPop.peek();
        }

        return nextAlarm;
    }

    private boolean isAlarmInThePast(TSOAlarmData peekAlarm, long now) {
        // A null alarm is never in the past, which ends the pop loop on an empty queue.
        return peekAlarm != null && now >= peekAlarm.m_alarmTime;
    }

    /**
     * add alarm to list of alarms to trigger
     *
     * @param alarmsToPoll - collection of alarms to trigger
     * @param alarm        - this alarm will be added to the collection
     * @return - the added alarm with its listener
     */
    protected AlarmDataWithListener addToAlarmsToTrigger(ArrayList<AlarmDataWithListener> alarmsToPoll, TSOAlarmData alarm) {
        //build new alarm data with listener
        AlarmDataWithListener alarmToSend = new AlarmDataWithListener();
        alarmToSend.m_alarmData = alarm;
        // The listener is resolved at pop time and may be null when the key has no entry.
        alarmToSend.m_listener = m_listenerHash.get(alarm.m_listenerKey);

        // add alarm to list
        alarmsToPoll.add(alarmToSend);

        return alarmToSend;
    }
}
