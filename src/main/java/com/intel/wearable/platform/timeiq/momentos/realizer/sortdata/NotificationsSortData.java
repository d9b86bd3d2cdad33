package com.intel.wearable.platform.timeiq.momentos.realizer.sortdata;

import com.intel.wearable.platform.timeiq.momentos.interests.InterestType;

/**
 * notifications sort data; does not contain extra variables to sort on so just classifies the type of sort data it is
 *
 */
public class NotificationsSortData extends SortData {

    @Override
    public String getComparisonBreakerString() {
        // All notification entries share this string, so ties between them remain.
        return InterestType.NOTIFICATIONS.toString();
    }
}
