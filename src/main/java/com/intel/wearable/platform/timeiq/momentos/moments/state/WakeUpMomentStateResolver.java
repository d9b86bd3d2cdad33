/*
 * Keeps a wake-up moment active for a fixed duration after the awakening time the context reports,
 * judged against the current time.
 */
package com.intel.wearable.platform.timeiq.momentos.moments.state;

import com.intel.wearable.platform.timeiq.api.TimedData;
import com.intel.wearable.platform.timeiq.momentos.moments.MomentRegistrationCtx;
import com.intel.wearable.platform.timeiq.momentos.moments.MomentState;
import com.intel.wearable.platform.timeiq.momentos.moments.MomentStateCtx;
import com.intel.wearable.platform.timeiq.momentos.moments.WakeUpMoment;

/**
 * Resolves {@link WakeUpMoment} state based on {@link MomentStateCtx#getAwakeningTime} and {@link MomentStateCtx#getCurrentTime}
 */
public class WakeUpMomentStateResolver implements MomentStateResolver {

    private final WakeUpMoment moment;

    public WakeUpMomentStateResolver(WakeUpMoment moment) {
        this.moment = moment;
    }

    @Override
    public TimedData<MomentState> getState(MomentStateCtx ctx, MomentRegistrationCtx registrationCtx) {
        MomentState state = MomentState.UNKNOWN;
        long awakeningTime = ctx.getAwakeningTime();
        // An awakening time of -1 is treated as absent and leaves the state UNKNOWN.
        if ( awakeningTime != -1) {
            long endTime = moment.getDuration() + awakeningTime;
            // The end is exclusive: awakening 7,000 with duration 3,000 is ACTIVE at 9,999 and
            // INACTIVE at 10,000.
            state = ctx.getCurrentTime() < endTime ? MomentState.ACTIVE : MomentState.INACTIVE;
        }
        // The timestamp is 0 in every case, ACTIVE included.
        return new TimedData<>(state, 0);
    }
}
