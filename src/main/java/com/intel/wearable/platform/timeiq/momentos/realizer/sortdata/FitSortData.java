package com.intel.wearable.platform.timeiq.momentos.realizer.sortdata;

import com.intel.wearable.platform.timeiq.momentos.interests.InterestType;

/**
 * fit sort data; does not contain extra variables to sort on so just classifies the type of sort data it is
 *
 */
public class FitSortData extends SortData {

    @Override
    public String getComparisonBreakerString() {
        // Every fit entry returns the same string, so ties between them remain.
        return InterestType.FIT.toString();
    }
}
