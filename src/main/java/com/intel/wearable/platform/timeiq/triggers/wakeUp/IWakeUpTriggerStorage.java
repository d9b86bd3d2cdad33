/*
 * Storage contract for wake-up triggers, adding two queries that return matching triggers grouped
 * per listener: those due on a given day and those overdue.
 */
package com.intel.wearable.platform.timeiq.triggers.wakeUp;

import com.intel.wearable.platform.timeiq.triggers.IBaseTriggersStorage;
import com.intel.wearable.platform.timeiq.triggers.TriggersListenerList;

import java.util.Collection;

public interface IWakeUpTriggerStorage extends IBaseTriggersStorage<WakeUpTriggerInner> {

    Collection<TriggersListenerList<WakeUpTriggerInner>> getTriggersWithWakeUpDate(long currentTimeMillis);

    Collection<TriggersListenerList<WakeUpTriggerInner>> getOverdueWakeUpTriggers();

}
