/*
 * Keeps a registry of triggers on top of a storage object and reports each state change to two
 * listeners: a lifecycle listener for every transition, and a managers listener that receives
 * fired or overdue triggers grouped by listener id. start must run before any other call, because
 * the listener fields are set only there and every mutating path calls them. Mutations and reads
 * all run under one static lock. Subclasses react through the three hooks, and fire triggers
 * either one at a time by id after a short timer delay, or in bulk through setAsTriggered and
 * setAsOverdue.
 */
package com.intel.wearable.platform.timeiq.triggers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Timer;
import java.util.TimerTask;

public abstract class ABaseTriggersManager<StorageType extends IBaseTriggersStorage<TriggerType>,TriggerType extends ITriggerInner> implements IBaseTriggersManager<TriggerType> {

    /**
     * Static, so every manager instance of every subclass serializes on this single lock,
     * including the timer threads started by delayTrigger and delayOverdue.
     */
    private static final Object m_lock = new Object();
    /**
     * Delay in milliseconds passed to Timer.schedule.
     */
    private static final long DELAY_TRIGGER_TIME = 10;

    protected IManagersListener m_triggerListener;
    protected ITriggerLifeCycleListener m_triggerLifeCycleListener;
    protected StorageType m_triggerStorage;

    protected ABaseTriggersManager(StorageType storage){
        this.m_triggerStorage = storage;
    }

    protected abstract boolean onTriggerAdded(TriggerType trigger);
    protected abstract void onTriggerSetAsTriggered(final TriggerType trigger);
    protected abstract void onTriggerSetAsOverdue(final TriggerType trigger);

    @Override
    public boolean addTrigger(TriggerType trigger){
        synchronized (m_lock){
            trigger.setRegistered();
            boolean res = m_triggerStorage.addTrigger(trigger);
            if (res){
                m_triggerLifeCycleListener.onTriggerRegistered(trigger);
                res = onTriggerAdded(trigger);
            }
            return res;
        }
    }

    @Override
    public void start(IManagersListener triggerListener, ITriggerLifeCycleListener triggerLifeCycleListener) {
        m_triggerListener = triggerListener;
        m_triggerLifeCycleListener = triggerLifeCycleListener;
    }

    @Override
    public boolean removeTrigger(TriggerType trigger){
        synchronized (m_lock){
            boolean res = false;
            if (trigger != null) {
                res = m_triggerStorage.removeTrigger(trigger);
                if (res){
                    m_triggerLifeCycleListener.onTriggerRemoved(trigger);
                }
                cancelTrigger(trigger);
            }
            return res;
        }
    }

    @Override
    public void removeAllTriggers(String listenerId){
        synchronized (m_lock){
            Collection<TriggerType> triggerList = m_triggerStorage.getAllTriggers(listenerId);
            m_triggerStorage.removeAllTriggers(listenerId);
            for (TriggerType trigger : triggerList){
                cancelTrigger(trigger);
            }
        }
    }

    @Override
    public TriggerType getTrigger(String triggerId){
        synchronized (m_lock){
            return m_triggerStorage.getTrigger(triggerId);
        }
    }

    @Override
    public Collection<TriggerType> getAllTriggers(String listenerId){
        synchronized (m_lock){
           return m_triggerStorage.getAllTriggers(listenerId);
        }
    }

    @Override
    public Collection<TriggerType> getTriggers(String listenerId, EnumSet<TriggerStatus> status){
        synchronized (m_lock){
            return m_triggerStorage.getTriggers(listenerId,status);
        }
    }

    @Override
    public boolean setTriggerAsEnded(TriggerType trigger) {
        synchronized (m_lock) {
            boolean ret = m_triggerStorage.setTriggerAsEnded(trigger);
            if (ret) {
                m_triggerLifeCycleListener.onTriggerEnded(trigger);
            }
            return ret;
        }
    }

    /**
     * after a short delay, marks the trigger as triggered and notifies its listener
     * @param triggerId
     */
    protected void delayTrigger(final String triggerId){
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (m_lock) {
                    TriggerType trigger = m_triggerStorage.getTrigger(triggerId);
                    boolean ret = m_triggerStorage.setTriggerAsTriggered(trigger);
                    if (ret) {
                        // Order is lifecycle listener, then subclass hook, then the managers
                        // listener. The managers listener gets a one-element list wrapped in its
                        // listener group by splitToListeners.
                        m_triggerLifeCycleListener.onTriggerTriggered(trigger);
                        onTriggerSetAsTriggered(trigger);
                        Collection<TriggerType> triggerList = new ArrayList<>();
                        triggerList.add(trigger);
                        Collection<TriggersListenerList<TriggerType>> listenerCollection = m_triggerStorage.splitToListeners(triggerList);
                        m_triggerListener.onTrigger(listenerCollection);
                    }
                }
            }
        }, DELAY_TRIGGER_TIME);
    }

    /**
     * Mirror of delayTrigger for the overdue state. It uses the same 10 ms delay and notification
     * order, but calls onTriggerOverdue on both listeners.
     */
    protected void delayOverdue(final String triggerId){
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (m_lock) {
                    TriggerType trigger = m_triggerStorage.getTrigger(triggerId);
                    boolean ret = m_triggerStorage.setTriggerAsOverdue(trigger);
                    if (ret) {
                        m_triggerLifeCycleListener.onTriggerOverdue(trigger);
                        onTriggerSetAsOverdue(trigger);
                        Collection<TriggerType> triggerList = new ArrayList<>();
                        triggerList.add(trigger);
                        Collection<TriggersListenerList<TriggerType>> listenerCollection = m_triggerStorage.splitToListeners(triggerList);
                        m_triggerListener.onTriggerOverdue(listenerCollection);
                    }
                }
            }
        }, DELAY_TRIGGER_TIME);
    }

    /**
     * Marks each trigger that storage accepts as triggered. It notifies the lifecycle listener and
     * the hook, but not the managers listener, so the caller delivers the result. Null input
     * returns null. Each input group yields one output group, even if empty. For example, A:[t1
     * active, t2 not active] and B:[] give A:[t1], B:[].
     */
    protected Collection<TriggersListenerList<TriggerType>> setAsTriggered(Collection<TriggersListenerList<TriggerType>> triggers) {
        Collection<TriggersListenerList<TriggerType>> result = null;
        if (triggers != null) {
            result = new ArrayList<>();
            synchronized (m_lock) {
                for (TriggersListenerList<TriggerType> listenerList : triggers) {
                    Collection<TriggerType> curList = listenerList.getList();
                    TriggersListenerList<TriggerType> triggeredPerListener = new TriggersListenerList<>(listenerList.getListenerId());
                    // A group with a null list still yields an empty group carrying the same
                    // listener id.
                    if (curList != null) {
                        for (TriggerType trigger : curList) {
                            boolean ret = m_triggerStorage.setTriggerAsTriggered(trigger);
                            if (ret) {
                                m_triggerLifeCycleListener.onTriggerTriggered(trigger);
                                onTriggerSetAsTriggered(trigger);
                                triggeredPerListener.add(trigger);
                            }
                        }
                    }
                    result.add(triggeredPerListener);
                }
            }
        }
        return result;
    }

    /**
     * marks the given triggers as overdue in storage
     * @param triggers - collection of triggers per listener
     * @return - per listener, the triggers that were set as overdue
     */
    protected Collection<TriggersListenerList<TriggerType>> setAsOverdue(Collection<TriggersListenerList<TriggerType>> triggers) {
        // Same shape as setAsTriggered: null in gives null out, and every input listener keeps a
        // possibly empty group.
        Collection<TriggersListenerList<TriggerType>> result = null;
        if (triggers != null) {
            result = new ArrayList<>();
            synchronized (m_lock) {
                for (TriggersListenerList<TriggerType> listenerList : triggers) {
                    Collection<TriggerType> curList = listenerList.getList();
                    TriggersListenerList<TriggerType> OverduePerListener = new TriggersListenerList<>(listenerList.getListenerId());
                    if (curList != null) {
                        for (TriggerType trigger : curList) {
                            boolean ret = m_triggerStorage.setTriggerAsOverdue(trigger);
                            if (ret) {
                                m_triggerLifeCycleListener.onTriggerOverdue(trigger);
                                onTriggerSetAsOverdue(trigger);
                                OverduePerListener.add(trigger);
                            }
                        }
                    }
                    result.add(OverduePerListener);
                }
            }
        }
        return result;
    }

    @Override
    public void onDestroy(){
        // Only cancels the stored triggers. Storage contents and timers already scheduled by
        // delayTrigger or delayOverdue are left as they are.
        cancelAllTriggers();
    }

    private void cancelAllTriggers(){
         synchronized (m_lock){
             Collection<TriggerType> allTriggers = m_triggerStorage.getAllTriggers();
             for (TriggerType trigger : allTriggers){
                 cancelTrigger(trigger);
             }
        }
    }

    @Override
    public void refreshStorage(){
        // Runs outside the lock, so it can overlap with other calls.
        m_triggerStorage.reloadStorage();
    }

}
