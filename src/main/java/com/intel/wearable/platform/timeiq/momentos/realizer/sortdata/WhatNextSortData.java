/*
 * Gives what-next cards their tie-break string from the description's text and exposes the paired
 * SxiData. Both are read from the attached WhatNextDisplayData.
 */
package com.intel.wearable.platform.timeiq.momentos.realizer.sortdata;

import com.intel.wearable.platform.timeiq.momentos.realizer.displaydata.WhatNextDisplayData;
import com.intel.wearable.platform.timeiq.sinc.sxi.SxiData;
import com.intel.wearable.platform.timeiq.sinc.sxi.text.ISxiDesc;

/**
 * what next message sort data; breaks ties by the sxi description
 *
 */
public class WhatNextSortData extends SortData {

    @Override
    public String getComparisonBreakerString() {
        // The cast requires the display data to be WhatNextDisplayData or null. Missing display
        // data or a missing description gives an empty string.
        WhatNextDisplayData displayData = (WhatNextDisplayData) getDisplayData();
        if (displayData != null) {
            ISxiDesc sxiDesc = displayData.getSxiDesc();
            if (sxiDesc != null) {
                return sxiDesc.toString();
            }
        }
        return "";
    }

    /**
     * Returns null when no display data is set.
     */
    public SxiData getSxiData() {
        SxiData returnValue = null;
        WhatNextDisplayData displayData = (WhatNextDisplayData) getDisplayData();
        if (displayData != null) {
            returnValue = displayData.getSxiData();
        }
        return returnValue;
    }
}
