package com.intel.wearable.platform.timeiq.sinc.constraints;

/**
 * Relation between a task and a place: entering it, staying at it or leaving it.
 */
public enum  TransitionType {
    ENTER,
    /**
     * STAY is the only relation for which PlaceConstraint.isAtPlace can be true.
     */
    STAY,
    LEAVE;
}
