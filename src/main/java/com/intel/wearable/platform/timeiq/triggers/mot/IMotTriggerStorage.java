/*
 * Extends the generic trigger storage for MOT triggers with one query that selects triggers
 * matching a motion-type change, grouped per listener, given the new and previous types.
 */
package com.intel.wearable.platform.timeiq.triggers.mot;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.triggers.IBaseTriggersStorage;
import com.intel.wearable.platform.timeiq.triggers.TriggersListenerList;

import java.util.Collection;

/**
 * a specific base trigger interface
 */
public interface IMotTriggerStorage extends IBaseTriggersStorage<MotTriggerInner> {
	Collection<TriggersListenerList<MotTriggerInner>> getTriggersWithTypes(MotType target,MotType source);
}
