/*
 * Holds triggers in an in-memory list and implements storage lookups, state changes and removals
 * with linear scans, each guarded by locking the list itself. State changes are allowed only for
 * active triggers. After each state change the code calls the update hook, which does nothing here
 * and lets a subclass persist the change. Query methods return new collections, so callers can
 * iterate them without holding the lock.
 */
package com.intel.wearable.platform.timeiq.triggers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;

public abstract class ABaseTriggersMemoryStorage<TriggerType extends BaseTriggerInner> implements IBaseTriggersStorage<TriggerType> {

    /**
     * Also used as the monitor for every synchronized block. A subclass that replaces this list
     * changes the object that later calls lock on.
     */
    protected ArrayList<TriggerType> m_data = new ArrayList<>();

    public ABaseTriggersMemoryStorage(){
    }

    @Override
    public boolean addTrigger(TriggerType trigger) {
        synchronized (m_data) {
            // Duplicates are not checked, so the same trigger can be stored twice.
            return m_data.add(trigger);
        }
    }

    @Override
    public TriggerType getTrigger(String triggerId) {
        synchronized (m_data) {
            TriggerType result = null;
            // Linear search that returns the first trigger with a matching id, or null if none
            // matches.
            for (TriggerType trigger : m_data) {
                if (trigger.getId().equals(triggerId)) {
                    result = trigger;
                    break;
                }
            }
            return result;
        }
    }

    @Override
    public boolean setTriggerAsTriggered(TriggerType trigger) {
        synchronized (m_data) {
            // A null or inactive trigger is refused with false, and update is skipped. Callers
            // such as delayTrigger rely on this to ignore a trigger removed during the delay.
            boolean succeed = trigger != null && trigger.isActive();
            if (succeed) {
                trigger.setTriggered();
                update(trigger);
            }
            return succeed;
        }
    }

    @Override
    public boolean setTriggerAsEnded(TriggerType trigger) {
        synchronized (m_data) {
            // No active check here. It always returns true, whatever update returns.
            trigger.setEnded();
            update(trigger);
            return true;
        }
    }

    @Override
    public boolean setTriggerAsOverdue(TriggerType trigger) {
        synchronized (m_data) {
            boolean succeed = trigger != null && trigger.isActive();
            if (succeed) {
                trigger.setOverdue();
                update(trigger);
            }
            return succeed;
        }
    }

    @Override
    public boolean removeTrigger(TriggerType trigger){
        synchronized (m_data){
            return removeTriggerNonSynchronized(trigger);
        }
    }

    /**
     * Callers must already hold the lock on m_data. Null returns false; otherwise only the first
     * equal element is removed.
     */
    protected boolean removeTriggerNonSynchronized(TriggerType trigger){
        return trigger!=null?m_data.remove(trigger):false;
    }

    @Override
    public boolean removeTriggers(Collection<TriggerType> triggers){
        synchronized (m_data){
            return removeTriggersNonSynchronized(triggers);
        }
    }

    @Override
    public boolean removeAllTriggers(String listenerId){
        // Matches are collected first, because removing from m_data while the for-each runs over
        // it would throw ConcurrentModificationException.
        Collection<TriggerType> removeList = new ArrayList<>();
        synchronized (m_data){
            for (TriggerType trigger : m_data){
                if (trigger.getListenerId().equals(listenerId)){
                    removeList.add(trigger);
                }
            }
            return removeTriggersNonSynchronized(removeList);
        }
    }

    public boolean removeTriggersNonSynchronized(Collection<TriggerType> triggers){
        boolean res = true;
        for (TriggerType trigger : triggers){
            // The non-short-circuit & still attempts every removal after a failure. The result is
            // true only if every removal succeeded, and true for an empty collection.
            res = removeTriggerNonSynchronized(trigger) & res;
        }
        return res;
    }

    @Override
    public Collection<TriggersListenerList<TriggerType>> splitToListeners(Collection<TriggerType> triggers){
        // Groups triggers by listener id. For example, [t1(A), t2(B), t3(A)] gives A:[t1,t3] and
        // B:[t2]. Group order follows HashMap iteration and is unspecified. Null input gives an
        // empty collection.
        HashMap<String,TriggersListenerList<TriggerType>> listenerToTriggers = new HashMap<>();
        if (triggers != null) {
            for (TriggerType trigger : triggers) {
                String listenerId = trigger.getListenerId();
                TriggersListenerList<TriggerType> list = listenerToTriggers.get(listenerId);
                if (list == null) {
                    list = new TriggersListenerList<>(listenerId);
                    listenerToTriggers.put(listenerId, list);
                }
                list.add(trigger);
            }
        }
        return listenerToTriggers.values();
    }

    @Override
    public Collection<TriggerType> getTriggers(String listenerId, EnumSet<TriggerStatus> status) {
        Collection<TriggerType> result = new ArrayList<>();
        // A null status set returns an empty list rather than every trigger. Triggers with a null
        // outer status are never returned.
        if (status != null) {
            synchronized (m_data) {
                for (TriggerType trigger : m_data) {
                    if (trigger != null && trigger.getListenerId().equals(listenerId)) {
                        TriggerStatus statusOuter = trigger.getStatusOuter();
                        if (statusOuter != null && status.contains(statusOuter)) {
                            result.add(trigger);
                        }
                    }
                }
            }
        }
        return result;
    }

    @Override
    public Collection<TriggerType> getAllTriggersByStatus(EnumSet<TriggerStatus> status) {
        Collection<TriggerType> result = new ArrayList<>();
        if (status != null) {
            synchronized (m_data) {
                for (TriggerType trigger : m_data) {
                    if (trigger != null) {
                        TriggerStatus statusOuter = trigger.getStatusOuter();
                        if (statusOuter != null && status.contains(statusOuter)) {
                            result.add(trigger);
                        }
                    }
                }
            }
        }
        return result;
    }


    @Override
    public Collection<TriggerType> getAllTriggers(String listenerId){
        ArrayList<TriggerType> res = new ArrayList<>();
        synchronized (m_data) {
            for (TriggerType trigger : m_data) {
                if (trigger.getListenerId().equals(listenerId)) {
                    res.add(trigger);
                }
            }
            return res;
        }
    }

    @Override
    public Collection<TriggerType> getAllTriggers() {
        synchronized (m_data) {
            // Copied under the lock, so callers get a snapshot that later adds and removals do not
            // affect.
            return new ArrayList<>(m_data);
        }
    }

    @Override
    public boolean isEmpty() {
        synchronized (m_data) {
            return m_data.isEmpty();
        }
    }

    /**
     * Persistence hook called after each state change. The in-memory version reports success
     * without doing anything.
     */
    protected boolean update(TriggerType trigger){
        return true;
    }

    @Override
    public void reloadStorage() {
        // do nothing
    }

}
