/*
 * Produces "leave work late" insights for the timelines at indices 0 and 1 of the multi-day
 * timeline, at most one per timeline. For each timeline, addRoutineItems reads the work routine
 * deviation info, and addLeaveDeviations turns a leave deviation marked LATE into an item. No
 * meeting check is involved. generateData publishes the zero-to-two items to mData and notifies
 * the listener only when a multi-day timeline exists; onSincTimelineCreatedMsg triggers it, and
 * setListener must come first.
 */
package com.intel.wearable.platform.timeiq.insights.providers;

import com.intel.wearable.platform.timeiq.api.routines.IRoutineDeviation;
import com.intel.wearable.platform.timeiq.api.routines.IRoutineDeviationInfo;
import com.intel.wearable.platform.timeiq.api.routines.TimeDeviation;
import com.intel.wearable.platform.timeiq.api.timeline.ITimeLine;
import com.intel.wearable.platform.timeiq.api.timeline.ITimeLineManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.insights.IInsightsProviderListener;
import com.intel.wearable.platform.timeiq.insights.InsightActionType;
import com.intel.wearable.platform.timeiq.insights.InsightDataItem;
import com.intel.wearable.platform.timeiq.insights.InsightSourceType;
import com.intel.wearable.platform.timeiq.insights.providers.interfaces.ILeaveLateWorkRoutineInsightProvider;
import com.intel.wearable.platform.timeiq.routines.RoutineDeviationInfo;
import com.intel.wearable.platform.timeiq.sinc.timeline.IMultiDayTimeLine;

import java.util.ArrayList;

public class LeaveLateWorkRoutineInsightProvider implements ILeaveLateWorkRoutineInsightProvider {
	
    private final static String TAG = LeaveLateWorkRoutineInsightProvider.class.getSimpleName();
    /**
     * Swapped for a new list on each run that finds a multi-day timeline, and returned as-is by
     * getLatestInsightsData.
     */
    private ArrayList<InsightDataItem> mData = new ArrayList<>();
    private IInsightsProviderListener mListener;
    private final ITimeLineManager mSincManager = ClassFactory.getInstance().resolve(ITimeLineManager.class);
    private final ITSOLogger mLogger = ClassFactory.getInstance().resolve(ITSOLogger.class);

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
    public void generateData() {
    	
    	mLogger.d(TAG, "generateData() called");
    	
    	ArrayList<InsightDataItem> insightDataItems = new ArrayList<>();
    	// When this is null, the previous mData stays published and the listener is not called.
    	IMultiDayTimeLine multiDayTimeLine = mSincManager.getMultiDayTimeLine();
    	if (multiDayTimeLine != null) {
            InsightDataItem insightDataItem = addRoutineItems (multiDayTimeLine.getTimeLine(0));
            if (insightDataItem != null) {
          	  insightDataItems.add(insightDataItem);
            }
      	
            // The second timeline follows the same path; each timeline adds at most one item.
            insightDataItem = addRoutineItems (multiDayTimeLine.getTimeLine(1));
            if (insightDataItem != null) {
          	  insightDataItems.add(insightDataItem);
            }
      	  	// The list is published here, after both timelines have been examined, so listeners
      	  	// never see a half-built list.
      	  	mData = insightDataItems;
      	    mData = insightDataItems;
      	  
	        //inform listeners
	        mListener.onProviderUpdated(getSourceType());
    	}
        else {
        	mLogger.d(TAG, "generateData() => no timeline, mSincManager.getMultiDayTimeLine() returned null");
        }
    }
    
    /**
     * Returns null when the timeline is missing or has no work routine deviation info; otherwise
     * the result of the LATE check.
     */
    private InsightDataItem addRoutineItems (ITimeLine timeLine) {
    	mLogger.d(TAG, "addRoutineItems() called");
    	
    	InsightDataItem insightDataItem = null;

        if (timeLine != null) {
            RoutineDeviationInfo workRoutineDeviation = timeLine.getWorkRoutineDeviation();
            if (workRoutineDeviation != null) {
            		insightDataItem = addLeaveDeviations (workRoutineDeviation);
            }
            else {
            	mLogger.d(TAG, "addRoutineItems() => no work routine deviation ");
            }
        }
        else {
        	mLogger.d(TAG, "addRoutineItems() => no timeline => multiDayTimeLine.getTimeLine() returned null");
        }
    	
    	return insightDataItem;
    }
    
    /**
     * Only a non-null leave deviation marked LATE produces an item. The routine and cause event
     * are read without null checks, so they must be set whenever the deviation is LATE.
     */
    private InsightDataItem addLeaveDeviations (IRoutineDeviationInfo workRoutineDeviation){
    	mLogger.d(TAG, "addLeaveDeviations() called");
    	InsightDataItem insightDataItem = null;
		
		IRoutineDeviation leaveDeviation = workRoutineDeviation.getLeaveDeviation();
		if (leaveDeviation != null && leaveDeviation.getTimeDeviation() == TimeDeviation.LATE) {
			// The key combines the source type's string form, the routine instance id and "Leave @
			// Late". The cause event's id is the second argument, and the raw deviation is the
			// item's data.
			insightDataItem = new InsightDataItem ( getSourceType() + " @ " + workRoutineDeviation.getRoutine().getRoutineInstanceId() + " @ Leave @ Late", leaveDeviation.getCauseEvent().getId(),leaveDeviation, getSourceType(),InsightActionType.ACTION_OPEN_TIMELINE_AND_SCROLL_TO_ITEM);
			mLogger.d(TAG, "addLeaveDeviations() => Leave work late routine deviation as insight item added! => " + insightDataItem.toString());
		}
		return insightDataItem;
   }

	@Override
	public InsightSourceType getSourceType() {
		return InsightSourceType.LeaveLateWorkRoutine;
	}

	@Override
	public void onSincTimelineCreatedMsg() {
		mLogger.d(TAG, "onSincTimelineCreatedMsg() called");
		generateData();
	}
}
