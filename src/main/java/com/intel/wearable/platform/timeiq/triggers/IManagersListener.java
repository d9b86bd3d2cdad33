/*
 * Receives, from a trigger manager, the triggers that fired or became overdue, grouped per
 * listener.
 */
package com.intel.wearable.platform.timeiq.triggers;

import java.util.Collection;

public interface IManagersListener<T extends ITriggerInner> {
    void onTrigger(Collection<TriggersListenerList<T>> triggeredTriggers);

    void onTriggerOverdue(Collection<TriggersListenerList<T>> expiredList);
}
