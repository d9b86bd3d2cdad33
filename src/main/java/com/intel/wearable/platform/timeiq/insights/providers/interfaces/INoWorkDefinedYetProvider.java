/*
 * Marks an insights provider that is also driven by timeline-created messages via
 * OnSincTimelineCreatedMsgListener.
 */
package com.intel.wearable.platform.timeiq.insights.providers.interfaces;

import com.intel.wearable.platform.timeiq.insights.IInsightsProvider;
import com.intel.wearable.platform.timeiq.insights.OnSincTimelineCreatedMsgListener;

public interface INoWorkDefinedYetProvider extends IInsightsProvider,OnSincTimelineCreatedMsgListener  {

}
