/*
 * Whether a PlaceTrigger fires on arriving at its place or on leaving it.
 */
package com.intel.wearable.platform.timeiq.api.triggers.place;

public enum PlaceTriggerType {
    ARRIVE,
    LEAVE
}
