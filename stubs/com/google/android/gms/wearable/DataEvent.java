// Plain stand-in of the Google Play services host (not served here): a data item that was put.
package com.google.android.gms.wearable;

/**
 * No getType here, unlike Play services' DataEvent interface.
 */
public final class DataEvent {

    private final DataItem dataItem;

    DataEvent(DataItem dataItem) {
        this.dataItem = dataItem;
    }

    public DataItem getDataItem() {
        return dataItem;
    }
}
