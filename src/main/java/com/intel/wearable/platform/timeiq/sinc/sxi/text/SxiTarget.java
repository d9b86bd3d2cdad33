package com.intel.wearable.platform.timeiq.sinc.sxi.text;

/**
 * Target for which the sxi is created.
 */

public enum SxiTarget
{
    /**
     * Only declared here; no formatting in this file varies by target.
     */
    FULL, TIME_LINE, WEAR, GLASSES
}
