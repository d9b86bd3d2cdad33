// Plain stand-in of the Google Play services host (not served here): the data events handed to onDataChanged.
package com.google.android.gms.wearable;

import java.util.List;

/**
 * No release() or iteration here, unlike Play services' DataEventBuffer.
 */
public final class DataEventBuffer {

    private final List<DataEvent> events;

    DataEventBuffer(List<DataEvent> events) {
        this.events = events;
    }

    public int getCount() {
        return events.size();
    }

    public DataEvent get(int index) {
        return events.get(index);
    }
}
