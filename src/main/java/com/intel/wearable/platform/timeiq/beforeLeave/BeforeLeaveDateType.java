package com.intel.wearable.platform.timeiq.beforeLeave;

/**
 * The day a before-leave time falls on: today, tomorrow, the one cached future day, or none of them.
 */
public enum BeforeLeaveDateType {
    NONE, TODAY, TOMORROW, FUTURE
}
