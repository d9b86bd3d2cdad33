package com.intel.wearable.platform.timeiq.momentos.moments;

/**
 * represents a moment's state
 * 
 */
public enum MomentState {

    /**
     * means that the user is in the moment state
     */
    ACTIVE,

    /**
     * means that the user is not in the moment state
     */
    INACTIVE,

    /**
     * means that it is unknown if the user is in the moment state or not
     */
    UNKNOWN

}
