/*
 * Persistent charge trigger storage: getClassType names ChargeTriggerInner as the stored class,
 * and type queries run over its list m_data through ChargeDataHelper, as in the memory storage.
 */
package com.intel.wearable.platform.timeiq.triggers.charge;

import com.intel.wearable.platform.timeiq.api.triggers.charge.ChargeTriggerType;
import com.intel.wearable.platform.timeiq.triggers.ABaseTriggersPersistentStorage;
import com.intel.wearable.platform.timeiq.triggers.TriggersListenerList;

import java.util.Collection;

public class ChargeTriggersPersistentStorage extends ABaseTriggersPersistentStorage<ChargeTriggerInner> implements IChargeTriggerStorage{
    @Override
    public Class<ChargeTriggerInner> getClassType() {
        return ChargeTriggerInner.class;
    }


    @Override
    public Collection<TriggersListenerList<ChargeTriggerInner>>  getTriggersWithType(ChargeTriggerType chargeTriggerType){
        return ChargeDataHelper.getTriggersWithType(this,chargeTriggerType,m_data);
    }
}
