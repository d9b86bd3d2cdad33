/*
 * Ignores both contexts and keeps no state, so one instance can serve any moment; its timestamp of
 * 0 matches AlwaysMomentStateResolver, but with the opposite state.
 */
package com.intel.wearable.platform.timeiq.momentos.moments.state;

import com.intel.wearable.platform.timeiq.api.TimedData;
import com.intel.wearable.platform.timeiq.momentos.moments.MomentRegistrationCtx;
import com.intel.wearable.platform.timeiq.momentos.moments.MomentState;
import com.intel.wearable.platform.timeiq.momentos.moments.MomentStateCtx;

/**
 * A {@link MomentStateResolver} that always reports the moment as inactive.
 */
public class NeverMomentStateResolver implements MomentStateResolver {

    @Override
    public TimedData<MomentState> getState(MomentStateCtx ctx, MomentRegistrationCtx registrationCtx) {
        return new TimedData<>(MomentState.INACTIVE,0);
    }
}
