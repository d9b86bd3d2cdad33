/*
 * Shared selection logic for both MOT trigger storages: given a storage's backing list, it keeps
 * active triggers that fit a motion-type change and lets that storage group them by listener.
 */
package com.intel.wearable.platform.timeiq.triggers.mot;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.triggers.mot.MotTransition;
import com.intel.wearable.platform.timeiq.triggers.IBaseTriggersStorage;
import com.intel.wearable.platform.timeiq.triggers.TriggersListenerList;

import java.util.ArrayList;
import java.util.Collection;

/**
 * common MOT data calculations
 */
class MotDataHelper {

	static Collection<TriggersListenerList<MotTriggerInner>> getTriggersWithType(IBaseTriggersStorage<MotTriggerInner> triggerStorage, MotType targetType, MotType sourceType, final ArrayList<MotTriggerInner> data) {
		ArrayList<MotTriggerInner> triggersInner = new ArrayList<>();
		// Locks on the storage's own list so iteration does not overlap other code synchronized on
		// it.
		synchronized (data) {
			for (MotTriggerInner motTriggerInner : data) {
				if ((motTriggerInner != null) && motTriggerInner.isActive()) {
					MotType motType = motTriggerInner.getMotType();
					boolean isSourceState = false;
					MotTransition motTransition = motTriggerInner.getMotTransition();
					// START and DURING triggers match the new (target) type, and triggers with any
					// other transition match the previous (source) type; for a change from type A
					// to type B this selects B triggers with START or DURING plus A triggers with
					// other transitions.
					if(motTransition.equals(MotTransition.START) || motTransition.equals(MotTransition.DURING)) {
						isSourceState = true;
					}
					if((motType.equals(targetType) && isSourceState) // adding target triggers with target expected state
							|| (motType.equals(sourceType) && !isSourceState)){ // adding source triggers with source expected state
						triggersInner.add(motTriggerInner);
					}
				}
			}
		}
		return triggerStorage.splitToListeners(triggersInner);
	}

}
