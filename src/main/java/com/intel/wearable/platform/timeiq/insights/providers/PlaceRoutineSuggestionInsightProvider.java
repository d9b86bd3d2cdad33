/*
 * Builds suggestion cards for place routines on today's and tomorrow's timelines that no event
 * conflicts with. A timeline-created message runs generateData, which reads the multi-day
 * timeline, passes each day's ordered tasks from addRoutines to addRoutineTaskPlace, and asks the
 * routines manager about conflicts for every place routine found. A routine with no conflicting
 * event becomes one card that carries its routine task. The result replaces the stored list in one
 * step and the listener is then notified, so setListener must come before the first generateData.
 */
package com.intel.wearable.platform.timeiq.insights.providers;

import com.intel.wearable.platform.timeiq.api.routines.IRoutineObject;
import com.intel.wearable.platform.timeiq.api.routines.IRoutinesManager;
import com.intel.wearable.platform.timeiq.api.routines.RoutineType;
import com.intel.wearable.platform.timeiq.api.timeline.IEventTask;
import com.intel.wearable.platform.timeiq.api.timeline.ITask;
import com.intel.wearable.platform.timeiq.api.timeline.ITimeLine;
import com.intel.wearable.platform.timeiq.api.timeline.ITimeLineManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.insights.IInsightsProviderListener;
import com.intel.wearable.platform.timeiq.insights.InsightActionType;
import com.intel.wearable.platform.timeiq.insights.InsightDataItem;
import com.intel.wearable.platform.timeiq.insights.InsightSourceType;
import com.intel.wearable.platform.timeiq.insights.OnSincTimelineCreatedMsgListener;
import com.intel.wearable.platform.timeiq.insights.providers.interfaces.IPlaceRoutineSuggestionInsightProvider;
import com.intel.wearable.platform.timeiq.sinc.tasks.RoutineTask;
import com.intel.wearable.platform.timeiq.sinc.timeline.IMultiDayTimeLine;

import java.util.ArrayList;
import java.util.List;

public class PlaceRoutineSuggestionInsightProvider implements OnSincTimelineCreatedMsgListener,
        IPlaceRoutineSuggestionInsightProvider {

    private final static String TAG = "PlaceRoutineSuggestionInsightProvider";
    /**
     * generateData calls this without a null check, so it must be set first.
     */
    private IInsightsProviderListener mListener;
    /**
     * Replaced as a whole on each successful run rather than modified, so lists returned earlier
     * stay unchanged.
     */
    private ArrayList<InsightDataItem> mData;
    private final ITSOLogger mLogger;
    private final ITimeLineManager mSincManager;

    /**
     * Gives the conflicting event task for a routine on a timeline, or null when there is none.
     */
    private IRoutinesManager mRoutineManager;

    public PlaceRoutineSuggestionInsightProvider() {
        mData = new ArrayList<>();
        mSincManager = ClassFactory.getInstance().resolve(ITimeLineManager.class);
        mLogger = ClassFactory.getInstance().resolve(ITSOLogger.class);
        mRoutineManager = ClassFactory.getInstance().resolve(IRoutinesManager.class);
    }

    @Override
    public InsightSourceType getSourceType() {
        return InsightSourceType.PlaceRoutineSuggestion;
    }

    @Override
    public void setListener(IInsightsProviderListener continueInsightProviderListener) {
        this.mListener = continueInsightProviderListener;
    }

    @Override
    public ArrayList<InsightDataItem> getLatestInsightsData() {
        mLogger.d(TAG, "getLatestInsightsData() called");

        return mData;
    }

    @Override
    public void generateData() {
        mLogger.d(TAG, "generateData() called");
        // Collected locally so readers never see a half-filled list.
        ArrayList<InsightDataItem> data = new ArrayList<>();
        IMultiDayTimeLine multiDayTimeLine = mSincManager.getMultiDayTimeLine();
        // If no multi-day timeline exists, the previous cards remain and no update is sent.
        if(multiDayTimeLine != null){
            // Day 0 is treated as today; tomorrow at index 1 is still scanned when today is
            // missing.
            ITimeLine todayNewTimeLine = multiDayTimeLine.getTimeLine(0);

            //if today is null may still have tomorrow
            if (todayNewTimeLine != null) {
                addRoutines(data, todayNewTimeLine, "today");
            }

            ITimeLine tomorrowNewTimeLine = multiDayTimeLine.getTimeLine(1);
            if (tomorrowNewTimeLine != null) {
                addRoutines(data,tomorrowNewTimeLine, "tomorrow");
            }

            // An empty list here means every earlier suggestion is withdrawn.
            mData = data;

            // Notifies even when nothing was added.
            mListener.onProviderUpdated(getSourceType());
        }
    }

    private void addRoutines(ArrayList<InsightDataItem> data, ITimeLine timeLine, String days) {
        mLogger.d(TAG, "addRoutines() called");
        // The ordered task list drives the scan, so suggestions follow timeline order, today's
        // before tomorrow's.
        List<ITask> listOfRoutineTasks = timeLine.getOrderedTasks();
        addRoutineTaskPlace(timeLine, data, listOfRoutineTasks, days);
    }

    private void addRoutineTaskPlace(ITimeLine timeLine , ArrayList<InsightDataItem> data, List<ITask> listOfRoutineTasks, String day) {
        mLogger.d(TAG, "addRoutineTaskPlace() called");
        for (ITask task : listOfRoutineTasks) {
            // The instanceof test skips every non-routine task without relying on the task type
            // value.
            if (task instanceof RoutineTask) {
                RoutineTask routineTask = (RoutineTask) task;
                IRoutineObject routine = routineTask.getRoutine();

                // A routine task without a routine object is ignored.
                if (routine != null) {
                    // Only PLACE routines are considered; the place itself must also be set.
                    if (routine.getRoutineType() == RoutineType.PLACE){
                        // for each routine task that is from type place
                        if(routine.getPlace() != null) {
                            //check if this place task already has an event in the same place (distruption)
                            IEventTask tmpEvent = mRoutineManager.getEventsTaskConflictedWithRoutineForTimeline(timeLine, routine);
                            //if not conflict add suggestion to runn routine
                            if (tmpEvent == null) {
                                // The key is the source type's string form, " @ ", then the
                                // routine instance id, which is also the second id; the payload is
                                // the routine task itself and the action starts the be-by-routine
                                // flow.
                                InsightDataItem suggestionRoutine = new InsightDataItem(getSourceType() + " @ " + routine.getRoutineInstanceId(), routine.getRoutineInstanceId(),
                                        routineTask, getSourceType(), InsightActionType.ACTION_FLOW_BE_BY_ROUTINE);
                                // Logs the item's string form before it is stored.
                                mLogger.d(TAG, "addRoutineTaskPlace() => Adding routine insight => " + suggestionRoutine.toString());
                                data.add(suggestionRoutine);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onSincTimelineCreatedMsg() {
        mLogger.d(TAG, "onSincTimelineCreatedMsg() called");
        // Each new timeline rebuilds the suggestions from scratch.
        generateData();
    }
}
