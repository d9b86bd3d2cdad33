package com.intel.wearable.platform.timeiq.triggers;

/**
 * Adds ending and lifecycle subscription on top of the public API.
 */
public interface ITriggersManagerInner extends ITriggersManager {

    /**
     * when trigger ends we will call this method.
     */
    boolean endTrigger(String triggerId);

    /**
     * register to trigger life cycle.
     */
    void registerForTriggerLifeCycle(ITriggerLifeCycleListener triggerLifeCycleListener);

    /**
     * Stops callbacks to a listener added with registerForTriggerLifeCycle.
     */
    void unregisterForTriggerLifeCycle(ITriggerLifeCycleListener triggerLifeCycleListener);

}
