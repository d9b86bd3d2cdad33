/*
 * Marks an insights provider that listens to both reminder callbacks and timeline-created
 * messages, so implementers must handle both event sources.
 */
package com.intel.wearable.platform.timeiq.insights.providers.interfaces;

import com.intel.wearable.platform.timeiq.insights.IInsightsProvider;
import com.intel.wearable.platform.timeiq.insights.OnReminderListener;
import com.intel.wearable.platform.timeiq.insights.OnSincTimelineCreatedMsgListener;

public interface ICombinedHeadsUpInsightProvider extends IInsightsProvider, OnReminderListener, OnSincTimelineCreatedMsgListener {

}
