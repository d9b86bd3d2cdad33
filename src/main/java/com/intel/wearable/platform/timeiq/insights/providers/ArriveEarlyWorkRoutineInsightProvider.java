/*
 * Turns the work routine's early arrive deviation on today's and tomorrow's timelines into insight
 * items. generateData takes the multi-day timeline from the resolved ITimeLineManager and passes
 * day 0 and day 1 through addRoutineItems. That method reads each day's work routine deviation and
 * hands it to getArriveDeviations, which builds at most one item per day. The finished list
 * replaces mData and the listener is told; getLatestInsightsData returns whatever was last stored.
 * onSincTimelineCreatedMsg reruns the whole pass whenever a timeline is created.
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
import com.intel.wearable.platform.timeiq.insights.providers.interfaces.IArriveEarlyWorkRoutineInsightProvider;
import com.intel.wearable.platform.timeiq.routines.RoutineDeviationInfo;
import com.intel.wearable.platform.timeiq.sinc.timeline.IMultiDayTimeLine;

import java.util.ArrayList;

/**
 * This insight provider provides routine deviation, which are located on today and tomorrow's timeline events.
 */
public class ArriveEarlyWorkRoutineInsightProvider implements IArriveEarlyWorkRoutineInsightProvider {

    private final static String TAG = "ArriveEarlyWorkRoutineInsightProvider";

    private final ITimeLineManager mSincManager;
    /**
     * Starts empty, so getLatestInsightsData can be called before any generation. Each successful
     * generateData swaps in a new list instead of editing this one.
     */
    private ArrayList<InsightDataItem> mData;
    private IInsightsProviderListener mListener;
    private final ITSOLogger mLogger;

    public ArriveEarlyWorkRoutineInsightProvider() {
        mData = new ArrayList<>();
        mSincManager = ClassFactory.getInstance().resolve(ITimeLineManager.class);
        mLogger = ClassFactory.getInstance().resolve(ITSOLogger.class);
    }

    @Override
    public void setListener(IInsightsProviderListener listener) {
        this.mListener = listener;
    }

    @Override
    public ArrayList<InsightDataItem> getLatestInsightsData() {
        mLogger.d(TAG,"getLatestInsightsData() called");
        return mData;
    }

    @Override
    public void generateData() {
        mLogger.d(TAG,"generateData() called");

        // Items are gathered in a local list and swapped into mData only after both days are done,
        // so a reader never sees today's item without tomorrow's.
        ArrayList<InsightDataItem> data = new ArrayList<>();

        IMultiDayTimeLine multiDayTimeLine = mSincManager.getMultiDayTimeLine();
        if (multiDayTimeLine != null){
            // Index 0 is today's timeline and index 1 is tomorrow's. Each gives zero or one item,
            // so the list holds at most two.
            InsightDataItem todayInsightDataItem = addRoutineItems(multiDayTimeLine.getTimeLine(0));
            if (todayInsightDataItem != null){
                data.add(todayInsightDataItem);
            }
            InsightDataItem tomorrowInsightDataItem = addRoutineItems(multiDayTimeLine.getTimeLine(1));
            if (tomorrowInsightDataItem != null){
                data.add(tomorrowInsightDataItem);
            }

            // update and notify after adding both today's and tomorrows events (route deviations)
            mData = data;
            // The listener is called even when no item was found, so an emptied list is still
            // reported. setListener must have been called first, because mListener is used without
            // a check.
            mListener.onProviderUpdated(getSourceType());
        }
        else{
            // When there is no multi-day timeline, mData keeps its previous contents and no
            // notification is sent.
            mLogger.d(TAG,"generateData() => no timeline, mSincManager.getMultiDayTimeLine() returned null");
        }
    }

    /**
     * Returns null when the day has no timeline or no work routine deviation. Otherwise the early
     * check is left to getArriveDeviations.
     */
    private InsightDataItem addRoutineItems(ITimeLine timeLine) {
        mLogger.d(TAG,"addRoutineItems() called");
        InsightDataItem insightDataItem = null;
        if (timeLine != null){
            RoutineDeviationInfo workRoutineDeviationInfo = timeLine.getWorkRoutineDeviation();
            if (workRoutineDeviationInfo!= null){
                insightDataItem = getArriveDeviations(workRoutineDeviationInfo);
            }
            else{
                mLogger.d(TAG,"addRoutineItems() => no work routine deviation");
            }
        }
        else{
            mLogger.d(TAG,"addRoutineItems() => no timeline for  => multiDayTimeLine.getTimeLine() returned null");
        }

        return insightDataItem;
    }

    private InsightDataItem getArriveDeviations(IRoutineDeviationInfo workRoutineDeviationInfo) {
        InsightDataItem insightDataItem = null;
        IRoutineDeviation arriveWorkRoutineDeviation = workRoutineDeviationInfo.getArriveDeviation();
        // All three must hold: a deviation exists, it has a cause event the timeline can scroll
        // to, and its direction is EARLY. Any other direction gives null.
        if ((arriveWorkRoutineDeviation != null)&&
                (arriveWorkRoutineDeviation.getCauseEvent() != null) &&
                (arriveWorkRoutineDeviation.getTimeDeviation() == TimeDeviation.EARLY)){

            // The key joins the source type, the routine instance id and the fixed words "Arrive"
            // and "Early" with " @ ", so today's and tomorrow's items differ by instance id. The
            // item id is the cause event id, and the payload is the raw deviation.
            insightDataItem = new InsightDataItem(getSourceType() + " @ " +  workRoutineDeviationInfo.getRoutine().getRoutineInstanceId() + " @ " + "Arrive" + " @ " + "Early", /*id*/ arriveWorkRoutineDeviation.getCauseEvent().getId(), /*data*/ arriveWorkRoutineDeviation, getSourceType(),InsightActionType.ACTION_OPEN_TIMELINE_AND_SCROLL_TO_ITEM);
            mLogger.d(TAG,"addArriveDeviations() => Arrive work early routine deviation as insight item added! => " + insightDataItem.toString());
        }
        return insightDataItem;
    }


    @Override
    public InsightSourceType getSourceType() {
        return InsightSourceType.ArriveEarlyWorkRoutine;
    }

    @Override
    public void onSincTimelineCreatedMsg() {
        mLogger.d(TAG,"onSincTimelineCreatedMsg() called");
        // Runs the full generation synchronously on every timeline-created message.
        generateData();
    }
}
