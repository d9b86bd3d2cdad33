package com.intel.wearable.platform.timeiq.triggers;

import java.util.Collection;
import java.util.EnumSet;

/**
 * Manages in-memory triggers of one kind. It reports firing and overdue batches to the managers
 * listener and per-trigger transitions to the lifecycle listener.
 */
public interface IBaseTriggersManager<T extends ITriggerInner> {

    void start(IManagersListener managersListener, ITriggerLifeCycleListener iTriggerLifeCycleListener);

    /**
     * this method will add the trigger to the manager.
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
     * this method will remove the trigger from the manager
     *
     * @return true if was removed.
     */
    boolean removeTrigger(T trigger);

    /**
     * this method will cancel the trigger
     */
    void cancelTrigger(T trigger);

    //read only methods...
    T getTrigger(String triggerId);

    /**
     * get triggers by listener.
     */
    Collection<T> getTriggers(String listenerId, EnumSet<TriggerStatus> statuses);

    /**
     * get all triggers.
     */
    Collection<T> getAllTriggers(String requestedState);

    /**
     * remove all triggers for a given listener
     */
    void removeAllTriggers(String listenerId);

    /**
     * Makes the manager pick up the current contents of its storage.
     */
    void refreshStorage();

    void onDestroy();

    /**
     * Called after a data restore. It takes the same listeners as start because the manager is set
     * up again.
     */
    void restartAfterRestore(IManagersListener managersListener, ITriggerLifeCycleListener iTriggerLifeCycleListener);
}
