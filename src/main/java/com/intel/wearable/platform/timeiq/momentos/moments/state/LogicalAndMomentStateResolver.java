package com.intel.wearable.platform.timeiq.momentos.moments.state;

import com.intel.wearable.platform.timeiq.api.TimedData;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.momentos.moments.LogicalAndMoment;
import com.intel.wearable.platform.timeiq.momentos.moments.Moment;
import com.intel.wearable.platform.timeiq.momentos.moments.MomentRegistrationCtx;
import com.intel.wearable.platform.timeiq.momentos.moments.MomentState;
import com.intel.wearable.platform.timeiq.momentos.moments.MomentStateCtx;

/**
 * Resolves {@link LogicalAndMoment} state based on all the state of the internal {@link Moment}s . <br>
 * All the internal {@link Moment} states must follow specific priority:<br> 1. INACTIVE <br> 2. UNKNOWN <br> 3. ACTIVE (only if all the internal {@link Moment}s are active)
 */
public class LogicalAndMomentStateResolver implements MomentStateResolver {

    private final LogicalAndMoment moment;

    private final StateResolver stateResolver;

    public LogicalAndMomentStateResolver(LogicalAndMoment moment) {
        this(moment, ClassFactory.getInstance());
    }

    public LogicalAndMomentStateResolver(LogicalAndMoment moment, ClassFactory classFactory) {
        this(moment, classFactory.resolve(StateResolver.class));
    }

    public LogicalAndMomentStateResolver(LogicalAndMoment moment, StateResolver stateResolver) {
        this.moment = moment;
        this.stateResolver = stateResolver;
    }

    @Override
    public TimedData<MomentState> getState(MomentStateCtx ctx, MomentRegistrationCtx registrationCtx) {
        // Starting at ACTIVE means an empty child list resolves to ACTIVE with timestamp 0.
        MomentState state = MomentState.ACTIVE;
        long timeStamp = 0;
        long recentTime = 0;
        for (Moment childMoment : this.moment.getMoments()) {
            // Each child goes through StateResolver, so nested AND moments are resolved
            // recursively.
            TimedData<MomentState> momentStateWrapper = this.stateResolver.getState(childMoment, ctx, registrationCtx);
            MomentState childMomentState = momentStateWrapper.getData();

            // The first INACTIVE child ends the loop, and later children are never resolved.
            if (childMomentState == MomentState.INACTIVE) {
                state = MomentState.INACTIVE;
                break;
            }

            // Any other non-active state, such as UNKNOWN, replaces the running state, so the last
            // one seen is kept unless an INACTIVE follows.
            if (childMomentState != MomentState.ACTIVE) {
                state = childMomentState;
            }

            // Example: children ACTIVE at 100 and ACTIVE at 250 give ACTIVE at 250, the latest.
            if (childMomentState == MomentState.ACTIVE) {
                long currentTimeStamp = momentStateWrapper.getTimeStamp();
                if (recentTime < currentTimeStamp) {
                    recentTime = currentTimeStamp;
                }
            }

        }

        if(state == MomentState.ACTIVE) {
            //If the state is active get the time stamp of the latest moment
            timeStamp = recentTime;
        }

        return new TimedData<>(state, timeStamp);
    }
}
