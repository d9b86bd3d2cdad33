package com.intel.wearable.platform.timeiq.momentos.realizer.displaydata;

import com.intel.wearable.platform.timeiq.momentos.interests.InterestType;

/**
 * Base for the per-interest card payloads.
 */
public abstract class DisplayData {

    public abstract InterestType getInterestType();

    /**
     * the time that the data itself was fetched (used when relevant)
     */
    public long getDataTime() {
        // -1 means no data time; subclasses override it when relevant.
        return -1;
    }
}
