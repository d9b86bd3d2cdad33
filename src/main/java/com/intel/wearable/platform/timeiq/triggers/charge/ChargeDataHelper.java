/*
 * Selects the active charge triggers of one type from a storage's backing list and groups them by
 * listener through that storage; the memory and persistent charge storages both delegate here.
 */
package com.intel.wearable.platform.timeiq.triggers.charge;

import com.intel.wearable.platform.timeiq.api.triggers.charge.ChargeTriggerType;
import com.intel.wearable.platform.timeiq.triggers.IBaseTriggersStorage;
import com.intel.wearable.platform.timeiq.triggers.TriggersListenerList;

import java.util.ArrayList;
import java.util.Collection;

class ChargeDataHelper {

    /**
     * The list is copied under its own lock, so splitToListeners runs after the lock is released;
     * a null type matches nothing and gives an empty selection.
     */
    static Collection<TriggersListenerList<ChargeTriggerInner>> getTriggersWithType(IBaseTriggersStorage<ChargeTriggerInner> storage, ChargeTriggerType chargeTriggerType, ArrayList<ChargeTriggerInner> data){
        ArrayList<ChargeTriggerInner> matchedTypeTriggers = new ArrayList<>();
        synchronized (data) {
            for (ChargeTriggerInner trigger : data) {
                if (isTriggerMatchType(trigger, chargeTriggerType)) {
                    matchedTypeTriggers.add(trigger);
                }
            }
        }
        return storage.splitToListeners(matchedTypeTriggers);
    }

    private static boolean isTriggerMatchType(ChargeTriggerInner trigger, ChargeTriggerType chargeTriggerType) {
        return (chargeTriggerType != null && trigger != null && chargeTriggerType.equals(trigger.getChargeTriggerType()) && trigger.isActive());
    }
}
