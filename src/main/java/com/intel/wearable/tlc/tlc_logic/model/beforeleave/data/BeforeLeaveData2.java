/*
 * Copies three values out of the SDK's BeforeLeaveData once, at construction, so the object never
 * changes afterwards and can be serialized and passed along as flow data. The leave time is taken
 * from the SDK data's trigger time.
 */
package com.intel.wearable.tlc.tlc_logic.model.beforeleave.data;

import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.beforeLeave.BeforeLeaveData;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.tlc.tlc_logic.flow.FlowData;

import java.io.Serializable;

/**
 * A coming departure as the program's screens show it: the place the user leaves for and when,
 * from the SDK's before-leave data.
 */
public class BeforeLeaveData2 implements FlowData, Serializable {

    private final String placeName;
    private final PlaceID placeId;
    private final long leaveTime;

    public BeforeLeaveData2(BeforeLeaveData data) {
        // The SDK data's place must not be null: its name and id are read straight away, and a
        // null place throws here.
        TSOPlace place = data.place;
        placeName = place.getName();
        placeId = place.getPlaceId();
        leaveTime = data.triggerTime;
    }

    public String getPlaceName() {
        return placeName;
    }

    public PlaceID getPlaceId() {
        return placeId;
    }

    /** When the user must leave to be at the place on time. */
    public long getLeaveTime() {
        return leaveTime;
    }
}
