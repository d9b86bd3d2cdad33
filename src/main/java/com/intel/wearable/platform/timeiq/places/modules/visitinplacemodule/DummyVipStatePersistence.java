/*
 * Persistence that keeps nothing: persistState drops the state, and getCurrentState ignores
 * sampleTime and returns a new empty state stamped with the current clock time.
 */
package com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule;

import java.util.HashSet;

public class DummyVipStatePersistence extends VipStatePersistence {
    public DummyVipStatePersistence() {
    }

    @Override
    public void persistState(VisitInPlaceModuleState currentState) {

    }

    @Override
    public VisitInPlaceModuleState getCurrentState(long sampleTime) {
        VisitInPlaceModuleState s  = new VisitInPlaceModuleState(new HashSet<>(), System.currentTimeMillis());
        return s;
    }
}
