/*
 * Groups a set of active moments with the moment state context they were evaluated against.
 */
package com.intel.wearable.platform.timeiq.momentos;

import com.intel.wearable.platform.timeiq.momentos.moments.MomentStateCtx;

import java.util.Collections;
import java.util.Set;

public class ActiveMoments {
    private final Set<ActiveMoment> activeMoments;
    private final MomentStateCtx stateCtx;

    public ActiveMoments(Set<ActiveMoment> activeMoments, MomentStateCtx stateCtx) {
        this.activeMoments = activeMoments;
        this.stateCtx = stateCtx;
    }

    public Set<ActiveMoment> getMoments() {
        // Returns a read-only view, so callers cannot change the set through it. Changes made to
        // the set passed to the constructor still show through.
        return Collections.unmodifiableSet(activeMoments);
    }

    public MomentStateCtx getStateCtx() {
        return stateCtx;
    }

    public boolean isEmpty() {
        // A null set counts as empty, so callers can check this before calling getMoments, which
        // would throw on a null set.
        return activeMoments == null || activeMoments.isEmpty();
    }
}
