/*
 * Picks time trigger records that are due or overdue from a shared list, for both the memory and
 * the persistent storage. Each method holds the list's monitor while it scans and copies matching
 * entries into a new list. It then releases the lock and hands that copy to the storage's
 * splitToListeners for grouping. A due record is found by comparing its trigger time with a given
 * instant. An overdue record is a before-leave record with no trigger time whose before-leave day
 * has fully passed.
 */
package com.intel.wearable.platform.timeiq.triggers.time;

import com.intel.wearable.platform.timeiq.api.triggers.TriggerType;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.triggers.IBaseTriggersStorage;
import com.intel.wearable.platform.timeiq.triggers.TriggersListenerList;

import java.util.ArrayList;
import java.util.Collection;

class TimeDataHelper {

    /**
     * Keeps active records whose trigger time is at or before triggerTime; records with a null
     * trigger time are skipped and can only be picked by the overdue scan. For example, with
     * triggerTime 1000, records timed 900 and 1000 match but 1001 does not.
     */
    static Collection<TriggersListenerList<TimeTriggerInner>> getAllTriggersForTime(final IBaseTriggersStorage<TimeTriggerInner> storage, final long triggerTime, final ArrayList<TimeTriggerInner> timeTriggerInnerArrayList) {
        final Collection<TimeTriggerInner> timeTriggerList = new ArrayList<>();
        // Locking the list itself keeps the loop from seeing it change mid-iteration, as long as
        // writers lock the same list.
        synchronized (timeTriggerInnerArrayList) {
            for (final TimeTriggerInner timeTriggerInner : timeTriggerInnerArrayList) {
                if (timeTriggerInner != null && timeTriggerInner.getTriggerTime() != null) {
                    if (timeTriggerInner.getTriggerTime() <= triggerTime) {
                        if (timeTriggerInner.isActive()) {
                            timeTriggerList.add(timeTriggerInner);
                        }
                    }
                }
            }
        }
        return storage.splitToListeners(timeTriggerList);
    }

    /**
     * Only active BEFORE_LEAVE_TO records with no trigger time and a non-null before-leave time
     * are candidates. A candidate counts as overdue when timeUtil says its before-leave time is
     * not in the future and that time falls on a different day from triggerTime.
     */
    static Collection<TriggersListenerList<TimeTriggerInner>> getAllTriggersEndedForTime(final IBaseTriggersStorage<TimeTriggerInner> storage, final long triggerTime, final ArrayList<TimeTriggerInner> timeTriggerInnerArrayList, final ITSOTimeUtil timeUtil) {
        final Collection<TimeTriggerInner> timeTriggerList = new ArrayList<>();
        synchronized (timeTriggerInnerArrayList) {
            for (final TimeTriggerInner timeTriggerInner : timeTriggerInnerArrayList) {
                if (timeTriggerInner != null && timeTriggerInner.isActive() && timeTriggerInner.getType() == TriggerType.BEFORE_LEAVE_TO) {
                    if (timeTriggerInner.getTriggerTime() == null) {// it's an OverdueTrigger
                        final Long beforeLeaveTime = timeTriggerInner.getBeforeLeaveTime();
                        if (beforeLeaveTime != null) {
                            final boolean timeIsFuture = timeUtil.timeIsInTheFuture(beforeLeaveTime);
                            // Excluding the same day means a before-leave time earlier today is
                            // not overdue yet; it only qualifies once triggerTime reaches a later
                            // day.
                            final boolean timeIsToday = timeUtil.isInSameDay(triggerTime, beforeLeaveTime);
                            if (!timeIsFuture && !timeIsToday) { // it's not future and not today -> it's overdue.
                                timeTriggerList.add(timeTriggerInner);
                            }
                        }
                    }
                }
            }
        }
        return storage.splitToListeners(timeTriggerList);
    }
}
