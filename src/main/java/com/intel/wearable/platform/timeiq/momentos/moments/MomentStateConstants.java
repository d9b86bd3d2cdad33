package com.intel.wearable.platform.timeiq.momentos.moments;

/**
 * constants used in moment states
 */
public class MomentStateConstants {

    /**
     * represents event time is unknown
     */
    public static final long TIME_UNKNOWN = -1L;
}
