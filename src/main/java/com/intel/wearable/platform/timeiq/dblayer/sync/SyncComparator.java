/*
 * Orders sync objects by ascending modification timestamp, so sorting puts the oldest change
 * first.
 */
package com.intel.wearable.platform.timeiq.dblayer.sync;

import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOSyncDbObject;

import java.util.Comparator;

public class SyncComparator<T extends ITSOSyncDbObject> implements Comparator<T> {
    @Override
    public int compare(T o1, T o2) {
        // Comparing instead of subtracting the long timestamps avoids an overflowed int result;
        // equal timestamps give 0.
        if (o1.getModificationTimeStamp() < o2.getModificationTimeStamp()) {
            return -1;
        } else if (o1.getModificationTimeStamp() > o2.getModificationTimeStamp()) {
            return 1;
        } else {
            return 0;
        }
    }
}
