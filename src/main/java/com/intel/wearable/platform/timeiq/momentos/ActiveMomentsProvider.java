/*
 * Works out which registered moments are active right now. It fetches registered moments from the
 * registry, optionally filtered by criteria, asks the state resolver for each one's state, and
 * keeps only those resolved as ACTIVE. Each query creates one state context and shares it across
 * every moment in that query, so all moments are judged against the same readings. That context is
 * returned inside the ActiveMoments result together with the matches.
 */
package com.intel.wearable.platform.timeiq.momentos;

import com.intel.wearable.platform.timeiq.api.TimedData;
import com.intel.wearable.platform.timeiq.api.timeline.Criteria;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.momentos.moments.MomentState;
import com.intel.wearable.platform.timeiq.momentos.moments.MomentStateCtx;
import com.intel.wearable.platform.timeiq.momentos.moments.state.StateResolver;
import com.intel.wearable.platform.timeiq.momentos.registry.MomentsRegistry;
import com.intel.wearable.platform.timeiq.momentos.registry.RegisteredMoment;

import java.util.HashSet;
import java.util.Set;

public class ActiveMomentsProvider {

    private static final String TAG = "CurrentMomentsProvider";

    private final ITSOLogger logger;
    private final MomentsRegistry registry;
    private final StateResolver stateResolver;

    /**
     * Resolves all three collaborators from the global ClassFactory and passes them to the public
     * constructor.
     */
    private ActiveMomentsProvider() {
        this(ClassFactory.getInstance());
    }

    private ActiveMomentsProvider(ClassFactory classFactory) {
        this(classFactory.resolve(MomentsRegistry.class),
                classFactory.resolve(ITSOLogger.class), classFactory.resolve(StateResolver.class));
    }

    public ActiveMomentsProvider(MomentsRegistry daoBasedRegistry, ITSOLogger logger,
            StateResolver stateResolver) {

        this.registry = daoBasedRegistry;
        this.logger = logger;
        this.stateResolver = stateResolver;
    }

    /**
     * Every call builds a fresh context, so values read during one query are never reused by the
     * next.
     */
    public ActiveMoments getActiveMoments() {
        return getActiveMoments(createStateContext(), null);
    }

    public ActiveMoments getActiveMoments(Criteria<RegisteredMoment> criteria) {
        return getActiveMoments(createStateContext(), criteria);
    }

    /**
     * Creates the state context used to resolve moment states.
     * 
     * @return The state context.
     */
    protected MomentStateCtx createStateContext() {
        // The cache wraps the live context, so a value fetched once as non-null is reused for the
        // rest of this query instead of being re-read for each moment.
        return new CachedStateCtx(new CurrentStateCtx());
    }

    protected ActiveMoments getActiveMoments(MomentStateCtx ctx,
            Criteria<RegisteredMoment> criteria) {
        // A null criteria means every registered moment is considered.
        Set<RegisteredMoment> registeredMoments =
                criteria != null ? registry.getMoments(criteria) : registry.getMoments();

        // Sized to the registry result, since at most that many moments can be active.
        Set<ActiveMoment> moments = new HashSet<>(registeredMoments.size());

        for (RegisteredMoment regMoment : registeredMoments) {
            ActiveMoment activeMoment = getActiveMoment(regMoment, ctx);
            if (activeMoment != null) {
                moments.add(activeMoment);
            }
        }

        return new ActiveMoments(moments, ctx);
    }

    protected ActiveMoment getActiveMoment(RegisteredMoment regMoment, MomentStateCtx ctx) {
        // ACTIVE yields an ActiveMoment stamped with the state's timestamp. Any other state yields
        // null, which the caller drops. UNKNOWN is also logged as a warning.
        TimedData<MomentState> state = stateResolver.getState(regMoment.getMoment(), ctx, regMoment);
        final MomentState momentState = state.getData();
        if (momentState == MomentState.ACTIVE) {
            return new ActiveMoment(regMoment, state.getTimeStamp());
        }
        if (momentState == MomentState.UNKNOWN) {
            logger.w(TAG, "UNKNOWN state for " + regMoment.toString());
        }
        return null;
    }
}
