/*
 * Storage contract shared by the memory and persistent charge storages, adding a query for active
 * triggers of one charge type grouped into listener lists.
 */
package com.intel.wearable.platform.timeiq.triggers.charge;

import com.intel.wearable.platform.timeiq.api.triggers.charge.ChargeTriggerType;
import com.intel.wearable.platform.timeiq.triggers.IBaseTriggersStorage;
import com.intel.wearable.platform.timeiq.triggers.TriggersListenerList;

import java.util.Collection;

public interface IChargeTriggerStorage extends IBaseTriggersStorage<ChargeTriggerInner> {
    Collection<TriggersListenerList<ChargeTriggerInner>> getTriggersWithType(ChargeTriggerType chargeTriggerType);
}
