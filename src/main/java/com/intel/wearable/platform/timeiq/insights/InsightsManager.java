/*
 * Collects insight lists from providers and hands them to a single UI listener. init maps each
 * provider by its source type and sets this manager as its listener; forceRefreshData runs every
 * provider's generateData on a two-thread pool, and each provider reports back through
 * onProviderUpdated, which caches its latest list under its type and pushes the whole table to the
 * listener. registerForDataChange starts a refresh, so init must run first for any provider to be
 * run. The five event callbacks reach only providers that implement the matching interface, and
 * only while a listener is registered.
 */
package com.intel.wearable.platform.timeiq.insights;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * InsightsManager - Responsible to fetch data from insight providers.
 * Main actions:
 * 1. initialize all insight providers.
 * 2. subscribes for all callback from insight providers.
 * 3. sync callback in order to fetch ordered data
 * 4. fetch the insight list data to use in the common screen.
 */

public class InsightsManager implements IInsightsManager, IInsightsProviderListener {
    public static final boolean CREATE_MOCK_DATA = false;

    private final ITSOLogger mLogger;
    private static final String TAG = InsightsManager.class.getSimpleName();
    private IInsightManagerListener mUIListener;
    /**
     * Keyed by source type, so a second provider with the same type replaces the first here,
     * though both still report to this manager.
     */
    private Map<InsightSourceType, IInsightsProvider> mProviders = new HashMap<>();
    /**
     * The same table instance is passed to the listener and returned by getData, so holders see
     * later updates and may change it.
     */
    private Hashtable<InsightSourceType, ArrayList<InsightDataItem>> mProvidersInsightsData = new Hashtable<>();

    /**
     * Two threads: with five providers, two generate at once and three wait in the queue.
     */
    private final ExecutorService mInsightsExecutorService = Executors.newFixedThreadPool(2);

    public InsightsManager() {
        mLogger = ClassFactory.getInstance().resolve(ITSOLogger.class);
    }

    @Override
    public void init(ArrayList<IInsightsProvider> providers) {
        mLogger.d(TAG, "init() called.");
        // Clearing drops earlier providers, but their cached lists stay in mProvidersInsightsData.
        mProviders.clear();
        for (IInsightsProvider provider : providers) {
            provider.setListener(this);
            mProviders.put(provider.getSourceType(), provider);
        }
    }

    /**
     * Execute task on InsightsManager Thread pool
     */
    @Override
    public Future<?> submitToExecutorService(Runnable runTask) {
        mLogger.d(TAG, "submitToExecutorService() called ");
        Future<?> future = null;
        // The lock makes the state checks and the submit one step for concurrent callers; when the
        // pool is shut down, null is returned, so callers must check the result.
        synchronized (mInsightsExecutorService) {
            if (mInsightsExecutorService.isTerminated()) {
                mLogger.e(TAG, "submitToExecutorService isTerminated ");
            } else if (mInsightsExecutorService.isShutdown()) {
                mLogger.e(TAG, "submitToExecutorService isShutdown ");
            } else {
                future = mInsightsExecutorService.submit(runTask);
            }
        }
        return future;
    }

    @Override
    public synchronized void onProviderUpdated(InsightSourceType id) {
        mLogger.d(TAG, "onProviderUpdated() called with id " + id);
        // The id must belong to a provider given to init; otherwise provider is null and the next
        // line throws NullPointerException.
        IInsightsProvider provider = mProviders.get(id);
        ArrayList<InsightDataItem> insightsData = provider.getLatestInsightsData();

        /***
         * mProvidersInsightData hashtable use as cache, with the latest providers data.
         * the data will remain in cache till the next provider update.
         */
        mProvidersInsightsData.put(provider.getSourceType(), insightsData);

        // The listener receives the live cache of every provider's latest list, not only the one
        // just updated.
        if (mUIListener != null) {
            mUIListener.onDataChanged(mProvidersInsightsData);
        }
    }

    @Override
    public void registerForDataChange(IInsightManagerListener listener) {
        mLogger.d(TAG, "registerForDataChange() called");
        mUIListener = listener;
        // A new listener gets data right away; results arrive later on pool threads through
        // onProviderUpdated.
        forceRefreshData();
    }

    @Override
    public void unRegisterForDataChange() {
        mLogger.d(TAG, "registerForDataChange() called");
        mUIListener = null;
    }

    @Override
    public Hashtable<InsightSourceType, ArrayList<InsightDataItem>> getData() {
        return mProvidersInsightsData;
    }

    @Override
    public void forceRefreshData(){
        mLogger.d(TAG, "forceRefreshData() called");
        // Each provider gets its own task, and each finished task leads to one onProviderUpdated
        // callback.
        for ( final IInsightsProvider provider : mProviders.values()) {
            // execute all provider logic in background
            // for each calculation completion we got an updated providerUpdated() callback with providerID
            submitToExecutorService(new Runnable() {
                @Override
                public void run() {
                    mLogger.d(TAG, "startRunAsync() => Executing provider " + provider.getSourceType());
                    provider.generateData();
                }
            });
        }
    }


    @Override
    public void onAskMsg() {
        mLogger.d(TAG, "onAskMsg() called");
        // Events are dropped while no listener is registered; the same rule holds for the other
        // four callbacks below.
        if (mUIListener != null) {
            for (IInsightsProvider provider : mProviders.values()) {
                if( provider instanceof OnAskMsgListener) {
                    ((OnAskMsgListener) provider).onAskMsg();
                }
            }
        }
    }

    @Override
    public void onSincTimelineCreatedMsg() {
        mLogger.d(TAG, "onSincTimelineCreatedMsg() called");
        if (mUIListener != null) {
            for (IInsightsProvider provider : mProviders.values()) {
                if( provider instanceof OnSincTimelineCreatedMsgListener) {
                    ((OnSincTimelineCreatedMsgListener) provider).onSincTimelineCreatedMsg();
                }
            }
        }
    }

    @Override
    public void onReminderEvent() {
        mLogger.d(TAG, "onReminderEvent() called");
        if (mUIListener != null) {
            for (IInsightsProvider provider : mProviders.values()) {
                if( provider instanceof OnReminderListener) {
                    ((OnReminderListener) provider).onReminderEvent();
                }
            }
        }
    }

    @Override
    public void onEventMsg() {
        mLogger.d(TAG, "onEventMsg() called");
        if (mUIListener != null) {
            for (IInsightsProvider provider : mProviders.values()) {
                if( provider instanceof OnEventMsgListener) {
                    ((OnEventMsgListener) provider).onEventMsg();
                }
            }
        }
    }

    @Override
    public void onSemanticCategoriesUpdate() {
        mLogger.d(TAG, "onSemanticCategoriesUpdate() called");
        if (mUIListener != null) {
            for (IInsightsProvider provider : mProviders.values()) {
                if( provider instanceof OnSemanticCategoriesUpdateListener) {
                    ((OnSemanticCategoriesUpdateListener) provider).onSemanticCategoriesUpdate();
                }
            }
        }
    }
}
