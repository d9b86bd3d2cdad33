package com.intel.wearable.platform.timeiq.momentos.moments;

/**
 * represents subtypes of EventMoment
 * 
 */
public enum EventMomentType {

    /**
     * represent time specified by the user's event + time to travel
     */
    TIME_TO_LEAVE,

    /**
     * represent the time period of an event
     */
    DURING_EVENT

}
