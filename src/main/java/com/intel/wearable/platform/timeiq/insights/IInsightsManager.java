package com.intel.wearable.platform.timeiq.insights;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.Future;

/**
 * TimeIQ Insights manager interface.
 */
public interface IInsightsManager extends OnAskMsgListener, OnEventMsgListener, OnReminderListener,
        OnSemanticCategoriesUpdateListener, OnSincTimelineCreatedMsgListener{

    /**
     * Initializes the insight manager
     *
     * @param providers all used providers
     */
    void init(ArrayList<IInsightsProvider> providers);

    /**
     * subscribe insight manager listener
     *
     * @param listener insight manager listener
     */
    void registerForDataChange(IInsightManagerListener listener);

    /**
     * unsubscribe listener
     */
    void unRegisterForDataChange();

    /**
     * Fetch the latest data
     */
    Hashtable<InsightSourceType, ArrayList<InsightDataItem>> getData();

    /**
     * Force refresh UI once.
     */
    void forceRefreshData();

    /**
     * Submit to InsightsManager thread pool an executable runnable
     *
     * @param runTask a runnable that should run in InsightsManager
     */
    Future<?> submitToExecutorService(Runnable runTask);

}
