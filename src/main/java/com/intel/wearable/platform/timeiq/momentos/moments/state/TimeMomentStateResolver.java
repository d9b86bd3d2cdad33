/*
 * Compares the moment's part of day with the current part of day from the context: no reading
 * gives UNKNOWN, a match gives ACTIVE stamped with the reading's time, and a mismatch gives
 * INACTIVE with 0.
 */
package com.intel.wearable.platform.timeiq.momentos.moments.state;

import com.intel.wearable.platform.timeiq.api.TimedData;
import com.intel.wearable.platform.timeiq.common.time.TimeRangeType;
import com.intel.wearable.platform.timeiq.momentos.moments.MomentRegistrationCtx;
import com.intel.wearable.platform.timeiq.momentos.moments.MomentState;
import com.intel.wearable.platform.timeiq.momentos.moments.MomentStateCtx;
import com.intel.wearable.platform.timeiq.momentos.moments.TimeMoment;

/**
 * Resolves {@link TimeMoment} state.
 */
public class TimeMomentStateResolver implements MomentStateResolver {

    private final TimeMoment moment;

    public TimeMomentStateResolver(TimeMoment moment) {
        this.moment = moment;
    }

    @Override
    public TimedData<MomentState> getState(MomentStateCtx ctx, MomentRegistrationCtx registrationCtx) {
        TimeRangeType currentPartOfDay;
        MomentState state;
        long time = 0;
        TimedData<TimeRangeType> momentWrapper = ctx.getPartOfDay();

        // A null wrapper means no part-of-day reading is available.
        if (momentWrapper == null) {
            state = MomentState.UNKNOWN;
        } else {
            currentPartOfDay = momentWrapper.getData();
            // equals is called on the moment's value, so the moment must have a part of day; a
            // null current value gives INACTIVE.
            state = this.moment.getPartOfDay().equals(currentPartOfDay) ? MomentState.ACTIVE : MomentState.INACTIVE;
            if(state == MomentState.ACTIVE) {
                time = momentWrapper.getTimeStamp();
            }
        }

        return new TimedData<>(state,time);
    }
}
