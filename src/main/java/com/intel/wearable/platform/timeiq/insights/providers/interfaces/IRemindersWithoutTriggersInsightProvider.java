/*
 * Marks an insights provider that also receives reminder callbacks, combining IInsightsProvider
 * with OnReminderListener.
 */
package com.intel.wearable.platform.timeiq.insights.providers.interfaces;

import com.intel.wearable.platform.timeiq.insights.IInsightsProvider;
import com.intel.wearable.platform.timeiq.insights.OnReminderListener;

public interface IRemindersWithoutTriggersInsightProvider extends IInsightsProvider, OnReminderListener {

}
