/*
 * Compares the moment's MotType with the current one from the context: no reading gives UNKNOWN, a
 * match gives ACTIVE stamped with the reading's time, and a mismatch gives INACTIVE.
 */
package com.intel.wearable.platform.timeiq.momentos.moments.state;

import com.intel.wearable.platform.timeiq.api.TimedData;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.momentos.moments.MomentRegistrationCtx;
import com.intel.wearable.platform.timeiq.momentos.moments.MomentState;
import com.intel.wearable.platform.timeiq.momentos.moments.MomentStateCtx;
import com.intel.wearable.platform.timeiq.momentos.moments.MotMoment;

/**
 * Resolves {@link MotMoment} state.
 */
public class MotMomentStateResolver implements MomentStateResolver {

    private final MotMoment moment;

    public MotMomentStateResolver(MotMoment moment) {
        this.moment = moment;
    }

    @Override
    public TimedData<MomentState> getState(MomentStateCtx ctx, MomentRegistrationCtx registrationCtx) {
        MotType currentMotType;
        MomentState state;

        TimedData<MotType> momentWrapper = ctx.getMot();
        long time = 0;
        // A null wrapper means no MotType reading is available.
        if (momentWrapper == null) {
            state = MomentState.UNKNOWN;
        } else {
            currentMotType = momentWrapper.getData();
            // equals is called on the moment's MotType, so that must be non-null; a null current
            // value simply fails to match and gives INACTIVE.
            state = this.moment.getMotType().equals(currentMotType) ? MomentState.ACTIVE : MomentState.INACTIVE;
            if(state == MomentState.ACTIVE) {
                // Inactive results keep timestamp 0.
                time = momentWrapper.getTimeStamp();
            }
        }

        return new TimedData<>(state,time);
    }
}
