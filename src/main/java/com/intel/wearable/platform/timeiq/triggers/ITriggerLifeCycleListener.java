/*
 * Gets one callback per trigger for each lifecycle step: registered, triggered, overdue, ended and
 * removed.
 */
package com.intel.wearable.platform.timeiq.triggers;

public interface ITriggerLifeCycleListener {

    void onTriggerRegistered(ITriggerInner trigger);

    void onTriggerTriggered(ITriggerInner trigger);

    void onTriggerOverdue(ITriggerInner trigger);

    void onTriggerEnded(ITriggerInner trigger);

    void onTriggerRemoved(ITriggerInner trigger);

}
