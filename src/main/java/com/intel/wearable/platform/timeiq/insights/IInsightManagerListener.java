package com.intel.wearable.platform.timeiq.insights;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * InsightsManager listener -  register for data updates
 */
public interface IInsightManagerListener {
    /**
     * called upon data updates
     */
    void onDataChanged(Hashtable<InsightSourceType,ArrayList<InsightDataItem>> mProvidersInsightsData);
}
