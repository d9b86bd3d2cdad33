package com.intel.wearable.platform.timeiq.beforeLeave;

import java.util.Comparator;

/**
 * Orders before-leave data by trigger time, earliest first.
 */
public class BeforeLeaveComparator implements Comparator<BeforeLeaveData> {

    @Override
    public int compare(BeforeLeaveData data1, BeforeLeaveData data2) {
        return Long.compare(data1.triggerTime, data2.triggerTime);
    }
}
