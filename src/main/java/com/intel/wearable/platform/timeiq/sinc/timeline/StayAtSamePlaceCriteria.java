package com.intel.wearable.platform.timeiq.sinc.timeline;

import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.timeline.Criteria;

/**
 * implementation of Criteria<Stay> that filters stays that are at the same place
 */
public class StayAtSamePlaceCriteria implements Criteria<Stay> {

    private final TSOPlace place;

    /**
     *
     * @param place - create criteria with the required 'place'
     */
    public StayAtSamePlaceCriteria(TSOPlace place){
        this.place = place;
    }

    @Override
    public boolean matches(Stay t) {
        // Matches by TSOPlace.isSamePlace rather than equals, so stays count as the same place
        // under that method's rule.
        return place.isSamePlace(t.getPlace());
    }
}
