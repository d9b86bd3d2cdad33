/*
 * Contract for resolving one moment: an implementation reads the current state context, and the
 * registration context where it needs it, and returns a MomentState paired with a timestamp.
 */
package com.intel.wearable.platform.timeiq.momentos.moments.state;

import com.intel.wearable.platform.timeiq.api.TimedData;
import com.intel.wearable.platform.timeiq.momentos.moments.MomentRegistrationCtx;
import com.intel.wearable.platform.timeiq.momentos.moments.MomentState;
import com.intel.wearable.platform.timeiq.momentos.moments.MomentStateCtx;

/**
 * Resolves {@link com.intel.wearable.platform.timeiq.momentos.moments.Moment} state using {@link MomentStateCtx}
 */
public interface MomentStateResolver {

    TimedData<MomentState> getState(MomentStateCtx momentStateCtx, MomentRegistrationCtx registrationCtx);

}
