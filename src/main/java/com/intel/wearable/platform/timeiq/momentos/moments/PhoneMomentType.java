package com.intel.wearable.platform.timeiq.momentos.moments;

/**
 * represents subtypes of PhoneMoment
 */
public enum PhoneMomentType {

    /**
     * represent the time the user is playing music through his phone
     */
    PLAYING_MUSIC,

    /**
     * represent the time the user is on-a-call
     */
    ON_A_CALL
}
