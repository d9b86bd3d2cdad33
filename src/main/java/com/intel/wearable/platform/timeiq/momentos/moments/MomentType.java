package com.intel.wearable.platform.timeiq.momentos.moments;

/**
 * represents the different types moments are classified into
 * 
 */
public enum MomentType {

    /**
     * an active moment state
     */
    ALWAYS,

    /**
     * an inactive moment state
     */
    NEVER,

    /**
     * a set of moments connected with AND function
     */
    LOGICAL_AND,

    /**
     * a moment that occurs at a certain time of day (morning/afternoon/evening/night)
     */
    TIME,

    /**
     * a moment where the user is at a certain known place
     */
    PLACE,

    /**
     * a moment describing the user's motion activity (see MOT)
     */
    MOT,

    /**
     * a moment that occurs a specific amount of time after the alert was created
     */
    NOW,

    /**
     * a moment that deals with an event
     */
    EVENT,

    /**
     * a moment that describes the user's interaction with his phone (e.g. listening to music)
     */
    PHONE,

    /**
     * a moment that occurs a specific amount of time after the device has woken up
     */
    WAKE_UP,
}
