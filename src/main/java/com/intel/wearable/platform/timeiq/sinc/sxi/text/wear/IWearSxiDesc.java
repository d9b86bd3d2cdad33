/*
 * Extends ISxiDesc with adding a text line tagged with a chosen LineType.
 */
package com.intel.wearable.platform.timeiq.sinc.sxi.text.wear;

import com.intel.wearable.platform.timeiq.sinc.sxi.text.ISxiDesc;

public interface IWearSxiDesc extends ISxiDesc {
    void addLine(String text, LineType type);
}
