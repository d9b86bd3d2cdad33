/*
 * Enumerates the trigger kinds; WearTriggerOption stores one and serializes it by constant name.
 */
package com.intel.wearable.tlc.weardata;

public enum WearTriggerType {
    NO_TRIGGER,
    LATER_TODAY,
    HOME,
    WORK,
    FROM_PLACE,
    FROM_CAR;
}
