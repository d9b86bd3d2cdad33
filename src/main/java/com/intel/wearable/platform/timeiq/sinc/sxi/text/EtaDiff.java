/*
 * Four lateness buckets that SxiFormat.calcEtaDiff picks from an arrival-versus-start gap.
 */
package com.intel.wearable.platform.timeiq.sinc.sxi.text;

public enum EtaDiff
{
    AHEAD_OF_TIME,
    ON_TIME,
    A_BIT_LATE,
    LATE
}
