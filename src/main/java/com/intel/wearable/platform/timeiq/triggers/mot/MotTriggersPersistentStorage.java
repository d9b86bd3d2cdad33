/*
 * Persistent MOT trigger storage that answers the motion-type query the same way as the in-memory
 * storage, by filtering its data list through MotDataHelper.
 */
package com.intel.wearable.platform.timeiq.triggers.mot;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.triggers.ABaseTriggersPersistentStorage;
import com.intel.wearable.platform.timeiq.triggers.TriggersListenerList;

import java.util.Collection;

/**
 * persistent motTrigger storage
 */
public class MotTriggersPersistentStorage extends ABaseTriggersPersistentStorage<MotTriggerInner> implements IMotTriggerStorage {


    public MotTriggersPersistentStorage(){
        super();
    }

    /**
     * Reports MotTriggerInner as the element type handled by the persistent base class.
     */
    @Override
    public Class<MotTriggerInner> getClassType() {
        return MotTriggerInner.class;
    }

    @Override
    public Collection<TriggersListenerList<MotTriggerInner>> getTriggersWithTypes(MotType targetType, MotType sourceType) {
        return MotDataHelper.getTriggersWithType(this,targetType,sourceType,m_data);
    }

}
