package com.intel.wearable.platform.timeiq.triggers;

import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;

import java.util.Collection;
import java.util.EnumSet;

/**
 * Public trigger API. Triggers are stored per listener id, and callbacks are attached with
 * addTriggerListener.
 */
public interface ITriggersManager {

    /**
     * add a trigger to the scheduler
     */
    Result addTrigger(ITrigger trigger, String listenerId);

    /**
     * remove a trigger.
     */
    boolean removeTrigger(String id);

    /**
     * remove all triggers for a given listener.
     */
    void removeAllTriggers(String listenerId);

    /**
     * get ITrigger by id.
     */
    ITrigger getTrigger(String id);

    /**
     * get ITrigger by status.
     */
    Collection<ITrigger> getTriggers(String listenerId, EnumSet<TriggerStatus> requestedStates);

    /**
     * add a listener to the trigger.
     */
    void addTriggerListener(String listenerId, ITriggerListener listenerListener);

    /**
     * stop all timeiq triggers but without removing the DB.
     */
    void onDestroy();
}
