package com.intel.wearable.platform.timeiq.triggers;

import java.util.Collection;
import java.util.EnumSet;

/**
 * Persistent store for one trigger kind. The state-changing methods return whether the stored
 * trigger actually changed.
 */
public interface IBaseTriggersStorage<T extends ITriggerInner> {

    /**
     * this method will add the trigger to the storage if not already exist.
     * if exist, will update the trigger.
     *
     * @param trigger the trigger
     * @return true if added/ updated.
     */
    boolean addTrigger(T trigger);

    /**
     * this method will change the state to ENDED.
     *
     * @return true if trigger ended.
     */
    boolean setTriggerAsEnded(T trigger);

    /**
     * this method will change the state to OVERDUE.
     *
     * @return true if trigger is overdue.
     */
    boolean setTriggerAsOverdue(T trigger);

    /**
     * this method will change the state to TRIGGERED.
     *
     * @return true if trigger triggered.
     */
    boolean setTriggerAsTriggered(T trigger);

    /**
     * this method will remove the trigger from the storage
     *
     * @return true if was removed.
     */
    boolean removeTrigger(T trigger);


    /**
     * Removes a batch of triggers. The return value reports whether any was removed.
     */
    boolean removeTriggers(Collection<T> triggers);

    /**
     * reload from disk.
     */
    void reloadStorage();

    //read only methods...
    T getTrigger(String triggerId);

    /**
     * get triggers of a listener by status.
     */
    Collection<T> getTriggers(String listenerId, EnumSet<TriggerStatus> statuses);

    /**
     * Returns triggers for every listener that are in any of the given outward statuses.
     */
    Collection<T> getAllTriggersByStatus(EnumSet<TriggerStatus> statuses);

    /**
     * get triggers by listener.
     */
    Collection<T> getAllTriggers(String listenerId);

    /**
     * get all triggers.
     */
    Collection<T> getAllTriggers();

    /**
     * remove all triggers for a given listener
     */
    boolean removeAllTriggers(String listenerId);

    boolean isEmpty();

    /**
     * Groups the given triggers by listener id, so that each listener gets its own batch.
     */
    Collection<TriggersListenerList<T>> splitToListeners(Collection<T> triggers);
}
