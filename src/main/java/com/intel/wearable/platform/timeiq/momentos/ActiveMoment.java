/*
 * Pairs a registered moment with the time it became active. Both values are fixed at construction
 * and are exposed only through getters.
 */
package com.intel.wearable.platform.timeiq.momentos;

import com.intel.wearable.platform.timeiq.momentos.registry.RegisteredMoment;

public class ActiveMoment {
    private final RegisteredMoment registeredMoment;
    private final long activeStartTime;

    public ActiveMoment(RegisteredMoment registeredMoment, long activeStartTime) {
        this.registeredMoment = registeredMoment;
        this.activeStartTime = activeStartTime;
    }

    public RegisteredMoment getRegisteredMoment() {
        return registeredMoment;
    }

    public long getActiveStartTime() {
        return activeStartTime;
    }
}
