/*
 * Checks whether the moment's place is among the places the context reports as visited: no report
 * gives UNKNOWN, a hit gives ACTIVE stamped with the report's time, and a miss gives INACTIVE with
 * 0.
 */
package com.intel.wearable.platform.timeiq.momentos.moments.state;

import com.intel.wearable.platform.timeiq.api.TimedData;
import com.intel.wearable.platform.timeiq.api.userstate.VisitedPlaces;
import com.intel.wearable.platform.timeiq.momentos.moments.MomentRegistrationCtx;
import com.intel.wearable.platform.timeiq.momentos.moments.MomentState;
import com.intel.wearable.platform.timeiq.momentos.moments.MomentStateCtx;
import com.intel.wearable.platform.timeiq.momentos.moments.PlaceMoment;

/**
 * Resolves {@link PlaceMoment} state.
 */
public class PlaceMomentStateResolver implements MomentStateResolver {

    private final PlaceMoment moment;

    public PlaceMomentStateResolver(PlaceMoment moment) {
        this.moment = moment;
    }

    @Override
    public TimedData<MomentState> getState(MomentStateCtx ctx, MomentRegistrationCtx registrationCtx) {
        MomentState state;
        TimedData<VisitedPlaces> visitedPlacesWrapper = ctx.getVisitedPlaces();

        long time = 0;
        if (visitedPlacesWrapper == null) {
            state = MomentState.UNKNOWN;
        } else {
            // When the wrapper is present its data must be non-null, since contains is called on
            // it directly.
            VisitedPlaces visitedPlaces = visitedPlacesWrapper.getData();
            state = visitedPlaces.contains(this.moment.getPlaceId()) ? MomentState.ACTIVE : MomentState.INACTIVE;
            if(state == MomentState.ACTIVE) {
                // Only an ACTIVE result takes the wrapper's timestamp, not the time of any single
                // visit.
                time = visitedPlacesWrapper.getTimeStamp();
            }
        }
        return new TimedData<>(state, time);
    }

}
