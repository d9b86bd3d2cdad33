/*
 * Holds time references for day starts and day ends; setHomeBaseForDays reads both package-private
 * sets directly and keys each time by its day.
 */
package com.intel.wearable.platform.timeiq.sinc.homebase;

import com.intel.wearable.platform.timeiq.api.timeline.HomeBaseDays;

import java.util.Set;

public class HomeBaseDaysImpl extends HomeBaseDays {
    final Set<Long> startOfDays;
    final Set<Long> endOfDays;

    public HomeBaseDaysImpl(Set<Long> startOfDays, Set<Long> endOfDays) {
        this.startOfDays = startOfDays;
        this.endOfDays = endOfDays;
    }
}
