/*
 * Abstract set of home-base days, made through a nested builder that collects day start times and
 * day end times into separate sets and passes both to HomeBaseDaysImpl.
 */
package com.intel.wearable.platform.timeiq.api.timeline;

import com.intel.wearable.platform.timeiq.sinc.homebase.HomeBaseDaysImpl;

import java.util.HashSet;
import java.util.Set;

public abstract class HomeBaseDays {

    public static class HomeBaseDaysBuilder{

        /**
         * HashSets, so adding the same time twice keeps one entry and insertion order is not kept.
         */
        private Set<Long> startOfDays =new HashSet<>();
        private Set<Long> endOfDays =new HashSet<>();

        /**
         * Returns the builder itself so calls can be chained before build.
         */
        public HomeBaseDaysBuilder addDayStart(long dayStart){
            startOfDays.add(dayStart);
            return this;
        }

        public HomeBaseDaysBuilder addDayEnd(long dayEnd){
            endOfDays.add(dayEnd);
            return this;
        }

        public HomeBaseDays build(){
            return new HomeBaseDaysImpl(startOfDays,endOfDays);
        }

    }
}
