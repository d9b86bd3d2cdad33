/*
 * Resolves any moment in one call: it asks MomentStateResolverFactory for a resolver matching the
 * moment's type, then delegates to it with both contexts. LogicalAndMomentStateResolver uses it
 * for each child moment, so nested moments pass through here recursively.
 */
package com.intel.wearable.platform.timeiq.momentos.moments.state;

import com.intel.wearable.platform.timeiq.api.TimedData;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.momentos.moments.Moment;
import com.intel.wearable.platform.timeiq.momentos.moments.MomentRegistrationCtx;
import com.intel.wearable.platform.timeiq.momentos.moments.MomentState;
import com.intel.wearable.platform.timeiq.momentos.moments.MomentStateCtx;

/**
 * Handler class for {@link #getState(Moment, MomentStateCtx, MomentRegistrationCtx)}
 */
public class StateResolver {

    private final MomentStateResolverFactory stateResolverFactory;

    /**
     * The private constructors obtain the factory from ClassFactory; only the public one accepts a
     * factory directly.
     */
    private StateResolver() {
        this(ClassFactory.getInstance());
    }

    private StateResolver(ClassFactory classFactory) {
        this(classFactory.resolve(MomentStateResolverFactory.class));
    }

    public StateResolver(MomentStateResolverFactory stateResolverFactory) {
        this.stateResolverFactory = stateResolverFactory;
    }

    public TimedData<MomentState> getState(Moment moment, MomentStateCtx ctx, MomentRegistrationCtx registrationCtx) {

        TimedData<MomentState> momentStateWrapper;

        MomentStateResolver stateResolver = this.stateResolverFactory.getStateResolver(moment);

        if (stateResolver != null) {
            momentStateWrapper = stateResolver.getState(ctx, registrationCtx);
        } else {
            // A moment type with no resolver yields UNKNOWN with timestamp 0 instead of null.
            momentStateWrapper =  new TimedData<>(MomentState.UNKNOWN, 0);
        }

        return momentStateWrapper;
    }
}
