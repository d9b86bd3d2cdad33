/*
 * Marks an insights provider that also reacts to semantic category updates through
 * OnSemanticCategoriesUpdateListener.
 */
package com.intel.wearable.platform.timeiq.insights.providers.interfaces;

import com.intel.wearable.platform.timeiq.insights.IInsightsProvider;
import com.intel.wearable.platform.timeiq.insights.OnSemanticCategoriesUpdateListener;

public interface ISemanticCategoryForPlaceInsightProvider extends IInsightsProvider, OnSemanticCategoriesUpdateListener  {

}
