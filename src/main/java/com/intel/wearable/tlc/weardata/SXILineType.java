/*
 * Line kinds, sent by enum name inside SXILineData maps.
 */
package com.intel.wearable.tlc.weardata;

public enum SXILineType {
    H,
    L,
    SL
}
