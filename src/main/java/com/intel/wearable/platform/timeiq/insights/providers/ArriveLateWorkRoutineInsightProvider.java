/*
 * Produces "arrive late to work" insights for today's and tomorrow's timelines. generateData walks
 * day timelines 0 and 1 through addRoutineItems, which first looks for a located meeting before
 * work with getFirstMeetingBeforeWork. Only when such a meeting exists does it ask
 * addArriveDeviations for a late routine deviation. If that gives nothing, it falls back to a
 * "meeting outside work" item when the meeting ends before the routine's arrival time. Each day
 * adds at most one item, and the list then replaces mData before the listener is told. All time
 * checks go through the resolved ITSOTimeUtil.
 */
package com.intel.wearable.platform.timeiq.insights.providers;

import com.intel.wearable.platform.timeiq.api.events.IEvent;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.routines.IRoutineDeviation;
import com.intel.wearable.platform.timeiq.api.routines.IRoutineDeviationInfo;
import com.intel.wearable.platform.timeiq.api.routines.IRoutineObject;
import com.intel.wearable.platform.timeiq.api.routines.IRoutinesManager;
import com.intel.wearable.platform.timeiq.api.routines.TimeDeviation;
import com.intel.wearable.platform.timeiq.api.timeline.IEventTask;
import com.intel.wearable.platform.timeiq.api.timeline.ITask;
import com.intel.wearable.platform.timeiq.api.timeline.ITimeLine;
import com.intel.wearable.platform.timeiq.api.timeline.ITimeLineManager;
import com.intel.wearable.platform.timeiq.api.timeline.ITimeLineParams;
import com.intel.wearable.platform.timeiq.api.timeline.TaskType;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.insights.IInsightsProviderListener;
import com.intel.wearable.platform.timeiq.insights.InsightActionType;
import com.intel.wearable.platform.timeiq.insights.InsightDataItem;
import com.intel.wearable.platform.timeiq.insights.InsightSourceType;
import com.intel.wearable.platform.timeiq.insights.dataObjects.WorkRoutineDeviationInsightDataObject;
import com.intel.wearable.platform.timeiq.insights.dataObjects.WorkRoutineDeviationInsightDataObjectType;
import com.intel.wearable.platform.timeiq.insights.providers.interfaces.IArriveLateWorkRoutineInsightProvider;
import com.intel.wearable.platform.timeiq.routines.RoutineDeviationInfo;
import com.intel.wearable.platform.timeiq.sinc.timeline.IMultiDayTimeLine;

import java.util.ArrayList;
import java.util.Collection;

/**
 * This insight provider provides routine deviation, which are located on today and tomorrow's timeline events.
 */
public class ArriveLateWorkRoutineInsightProvider implements IArriveLateWorkRoutineInsightProvider {

    private final static String TAG = "ArriveLateWorkRoutineInsightProvider";

    /**
     * Starts empty and is replaced as a whole on each successful generateData, so an earlier
     * returned list is never changed by a later run.
     */
    private ArrayList<InsightDataItem> mData;
    private final ITimeLineManager mSincManager;
    private final ITSOLogger mLogger;
    private IInsightsProviderListener mListener;
    private final IRoutinesManager mRoutineManager;
    /**
     * Source of the current time, the today check and the hour check used by the filters below.
     */
    private final ITSOTimeUtil mTSOTimeUtil;

    public ArriveLateWorkRoutineInsightProvider() {
        mData = new ArrayList<>();
        mSincManager = ClassFactory.getInstance().resolve(ITimeLineManager.class);
        mLogger = ClassFactory.getInstance().resolve(ITSOLogger.class);
        mRoutineManager = ClassFactory.getInstance().resolve(IRoutinesManager.class);
        mTSOTimeUtil = ClassFactory.getInstance().resolve(ITSOTimeUtil.class);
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
        // Collected locally and swapped into mData only after both days are processed.
        ArrayList<InsightDataItem> data = new ArrayList<>();

        IMultiDayTimeLine multiDayTimeLine = mSincManager.getMultiDayTimeLine();
        if (multiDayTimeLine != null){
            // Index 0 is today's timeline, the only one the current-place check below applies to;
            // index 1 is tomorrow's.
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
            // Notifies even when the list is empty. setListener must have been called before,
            // since mListener is used without a check.
            mListener.onProviderUpdated(getSourceType());
        }
        else{
            // With no multi-day timeline, the previous mData and listener state are left as they
            // are.
            mLogger.d(TAG,"generateData() => no timeline, mSincManager.getMultiDayTimeLine() returned null");
        }
    }



    private InsightDataItem addRoutineItems(ITimeLine timeLine) {
        InsightDataItem ret = null;
        mLogger.d(TAG,"addRoutineItems() called");
        if (timeLine != null){
            ITimeLineParams timeLineParams = timeLine.getParams();
            IRoutineObject routineObject = timeLine.getWorkRoutineObject();
            // The params supply the start time and current place, and the routine object supplies
            // the work place and arrive time. Without either, the day gives no item.
            if ((timeLineParams == null) || (routineObject == null)) {
                return ret;
            }

            TSOPlace currentPlace = timeLineParams.getCurrentPlace();
            // Only on today's timeline: if the user is now at a work place or at the routine's
            // place, no arrive item is made. Tomorrow's timeline skips this test.
            if (mTSOTimeUtil.isToday(timeLineParams.getStartTime())) { // For today timelines only
                if (currentPlace != null && (currentPlace.isWork() || currentPlace.isSamePlace(routineObject.getPlace()))){
                    // Do nothing. In case we are in work now, we don't show Arrive deviation as it makes no sense
                    return ret;
                }
            }

            // A meeting with a location is required for both kinds of item. Without one, even a
            // late deviation on this timeline is not reported.
            IEvent lastMeetingBeforeWork = getFirstMeetingBeforeWork(timeLine);
            mLogger.d(TAG,"firstMeetingBeforeWork = " + lastMeetingBeforeWork);
            if ((lastMeetingBeforeWork != null) && (lastMeetingBeforeWork.getLocation() != null)){
                // The deviation item takes precedence, and the meeting fallback below runs only
                // when this leaves ret null.
                RoutineDeviationInfo workRoutineDeviationInfo = timeLine.getWorkRoutineDeviation();
                if (workRoutineDeviationInfo!= null) {
                    ret = addArriveDeviations(workRoutineDeviationInfo);
                }

                // The meeting ends at its arrival time plus its duration. For example, arrival
                // 08:00 with a 30 minute duration ends at 08:30; with a routine arrive time of
                // 09:00, 08:30 < 09:00 creates the fallback item. A null routine arrive time skips
                // it.
                long meetingEndTime = lastMeetingBeforeWork.getArrivalTime() + lastMeetingBeforeWork.getDuration();
                Long workArrivalFuzzyTime = routineObject.getArriveTime();
                if ( (ret == null) && (workArrivalFuzzyTime != null) && (meetingEndTime < workArrivalFuzzyTime)){
                    // Keyed and identified by the meeting's id rather than a routine instance id.
                    // The payload holds only the meeting, with a null deviation, typed
                    // MEETING_OUTSIDE_WORK.
                    ret = new InsightDataItem(getSourceType() + " @ " +  lastMeetingBeforeWork.getId() + " @ " + "Arrive" + " @ " + "Late", /*id*/ lastMeetingBeforeWork.getId(), /*data*/ new WorkRoutineDeviationInsightDataObject(null,lastMeetingBeforeWork,WorkRoutineDeviationInsightDataObjectType.MEETING_OUTSIDE_WORK), getSourceType(),InsightActionType.ACTION_OPEN_TIMELINE_AND_SCROLL_TO_ITEM);
                    mLogger.d(TAG,"addArriveDeviations() => Arrive work late meeting before work as insight item added! => " + ret.toString());
                }
            }
        }
        else{
            mLogger.d(TAG,"addRoutineItems() => no timeline => multiDayTimeLine.getTimeLine() returned null");
        }

        return ret;
    }

    /**
     * Returns an item only for a LATE arrive deviation whose cause event still lies ahead. Once
     * the current time reaches that event's arrival time, the deviation gives null.
     */
    private InsightDataItem addArriveDeviations(IRoutineDeviationInfo workRoutineDeviationInfo) {
        InsightDataItem ret = null;
        IRoutineDeviation arriveWorkRoutineDeviation = workRoutineDeviationInfo.getArriveDeviation();
        if ((arriveWorkRoutineDeviation != null)&&
                (arriveWorkRoutineDeviation.getCauseEvent() != null) &&
                (arriveWorkRoutineDeviation.getTimeDeviation() == TimeDeviation.LATE)
                && (mTSOTimeUtil.getCurrentTimeMillis() < arriveWorkRoutineDeviation.getCauseEvent().getArrivalTime())){

            // The key uses the routine instance id, and the item id is the cause event id. The
            // payload wraps the deviation with a null meeting, typed WORK_ROUTINE_DEVIATION.
            ret = new InsightDataItem(getSourceType() + " @ " +  workRoutineDeviationInfo.getRoutine().getRoutineInstanceId() + " @ " + "Arrive" + " @ " + "Late", /*id*/ arriveWorkRoutineDeviation.getCauseEvent().getId(), /*data*/ new WorkRoutineDeviationInsightDataObject(arriveWorkRoutineDeviation,null, WorkRoutineDeviationInsightDataObjectType.WORK_ROUTINE_DEVIATION), getSourceType(), InsightActionType.ACTION_OPEN_TIMELINE_AND_SCROLL_TO_ITEM);
            mLogger.d(TAG,"addArriveDeviations() => Arrive work late routine Deviation as insight item added! => " + ret.toString());

        }
        return ret;
    }
    @Override
    public InsightSourceType getSourceType() {
        return InsightSourceType.ArriveLateWorkRoutine;
    }

    @Override
    public void onSincTimelineCreatedMsg() {
        mLogger.d(TAG,"onSincTimelineCreatedMsg() called");
        generateData();
    }

    /**
     * Only the first CALENDAR or BE task in the ordered list is ever judged, because every branch
     * after the type filter returns. That task's event is returned only when it has a place that
     * is neither work nor home, is not too far, is not recurrent and passes the hour check; any
     * failed test gives null.
     */
    private IEvent getFirstMeetingBeforeWork(ITimeLine timeLine) {
        if (timeLine != null){
            Collection<ITask> buckets = timeLine.getOrderedTasks();
            for (ITask bucket: buckets) {
                // skip tasks that are neither calendar nor be
                if ( (bucket.getType() != TaskType.CALENDAR) && (bucket.getType() != TaskType.BE )){
                    // Tasks of other types are passed over without ending the search.
                    continue;
                }

                TSOPlace bucketPlace = bucket.getPlace();
                // no place, or found a "work" / "home" bucket, we are done
                if ( (bucketPlace == null) || bucketPlace.isWork() || bucketPlace.isHome()){
                    return null;
                }

                if (bucket.isTooFar()) {
                    return null;
                }

                // CALENDAR and BE tasks are cast to IEventTask here to reach their event, so this
                // line relies on those two types being event tasks.
                IEvent event = ((IEventTask) bucket).getEvent();
                // A recurring event ends the search with null instead of moving on to later tasks.
                if (event.isRecurrent()) {
                    return null;
                }


                // An event failing the check with hour 5 on its arrival time gives null, and later
                // tasks are not tried.
                if  (mTSOTimeUtil.isTimeAfterOrEqualHour(event.getArrivalTime(),5))// event should be the same day as work/home routine
                    return event;
                else{
                    return null;
                }

            }
        }

        return null;
    }
}
