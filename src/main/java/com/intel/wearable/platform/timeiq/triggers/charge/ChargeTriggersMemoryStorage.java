/*
 * Keeps charge triggers in memory and answers type queries by passing its backing list m_data to
 * ChargeDataHelper, which filters the active triggers of that type and groups them through this
 * storage.
 */
package com.intel.wearable.platform.timeiq.triggers.charge;

import com.intel.wearable.platform.timeiq.api.triggers.charge.ChargeTriggerType;
import com.intel.wearable.platform.timeiq.triggers.ABaseTriggersMemoryStorage;
import com.intel.wearable.platform.timeiq.triggers.TriggersListenerList;

import java.util.Collection;

public class ChargeTriggersMemoryStorage extends ABaseTriggersMemoryStorage<ChargeTriggerInner> implements IChargeTriggerStorage {
    public ChargeTriggersMemoryStorage() {
        super();
    }

    @Override
    public Collection<TriggersListenerList<ChargeTriggerInner>>  getTriggersWithType(ChargeTriggerType chargeTriggerType){
        return ChargeDataHelper.getTriggersWithType(this,chargeTriggerType,m_data);
    }
}
