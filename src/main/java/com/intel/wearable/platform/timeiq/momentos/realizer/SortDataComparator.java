/*
 * Orders SortData ascending by priority ordinal, then by sort time, then by comparison breaker
 * string; Realizer reverses it so HIGH entries come first.
 */
package com.intel.wearable.platform.timeiq.momentos.realizer;

import com.intel.wearable.platform.timeiq.momentos.realizer.sortdata.SortData;

import java.util.Comparator;

/**
 * sort data comparator - define relative priority between {@link SortData}
 */
class SortDataComparator implements Comparator<SortData>
{
    @Override
    public int compare(SortData o1, SortData o2) {
        MomentPriority priority1 = o1.getPriority();
        MomentPriority priority2 = o2.getPriority();


        int comp;
        if (priority1 == priority2) {
             // Equal priorities compare by sort time, e.g. 500 before 900 in this ascending order.
             comp = Long.compare( o1.getSortTime() , o2.getSortTime());
             if ( comp == 0){
                 String s1 = o1.getComparisonBreakerString();
                 String s2 = o2.getComparisonBreakerString();
                 // Final tie-break by natural String order, so entries equal on priority and time
                 // still get a fixed relative order.
                 comp = s1.compareTo(s2);
             }
        } else {
            comp = Integer.compare(priority1.ordinal() , priority2.ordinal());
        }
        return comp;
    }
}
