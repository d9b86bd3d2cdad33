package com.intel.wearable.platform.timeiq.sinc.sxi;

/**
 * UNDEFINED is what SxiIconProducer returns when no other icon applies.
 */
public enum SxiIcon {
    //default icon
    UNDEFINED,

    //driving icon
    CAR,

    //directions navigation icon
    NAVIGATE,

    //meeting icon
    MEETING,

    //call icon
    CALL,

    //do
    DO
}
