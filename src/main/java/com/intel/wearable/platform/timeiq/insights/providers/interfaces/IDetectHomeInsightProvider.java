/*
 * Marks an insights provider with no listener contract beyond IInsightsProvider.
 */
package com.intel.wearable.platform.timeiq.insights.providers.interfaces;

import com.intel.wearable.platform.timeiq.insights.IInsightsProvider;

public interface IDetectHomeInsightProvider extends IInsightsProvider {

}
