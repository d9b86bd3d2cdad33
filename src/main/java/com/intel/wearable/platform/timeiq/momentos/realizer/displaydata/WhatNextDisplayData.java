/*
 * Pairs an ISxiDesc with its SxiData as display data tagged with the WHAT_NEXT interest type.
 * WhatNextSortData casts its display data to this class. It uses the description's text to break
 * ties and exposes the data through its own getter. Either part may be null.
 */
package com.intel.wearable.platform.timeiq.momentos.realizer.displaydata;

import com.intel.wearable.platform.timeiq.momentos.interests.InterestType;
import com.intel.wearable.platform.timeiq.sinc.sxi.SxiData;
import com.intel.wearable.platform.timeiq.sinc.sxi.text.ISxiDesc;

/**
 * Display data for what next
 *
 */
public class WhatNextDisplayData extends DisplayData {
    private final ISxiDesc sxiDesc;
    private final SxiData sxiData;

    public WhatNextDisplayData(ISxiDesc sxiDesc, SxiData sxiData) {
        this.sxiDesc = sxiDesc;
        this.sxiData = sxiData;
    }

    @Override
    public InterestType getInterestType() {
        return InterestType.WHAT_NEXT;
    }

    public ISxiDesc getSxiDesc() {
        return sxiDesc;
    }

    public SxiData getSxiData() {
        return sxiData;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("WhatNextDisplayData{");
        sb.append("sxiDesc=").append(sxiDesc);
        sb.append(", sxiData=").append(sxiData);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WhatNextDisplayData that = (WhatNextDisplayData) o;

        // Both parts must match, and each is compared null-safely. The first clause is false only
        // when the descriptions differ.
        return !(sxiDesc != null ? !sxiDesc.equals(that.sxiDesc) : that.sxiDesc != null) && (sxiData != null ? sxiData.equals(that.sxiData) : that.sxiData == null);

    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals compares, using a multiplier of 31, so equal
        // objects get equal hashes.
        int result = sxiDesc != null ? sxiDesc.hashCode() : 0;
        result = 31 * result + (sxiData != null ? sxiData.hashCode() : 0);
        return result;
    }
}
