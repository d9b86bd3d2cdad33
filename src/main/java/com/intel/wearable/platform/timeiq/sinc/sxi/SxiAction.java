package com.intel.wearable.platform.timeiq.sinc.sxi;

/**
 *  actions that Sxi can offer for
 *  current tasks on the time-line
 */
public enum SxiAction {
    NAVIGATE,
    NOT_GOING
}
