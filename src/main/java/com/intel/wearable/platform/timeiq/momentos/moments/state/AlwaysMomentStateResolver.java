/*
 * Reports every moment it resolves as ACTIVE with timestamp 0, ignoring both the state context and
 * the registration context; the factory builds it for ALWAYS moments.
 */
package com.intel.wearable.platform.timeiq.momentos.moments.state;

import com.intel.wearable.platform.timeiq.api.TimedData;
import com.intel.wearable.platform.timeiq.momentos.moments.MomentRegistrationCtx;
import com.intel.wearable.platform.timeiq.momentos.moments.MomentState;
import com.intel.wearable.platform.timeiq.momentos.moments.MomentStateCtx;

public class AlwaysMomentStateResolver implements MomentStateResolver {

    @Override
    public TimedData<MomentState> getState(MomentStateCtx ctx, MomentRegistrationCtx registrationCtx) {
        return new TimedData<>(MomentState.ACTIVE, 0);
    }
}
