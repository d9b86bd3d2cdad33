/*
 * Keeps a now moment active for a fixed duration after it was registered, measured against the
 * context's current time; it never yields UNKNOWN.
 */
package com.intel.wearable.platform.timeiq.momentos.moments.state;

import com.intel.wearable.platform.timeiq.api.TimedData;
import com.intel.wearable.platform.timeiq.momentos.moments.MomentRegistrationCtx;
import com.intel.wearable.platform.timeiq.momentos.moments.MomentState;
import com.intel.wearable.platform.timeiq.momentos.moments.MomentStateCtx;
import com.intel.wearable.platform.timeiq.momentos.moments.NowMoment;

/**
 * Resolves {@link NowMoment} state based on {@link MomentRegistrationCtx#getRegistrationTime} and {@link MomentStateCtx#getCurrentTime}
 */
public class NowMomentStateResolver implements MomentStateResolver {

    private final NowMoment moment;

    public NowMomentStateResolver(NowMoment moment) {
        this.moment = moment;
    }

    @Override
    public TimedData<MomentState> getState(MomentStateCtx ctx, MomentRegistrationCtx registrationCtx) {

        long registrationTime = registrationCtx.getRegistrationTime();
        long endTime = moment.getDuration() + registrationTime;
        // The end is exclusive. Example: registration 1,000 and duration 500 give end 1,500, so a
        // current time of 1,499 is ACTIVE and 1,500 is INACTIVE.
        MomentState state = ctx.getCurrentTime() < endTime ? MomentState.ACTIVE : MomentState.INACTIVE;
        long time = 0;
        if(state == MomentState.ACTIVE) {
            // An active result is stamped with the registration time; an inactive one keeps 0.
            time = registrationTime;
        }
        return new TimedData<>(state, time);
    }
}
