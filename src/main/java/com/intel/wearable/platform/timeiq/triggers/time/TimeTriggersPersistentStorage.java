/*
 * Answers the due and overdue queries for persisted time trigger records through the same
 * TimeDataHelper scans as the memory storage, run over its loaded record list. It names
 * TimeTriggerInner as its record class.
 */
package com.intel.wearable.platform.timeiq.triggers.time;

import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.triggers.ABaseTriggersPersistentStorage;
import com.intel.wearable.platform.timeiq.triggers.TriggersListenerList;

import java.util.Collection;

public class TimeTriggersPersistentStorage extends ABaseTriggersPersistentStorage<TimeTriggerInner> implements ITimeTriggerStorage {

    @Override
    public Collection<TriggersListenerList<TimeTriggerInner>> getAllTriggersForTime(final long triggerTime) {
        return TimeDataHelper.getAllTriggersForTime(this, triggerTime, m_data);
    }

    @Override
    public Collection<TriggersListenerList<TimeTriggerInner>> getAllTriggersEndedForTime(final long triggerTime, final ITSOTimeUtil timeUtil) {
        return TimeDataHelper.getAllTriggersEndedForTime(this, triggerTime, m_data, timeUtil);
    }

    @Override
    public Class<TimeTriggerInner> getClassType() {
        return TimeTriggerInner.class;
    }

}
