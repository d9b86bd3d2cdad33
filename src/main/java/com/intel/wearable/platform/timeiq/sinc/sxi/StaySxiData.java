/*
 * Holds one stay from the time line plus the travel leading into it, and reports whether the stay
 * is at work and when it starts and ends.
 */
package com.intel.wearable.platform.timeiq.sinc.sxi;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SemanticTag;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.timeline.IStay;

public class StaySxiData {

    private IStay stay;
    private TSOPlace place;
    private TravelSxiData incomingTravel;

    public StaySxiData(IStay stay, TravelSxiData travelSxiData) {
        this.stay = stay;
        this.incomingTravel = travelSxiData;
        // The place is read once here, so the stay must be non-null at construction; atWork uses
        // this cached value.
        this.place = stay.getPlace();
    }

    public boolean atWork() {
        return place != null && place.getSemanticTag() == SemanticTag.PLACE_SEMATIC_WORK;
    }

    /**
     * Boxed Long so that a missing stay or interval is returned as null rather than a sentinel
     * value.
     */
    public Long getStartTime() {
         return (stay == null || stay.getTimeInterval() == null ) ? null : stay.getTimeInterval().getStart();
     }

    public TravelSxiData getIncomingTravel(){
        return incomingTravel;
    }

     public Long getEndTime() {
          return (stay == null || stay.getTimeInterval() == null ) ? null : stay.getTimeInterval().getEnd();
      }

}
