package com.intel.wearable.platform.timeiq.momentos.realizer.sortdata;

import com.intel.wearable.platform.timeiq.momentos.interests.InterestType;

/**
 * news sort data; does not contain extra variables to sort on so just classifies the type of sort data it is
 *
 */
public class NewsSortData extends SortData {

    @Override
    public String getComparisonBreakerString() {
        // Every news entry returns this same string, so ties between them remain.
        return InterestType.NEWS.toString();
    }
}
