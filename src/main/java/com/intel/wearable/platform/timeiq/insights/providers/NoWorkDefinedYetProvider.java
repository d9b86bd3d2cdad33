/*
 * Produces one insight that prompts the user to set a work place when none is stored, but only
 * once more than two days have passed since first install. generateData checks the install age,
 * queries the place repository for the work semantic tag, and builds at most one item. The new
 * list replaces mData, and the listener is notified. The timeline-created message simply reruns
 * generation.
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
import com.intel.wearable.platform.timeiq.insights.providers.interfaces.INoWorkDefinedYetProvider;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class NoWorkDefinedYetProvider implements INoWorkDefinedYetProvider {
    private static final String TAG = "NoWorkDefinedYetProvider";
    private IInsightsProviderListener mListener;
    private ArrayList<InsightDataItem> mData = new ArrayList<>(2);
    private final IPlaceRepo mPlaceRepo;
    private final ITSOLogger mLogger;
    private final ITSOTimeUtil mTimeUtil;
    private final IDeviceInfo mDeviceInfo;

    public NoWorkDefinedYetProvider(){
        mPlaceRepo = ClassFactory.getInstance().resolve(IPlaceRepo.class);
        mLogger = ClassFactory.getInstance().resolve(ITSOLogger.class);
        mTimeUtil = ClassFactory.getInstance().resolve(ITSOTimeUtil.class);
        mDeviceInfo = ClassFactory.getInstance().resolve(IDeviceInfo.class);
    }

    @Override
    public void setListener(IInsightsProviderListener listener) {
       mListener = listener;
    }

    @Override
    public ArrayList<InsightDataItem> getLatestInsightsData() {
        mLogger.d(TAG, "getLatestInsightsData() called");
        return mData;
    }

    @Override
    public InsightSourceType getSourceType() {
        return InsightSourceType.NoWorkDefined;
    }

    @Override
    public void generateData() {
        mLogger.d(TAG, "generateData() called");
        // Within the first two days nothing changes: mData keeps its earlier contents and the
        // listener is not called.
        if(isOver2DaysAfterInstallation()) {
            ArrayList<InsightDataItem> data = new ArrayList<>();

            //add if work is not found.
            ResultData<TSOPlace> placeResult = mPlaceRepo.getPlaceBySemanticTag(SemanticTag.PLACE_SEMATIC_WORK);
            // Both conditions must hold; a failed lookup with any other result code produces an
            // empty list, which clears an earlier insight.
            if (placeResult.getResultCode() == ResultCode.ERROR_NO_PLACE_FOUND && placeResult.getData() == null) {
                TSOPlace work = placeResult.getData();
                // Because this branch runs only when the data is null, the item carries a null
                // place. It uses a fixed id, so repeated runs give the same key, and it passes
                // null as the second id.
                InsightDataItem item = new InsightDataItem(getSourceType() + " @ NoWorkDefined", null,
                        work, getSourceType(), InsightActionType.ACTION_FLOW_SET_WORK);
                data.add(item);
                mLogger.d(TAG,"generateData() => Adding new Work not defined yet insight item => "+item.toString());
            }
            mData = data;
            // Needs setListener to have been called beforehand; mListener is not null-checked.
            mListener.onProviderUpdated(getSourceType());
        }
    }

    /**
     * Strict comparison: for example, with now at 12:00 on day 10, a 11:00 install on day 8 is 49
     * hours old and passes, while a 13:00 install on day 8 is 47 hours old and fails.
     */
    private boolean isOver2DaysAfterInstallation() {
        long installationTime = mDeviceInfo.getFirstInstallTime();
        long twoDaysAgoTS = mTimeUtil.getCurrentTimeMillis() - TimeUnit.DAYS.toMillis(2);
        return installationTime < twoDaysAgoTS;
    }

    @Override
    public void onSincTimelineCreatedMsg() {
        mLogger.d(TAG, "onSincTimelineCreatedMsg() called");
        generateData();
    }
}
