package com.intel.wearable.platform.timeiq.momentos.moments;

/**
 * represents the registration context
 */
public interface MomentRegistrationCtx {

    /**
     * The registration time is the only thing this context carries.
     */
    long getRegistrationTime();
}
