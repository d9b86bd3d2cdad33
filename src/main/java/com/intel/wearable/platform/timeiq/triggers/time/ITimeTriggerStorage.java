package com.intel.wearable.platform.timeiq.triggers.time;

import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.triggers.IBaseTriggersStorage;
import com.intel.wearable.platform.timeiq.triggers.TriggersListenerList;

import java.util.Collection;

/**
 * Storage for time triggers. Both queries return only active triggers, grouped by listener through
 * splitToListeners.
 */
public interface ITimeTriggerStorage extends IBaseTriggersStorage<TimeTriggerInner> {

	/**
	 * @return all active triggers with triggerTime at or before the given triggerTime.
	 */
	Collection<TriggersListenerList<TimeTriggerInner>> getAllTriggersForTime(long triggerTime);


	/**
	 * @return all overdue triggers with BEFORE_LEAVE_TO type
	 */
	Collection<TriggersListenerList<TimeTriggerInner>> getAllTriggersEndedForTime(long triggerTime, ITSOTimeUtil timeUtil);

}
