/*
 * Lists the line types a LineData can carry; objectToMap stores them by constant name.
 */
package com.intel.wearable.platform.timeiq.sinc.sxi.text.wear;

public enum LineType {
    H,
    L,
    SL
}
