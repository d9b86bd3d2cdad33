/*
 * In-memory MOT trigger storage; its one added query delegates to MotDataHelper with the base
 * class's data list, which the helper synchronizes on while filtering.
 */
package com.intel.wearable.platform.timeiq.triggers.mot;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.triggers.ABaseTriggersMemoryStorage;
import com.intel.wearable.platform.timeiq.triggers.TriggersListenerList;

import java.util.Collection;

/**
 * motTrigger storage in memory
 */
public class MotTriggersMemoryStorage extends ABaseTriggersMemoryStorage<MotTriggerInner> implements IMotTriggerStorage {

    @Override
    public Collection<TriggersListenerList<MotTriggerInner>> getTriggersWithTypes(MotType targetType, MotType sourceType) {
        // Passes itself so the helper can call splitToListeners to group the result.
        return MotDataHelper.getTriggersWithType(this, targetType, sourceType, m_data);
    }

}
