/*
 * Raises a single set-home prompt once the app has been installed for more than two days and the
 * place repository reports no home. Each generateData run replaces mData with either that one item
 * or an empty list and always notifies the listener, so setListener must come first. A rebuild
 * also runs whenever a timeline-created message arrives.
 */
package com.intel.wearable.platform.timeiq.insights.providers;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SemanticTag;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.places.IPlaceRepo;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.system.device.IDeviceInfo;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.insights.IInsightsProviderListener;
import com.intel.wearable.platform.timeiq.insights.InsightActionType;
import com.intel.wearable.platform.timeiq.insights.InsightDataItem;
import com.intel.wearable.platform.timeiq.insights.InsightSourceType;
import com.intel.wearable.platform.timeiq.insights.providers.interfaces.INoHomeDefinedYetProvider;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class NoHomeDefinedYetProvider implements INoHomeDefinedYetProvider {

    private static final String TAG = "NoHomeDefinedYetProvider";
    private final IPlaceRepo mPlaceRepo;
    private final ITSOLogger mLogger;
    private final ITSOTimeUtil mTimeUtil;
    private final IDeviceInfo mDeviceInfo;
    private IInsightsProviderListener mListener;
    /**
     * Each run assigns a new list here, so this initial capacity matters only until the first
     * generateData.
     */
    private ArrayList<InsightDataItem> mData = new ArrayList<>(2);

    public NoHomeDefinedYetProvider() {
        mPlaceRepo = ClassFactory.getInstance().resolve(IPlaceRepo.class);
        mLogger = ClassFactory.getInstance().resolve(ITSOLogger.class);
        mTimeUtil = ClassFactory.getInstance().resolve(ITSOTimeUtil.class);
        mDeviceInfo = ClassFactory.getInstance().resolve(IDeviceInfo.class);
    }


    @Override
    public void setListener(final IInsightsProviderListener listener) {
        this.mListener = listener;
    }

    @Override
    public ArrayList<InsightDataItem> getLatestInsightsData() {
        mLogger.d(TAG, "getLatestInsightsData() called");
        return mData;
    }

    @Override
    public InsightSourceType getSourceType() {
        return InsightSourceType.NoHomeDefined;
    }

    /**
     * Check if Home set and if it's over 2 days after app installation add insight item for Home not yet defined
     */
    @Override
    public void generateData() {
        mLogger.d(TAG, "generateData() called");
        ArrayList<InsightDataItem> insightItems = new ArrayList<>();
        if (isOver2DaysAfterInstallation()) {
            ResultData<TSOPlace> resultData = mPlaceRepo.getPlaceBySemanticTag(SemanticTag.PLACE_SEMATIC_HOME);
            // Only the explicit no-place-found code with null data raises the item; any other
            // error result yields an empty list rather than a prompt.
            if (resultData.getResultCode() == ResultCode.ERROR_NO_PLACE_FOUND && resultData.getData() == null) {
                // The id is fixed, so repeated runs produce the same id. No object id or payload
                // is attached; only the action type tells what to do.
                InsightDataItem homeInsight = new InsightDataItem(getSourceType() + " @ " + "NoHomeDefined",
                        null, null, getSourceType(), InsightActionType.ACTION_FLOW_SET_HOME);
                insightItems.add(homeInsight);
                mLogger.d(TAG, "generateData() => Adding new Home not defined yet insight item => " + homeInsight.toString());
            }

        }
        mData = insightItems;
        mListener.onProviderUpdated(getSourceType());
    }

    /**
     * The comparison is strict. With install time T, the check is false at exactly T plus 48 hours
     * and true one millisecond later.
     */
    private boolean isOver2DaysAfterInstallation() {
        return mDeviceInfo.getFirstInstallTime() < mTimeUtil.getCurrentTimeMillis() - TimeUnit.DAYS.toMillis(2);
    }

    @Override
    public void onSincTimelineCreatedMsg() {
        mLogger.d(TAG, "onSincTimelineCreatedMsg() called");
        generateData();
    }
}
