/*
 * Keeps time trigger records in memory. It answers the due and overdue queries by passing its own
 * record list to the shared TimeDataHelper scans, with itself as the storage that groups the
 * results by listener.
 */
package com.intel.wearable.platform.timeiq.triggers.time;

import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.triggers.ABaseTriggersMemoryStorage;
import com.intel.wearable.platform.timeiq.triggers.TriggersListenerList;

import java.util.Collection;

public class TimeTriggersMemoryStorage extends ABaseTriggersMemoryStorage<TimeTriggerInner> implements ITimeTriggerStorage {

    @Override
    public Collection<TriggersListenerList<TimeTriggerInner>> getAllTriggersForTime(final long triggerTime) {
        return TimeDataHelper.getAllTriggersForTime(this, triggerTime, m_data);
    }

    @Override
    public Collection<TriggersListenerList<TimeTriggerInner>> getAllTriggersEndedForTime(final long triggerTime, final ITSOTimeUtil timeUtil) {
        return TimeDataHelper.getAllTriggersEndedForTime(this, triggerTime, m_data, timeUtil);
    }


}
