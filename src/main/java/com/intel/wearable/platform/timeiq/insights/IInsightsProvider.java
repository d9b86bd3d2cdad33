package com.intel.wearable.platform.timeiq.insights;

import java.util.ArrayList;

/**
 * Interface to implemented by concrete data providers.
 */
public interface IInsightsProvider {

    /**
     * Set provider listener
     *
     * @param listener provider listener
     */
    void setListener(IInsightsProviderListener listener);

    /**
     * In the implementation, the provider listener should be called (with provider id), in order to indicate data is ready.
     */
    void generateData();

    /**
     * Fetch the latest data.
     * @return the latest data
     */
    ArrayList<InsightDataItem> getLatestInsightsData();

    /**
     * Fetch the data provider type
     */
    InsightSourceType getSourceType();
}
