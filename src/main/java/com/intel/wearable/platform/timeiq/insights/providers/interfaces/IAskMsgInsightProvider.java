/*
 * Marks an insights provider that also reacts to ask messages through the OnAskMsgListener
 * contract.
 */
package com.intel.wearable.platform.timeiq.insights.providers.interfaces;

import com.intel.wearable.platform.timeiq.insights.IInsightsProvider;
import com.intel.wearable.platform.timeiq.insights.OnAskMsgListener;

public interface IAskMsgInsightProvider extends IInsightsProvider, OnAskMsgListener {

}
