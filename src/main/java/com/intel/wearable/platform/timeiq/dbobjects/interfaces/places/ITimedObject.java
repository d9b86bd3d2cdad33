/*
 * Objects ordered by a long timestamp; COMPARATOR orders them by numeric timestamp and puts a null
 * argument before any non-null one.
 */
package com.intel.wearable.platform.timeiq.dbobjects.interfaces.places;

import java.util.Comparator;

public interface ITimedObject extends Comparable<ITimedObject> {

    long getTimestamp();

    public static final Comparator<ITimedObject> COMPARATOR = new Comparator<ITimedObject>() {

        @Override
        public int compare(ITimedObject first, ITimedObject second) {
            // The first argument is checked first, so compare(null, null) returns -1 rather than
            // 0.
            if (first ==null){
                return -1;
            }
            if (second == null) {
                return 1;
            }
            return Long.compare(first.getTimestamp(), second.getTimestamp());
        }
    };
}
