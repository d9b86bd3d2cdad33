/*
 * Kinds of insight an InsightDataItem may carry, set through setUBIInsightType.
 */
package com.intel.wearable.platform.timeiq.insights;

public enum UBIInsightType {
    MORE_MEETINGS_THAN_USUAL,
    LESS_MEETINGS_THAN_USUAL,
    NON_USUAL_DAY,
    OUTSTANDING_PARTICIPANT_OUTSIDE_ORG,
    OUTSTANDING_PARTICIPANT_UNCOMMON
}
