package com.intel.wearable.platform.timeiq.insights;

/**
 *
 * Insight Provider listener.
 */
public interface IInsightsProviderListener {

    /**
     * called when provider data is ready
     * @param providerID provider id
     */
    void onProviderUpdated( InsightSourceType providerID);

}
