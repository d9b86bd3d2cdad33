/*
 * Holds the filtering logic that both wake-up storages share. Each query scans the storage's
 * trigger list while holding a lock on that list and collects the matching triggers. It then hands
 * them back to the same storage to be grouped by listener. Null and inactive triggers never match
 * either query.
 */
package com.intel.wearable.platform.timeiq.triggers.wakeUp;

import com.intel.wearable.platform.timeiq.api.triggers.wakeUp.IWakeUpUtils;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.triggers.IBaseTriggersStorage;
import com.intel.wearable.platform.timeiq.triggers.TriggersListenerList;

import java.util.ArrayList;
import java.util.Collection;

class WakeUpDataHelper {


    static Collection<TriggersListenerList<WakeUpTriggerInner>> getTriggersWithWakeUpDate(IBaseTriggersStorage<WakeUpTriggerInner> storage, ArrayList<WakeUpTriggerInner> m_data,
                                                                                          ITSOTimeUtil timeUtils, long currentTimeMillis) {
        ArrayList<WakeUpTriggerInner> result = new ArrayList<>();
        // Locking on the list itself keeps the scan consistent with other code that locks the same
        // list, and the grouping by listener runs after the lock is released.
        synchronized (m_data) {
            for (WakeUpTriggerInner trig : m_data) {
                if (isTriggerWithWakeUpDate(timeUtils, trig, currentTimeMillis)) {
                    result.add(trig);
                }
            }
        }
        return storage.splitToListeners(result);
    }

    private static boolean isTriggerWithWakeUpDate(ITSOTimeUtil timeUtils, WakeUpTriggerInner trig, long currentTimeMillis) {
        // Matches only active triggers whose wake-up date the time utility reports as falling on
        // the same day as currentTimeMillis.
        return trig != null && trig.isActive() && timeUtils.isInSameDay(currentTimeMillis, trig.getWakeUpDate());
    }

    static Collection<TriggersListenerList<WakeUpTriggerInner>> getOverdueWakeUpTriggers(IBaseTriggersStorage<WakeUpTriggerInner> storage, ArrayList<WakeUpTriggerInner> m_data,
                                                                                         IWakeUpUtils wakeUpUtils) {
        ArrayList<WakeUpTriggerInner> result = new ArrayList<>();
        synchronized (m_data) {
            for (WakeUpTriggerInner trig : m_data) {
                if (isTriggerOverdueWakeUpTrigger(wakeUpUtils, trig)) {
                    result.add(trig);
                }
            }
        }
        return storage.splitToListeners(result);
    }

    /**
     * Package-visible so the manager can test one newly added trigger with the same rule the
     * overdue query uses: active, and its wake-up date rejected by isTimeValidAsWakeUpDate.
     */
    static boolean isTriggerOverdueWakeUpTrigger(IWakeUpUtils wakeUpUtils, WakeUpTriggerInner trig) {
        return trig != null && trig.isActive() && !wakeUpUtils.isTimeValidAsWakeUpDate(trig.getWakeUpDate());
    }
}
