/*
 * Lists the two kinds of combined insight; their names form the prefix of the combined heads-up
 * object's id.
 */
package com.intel.wearable.platform.timeiq.insights.dataObjects;

public enum CombinedTriggerInsightType {
    COMBINED_ACTIVE,
    COMBINED_OVERDUE
}
