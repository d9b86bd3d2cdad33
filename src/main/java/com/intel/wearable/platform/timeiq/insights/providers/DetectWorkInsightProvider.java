/*
 * Publishes an insight when the place tagged as work has AUTO_RESOLUTION as its manual place
 * source. Each generateData call looks up that place, builds a list of at most one item, swaps it
 * into mData and notifies the listener. getLatestInsightsData then returns that list. The listener
 * must be set first, because it is called without a null check.
 */
package com.intel.wearable.platform.timeiq.insights.providers;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SemanticTag;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.places.IPlaceRepo;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.dbobjects.places.ManualPlaceSource;
import com.intel.wearable.platform.timeiq.insights.IInsightsProviderListener;
import com.intel.wearable.platform.timeiq.insights.InsightActionType;
import com.intel.wearable.platform.timeiq.insights.InsightDataItem;
import com.intel.wearable.platform.timeiq.insights.InsightSourceType;
import com.intel.wearable.platform.timeiq.insights.providers.interfaces.IDetectWorkInsightProvider;

import java.util.ArrayList;

/**
 * DetectWork Insight Provider
 * manages detected work place insights data
 */
public class DetectWorkInsightProvider implements IDetectWorkInsightProvider {
    private static final String TAG = DetectWorkInsightProvider.class.getSimpleName();

    /**
     * Holds zero or one item and is replaced, not edited, on each generateData call.
     */
    private ArrayList<InsightDataItem> mData = new ArrayList<>(2);
    private IInsightsProviderListener mListener;

    private final IPlaceRepo mPlaceRepo;
    private final ITSOLogger mLogger;

    /**
     * C'tor
     */
    public DetectWorkInsightProvider() {
        mPlaceRepo = ClassFactory.getInstance().resolve(IPlaceRepo.class);
        mLogger = ClassFactory.getInstance().resolve(ITSOLogger.class);
    }

    /**
     * set delegate listener for updates
     *
     * @param listener delegate
     */
    @Override
    public void setListener(IInsightsProviderListener listener) {
        mListener = listener;
    }

    /**
     * used to get InsightDataItems after generating data
     *
     * @return ArrayList of InsightDataItem
     */
    @Override
    public ArrayList<InsightDataItem> getLatestInsightsData() {
        mLogger.d(TAG, "getLatestInsightsData() called");
        return mData;
    }

    /**
     * returns the data source type
     *
     * @return InsightSourceType
     */
    @Override
    public InsightSourceType getSourceType() {
        return InsightSourceType.DetectedWork;
    }


    /**
     * used to generate Insights data and notify delegate upon completion
     */
    @Override
    public void generateData() {
        mLogger.d(TAG, "generateData() called");
        ArrayList<InsightDataItem> newItems = new ArrayList<>();
        // A failed lookup, a null place, or a source other than AUTO_RESOLUTION leaves the new
        // list empty; that empty list is still published below.
        ResultData<TSOPlace> result = mPlaceRepo.getPlaceBySemanticTag(SemanticTag.PLACE_SEMATIC_WORK);

        if (result.isSuccess()) {
            TSOPlace place = result.getData();
            if (place != null) {
                if (ManualPlaceSource.AUTO_RESOLUTION.equals(place.getManualPlaceSource())) {
                    // The key is the source type, " @ " and the place identifier; the action opens
                    // favourite places, with the place as payload.
                    InsightDataItem item = new InsightDataItem(getSourceType() + " @ " + place.getPlaceId().getIdentifier(), place.getPlaceId(), place, getSourceType(),
                            InsightActionType.ACTION_OPEN_FAV_PLACES);
                    newItems.add(item);
                    mLogger.d(TAG, "generateData() => Adding new Work detected insight item => " + item.toString());
                }
            }
        }

        // Replacing the list even when it is empty clears an earlier work insight once the place
        // is no longer auto-resolved.
        mData = newItems;
        // Fails if setListener was never called.
        mListener.onProviderUpdated(this.getSourceType());
    }
}
