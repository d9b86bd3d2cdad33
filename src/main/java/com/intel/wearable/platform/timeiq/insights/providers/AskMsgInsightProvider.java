/*
 * Collects asks left without a response for more than two hours and shows them as insight items.
 * generateData asks the resolved IAskManager for inbound asks still in RECEIVED and for outbound
 * asks in RECEIVED or SENT. It filters each set by age, and by transport or data type, then puts
 * inbound items before outbound ones in a fresh list. That list replaces mData before the listener
 * is told. onAskMsg reruns the pass on every ask message.
 */
package com.intel.wearable.platform.timeiq.insights.providers;

import com.intel.wearable.platform.timeiq.api.ask.AskDataType;
import com.intel.wearable.platform.timeiq.api.ask.AskState;
import com.intel.wearable.platform.timeiq.api.ask.AskTransport;
import com.intel.wearable.platform.timeiq.api.ask.AskType;
import com.intel.wearable.platform.timeiq.api.ask.IAsk;
import com.intel.wearable.platform.timeiq.api.ask.IAskManager;
import com.intel.wearable.platform.timeiq.ask.Ask;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.insights.IInsightsProviderListener;
import com.intel.wearable.platform.timeiq.insights.InsightActionType;
import com.intel.wearable.platform.timeiq.insights.InsightDataItem;
import com.intel.wearable.platform.timeiq.insights.InsightSourceType;
import com.intel.wearable.platform.timeiq.insights.providers.interfaces.IAskMsgInsightProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * This insight provider provides ask messages which are not responded to
 * such as BE asks, reminder asks, etc.
 */
public class AskMsgInsightProvider implements IAskMsgInsightProvider {
    private final static String TAG = "AskMsgInsightProvider";

    /**
     * Not set by the constructor, so it stays null until the first generateData call. After that,
     * each run replaces it with a new list.
     */
    private ArrayList<InsightDataItem> mData;
    private IInsightsProviderListener mListener;
    private final ITSOTimeUtil mTimeUtil;
    private final IAskManager mAskManager;
    private final ITSOLogger mLogger;

    public AskMsgInsightProvider() {
        mTimeUtil = ClassFactory.getInstance().resolve(ITSOTimeUtil.class);
        mAskManager = ClassFactory.getInstance().resolve(IAskManager.class);
        mLogger = ClassFactory.getInstance().resolve(ITSOLogger.class);
    }

    @Override
    public ArrayList<InsightDataItem> getLatestInsightsData() {
        mLogger.d(TAG,"getLatestInsightsData() called");
        return mData;
    }

    @Override
    public void generateData() {
        mLogger.d(TAG,"generateData() called");
        ArrayList<InsightDataItem> data = new ArrayList<>();

        // retrieve last inbound non responded (new) asks
        List<InsightDataItem> nonRespondedInboundAsks = getNewInboundReceivedAsks();
        // Inbound items always come before outbound ones in the combined list.
        data.addAll(nonRespondedInboundAsks);

        // retrieve last outbound received-unreplied asks
        List<InsightDataItem> nonRespondedOutboundAsks = getNewOutboundUnAnsweredAsks();
        data.addAll(nonRespondedOutboundAsks);

        mData = data;
        // The listener is told on every run, including when both lists are empty. setListener must
        // have been called before.
        mListener.onProviderUpdated(getSourceType());
    }

    @Override
    public InsightSourceType getSourceType() {
        return InsightSourceType.Ask;
    }

    @Override
    public void setListener(IInsightsProviderListener listener) {
        this.mListener = listener;
    }

    private ArrayList<InsightDataItem> getNewOutboundUnAnsweredAsks() {
        mLogger.d(TAG,"getNewOutboundUnAnsweredAsks() called");
        ArrayList<InsightDataItem> list = new ArrayList<>();
        // getData is cast through a raw Collection to view the result as Collection<IAsk>. Each
        // element is then cast to Ask, since the creation time is read from that class.
        Collection<IAsk> items = (Collection<IAsk>) (Collection) mAskManager.getAsks(AskType.OUTBOUND, EnumSet.of(AskState.RECEIVED, AskState.SENT)).getData();
        InsightDataItem insightDataItem;
        for (IAsk ask : items) {
            Ask askObj = (Ask) ask;

            long askCreationTime = askObj.getCreationTime();
            AskState askState = askObj.getState();
            // Both must hold: the ask is older than two hours and uses PUSH transport. Asks with
            // other transports are never reported, however old.
            if (isMoreThan2Hours(askCreationTime) && ask.getTransport() == AskTransport.PUSH) { // Currently we alert for push asks only
                // The key joins the source type, ask id and state, so the same ask seen first as
                // SENT and then as RECEIVED gets a different key each time.
                insightDataItem = new InsightDataItem(getSourceType() + " @ " + askObj.getId() + "@" + askState,
                        /*id*/askObj.getId(),
                        /*data*/ask,
                        /* sourceType */ getSourceType(),
                        InsightActionType.SHOW_SENT_ASK_IN_BUCKET);
                mLogger.d(TAG,"getNewOutboundUnAnsweredAsks() => Adding new ask reminder insight item => "+ insightDataItem.toString());
                list.add(insightDataItem);
            }
        }
        return list;
    }

    private ArrayList<InsightDataItem> getNewInboundReceivedAsks() {
        mLogger.d(TAG,"getNewInboundReceivedAsks() called");
        ArrayList<InsightDataItem> list = new ArrayList<>();
        // Only inbound asks still in RECEIVED state are fetched.
        Collection<IAsk> items = (Collection<IAsk>) (Collection) mAskManager.getAsks(AskType.INBOUND, EnumSet.of(AskState.RECEIVED)).getData();
        InsightDataItem insightDataItem;
        for (IAsk ask : items) {
            Ask askObj = (Ask) ask;
            long askCreationTime = askObj.getCreationTime();
            AskState askState = askObj.getState();
            if (isMoreThan2Hours(askCreationTime)) {
                insightDataItem = null;
                // Only REMINDER and BE data types give an item. For any other type insightDataItem
                // stays null and the check below drops it. The two branches build identical items
                // and differ only in log text.
                if (ask.getAskDataType() == AskDataType.REMINDER) {
                    insightDataItem = new InsightDataItem(getSourceType() + " @ " + askObj.getId() + "@" + askState,
                            /*id*/askObj.getId(),
                            /*data*/ask,
                            /* sourceType */ getSourceType(),
                            InsightActionType.SHOW_INCOMING_ASK_REQUEST_IN_BUCKET);
                    mLogger.d(TAG, "Adding new ask reminder insight item => "+ insightDataItem.toString());

                }
                else if (ask.getAskDataType() == AskDataType.BE) {
                    insightDataItem = new InsightDataItem(getSourceType() + " @ " + askObj.getId() + "@" + askState,
                            /*id*/askObj.getId(),
                            /*data*/ask,
                            /* sourceType */ getSourceType(),
                            InsightActionType.SHOW_INCOMING_ASK_REQUEST_IN_BUCKET);
                    mLogger.d(TAG,"getNewInboundReceivedAsks() => Adding new ask be insight item => "+ insightDataItem.toString());
                }
                if (insightDataItem != null) {
                    list.add(insightDataItem);
                }
            }
        }
        return list;
    }

    private boolean isMoreThan2Hours(long askCreationTime) {
        // Strictly older: with the current time 12:00 the cutoff is 10:00, so an ask created at
        // 09:59 counts and one created exactly at 10:00 does not.
        return  (askCreationTime < mTimeUtil.getCurrentTimeMillis() - TimeUnit.HOURS.toMillis(2));
    }

    @Override
    public void onAskMsg() {
        mLogger.d(TAG,"onAskMsg() called");
        // Any ask message rebuilds both lists from the manager's current state instead of handling
        // only the changed ask.
        generateData();
    }
}
