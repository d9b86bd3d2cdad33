/*
 * Wraps one FitData value as display data tagged with the FIT interest type. Equality and hash
 * code depend only on the wrapped value, so two wrappers around equal FitData compare equal. A
 * null value is allowed and equals only another instance that also holds null.
 */
package com.intel.wearable.platform.timeiq.momentos.realizer.displaydata;

import com.intel.wearable.platform.timeiq.fit.FitData;
import com.intel.wearable.platform.timeiq.momentos.interests.InterestType;

/**
 * UI Data model for Interest Type FIT
 *
 */
public class FitDisplayData extends DisplayData{

    /**
     * Set once in the constructor and may be null.
     */
    private final FitData mFitData;

    /**
     * Constructor
     * @param fitData Raw fit data
     */
    public FitDisplayData(FitData fitData) {
        super();
        mFitData = fitData;
    }

    @Override
    public InterestType getInterestType() {
        return InterestType.FIT;
    }

    public FitData getFitData() {
        return mFitData;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FitDisplayData that = (FitDisplayData) o;

        return mFitData != null ? mFitData.equals(that.mFitData) : that.mFitData == null;

    }

    @Override
    public int hashCode() {
        return mFitData != null ? mFitData.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "FitDisplayData{" +
                "mFitData=" + mFitData +
                '}';
    }
}
