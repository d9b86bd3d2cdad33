/*
 * Builds insight cards for place routines on today's and tomorrow's timelines that clash with a
 * calendar event. A timeline-created message triggers generateData, which takes the multi-day
 * timeline from the timeline manager and scans days 0 and 1 through addRoutines and
 * addRoutineTaskConflicts. Each qualifying routine is checked against the routines manager for a
 * conflicting event task, and one item is made per conflict. The finished list replaces the stored
 * snapshot and the listener is told, so setListener has to be called before the first
 * generateData.
 */
package com.intel.wearable.platform.timeiq.insights.providers;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SemanticTag;
import com.intel.wearable.platform.timeiq.api.routines.IRoutineObject;
import com.intel.wearable.platform.timeiq.api.routines.IRoutinesManager;
import com.intel.wearable.platform.timeiq.api.routines.RoutineTimePrecision;
import com.intel.wearable.platform.timeiq.api.timeline.IEventTask;
import com.intel.wearable.platform.timeiq.api.timeline.ITask;
import com.intel.wearable.platform.timeiq.api.timeline.ITimeLine;
import com.intel.wearable.platform.timeiq.api.timeline.ITimeLineManager;
import com.intel.wearable.platform.timeiq.api.timeline.TaskType;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.insights.IInsightsProviderListener;
import com.intel.wearable.platform.timeiq.insights.InsightActionType;
import com.intel.wearable.platform.timeiq.insights.InsightDataItem;
import com.intel.wearable.platform.timeiq.insights.InsightSourceType;
import com.intel.wearable.platform.timeiq.insights.OnSincTimelineCreatedMsgListener;
import com.intel.wearable.platform.timeiq.insights.dataObjects.PlaceRoutineCollisionInsightDataObject;
import com.intel.wearable.platform.timeiq.insights.providers.interfaces.IPlaceRoutineCollisionInsightProvider;
import com.intel.wearable.platform.timeiq.sinc.tasks.RoutineTask;
import com.intel.wearable.platform.timeiq.sinc.timeline.IMultiDayTimeLine;

import java.util.ArrayList;
import java.util.List;

public class PlaceRoutineCollisionInsightProvider implements OnSincTimelineCreatedMsgListener,
		IPlaceRoutineCollisionInsightProvider {

	private final static String TAG = "PlaceRoutineCollisionInsightProvider";
	/**
	 * Set only through setListener; generateData calls it with no null check.
	 */
	private IInsightsProviderListener mListener;
	/**
	 * Always swapped for a freshly built list, never edited in place, so a list handed out by
	 * getLatestInsightsData keeps its contents after later regenerations.
	 */
	private ArrayList<InsightDataItem> mData;
	private final ITimeLineManager mSincManager;
	private final ITSOLogger mLogger;

	/**
	 * Asked for the event task that conflicts with a given routine on a given timeline.
	 */
	private IRoutinesManager mRoutineManager;

	public PlaceRoutineCollisionInsightProvider() {
		mData = new ArrayList<>();
		mSincManager = ClassFactory.getInstance().resolve(ITimeLineManager.class);
		mLogger = ClassFactory.getInstance().resolve(ITSOLogger.class);
		mRoutineManager = ClassFactory.getInstance().resolve(IRoutinesManager.class);
	}

	@Override
	public InsightSourceType getSourceType() {
		return InsightSourceType.PlaceRoutineCollision;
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
		// Items go into a local list first, so the stored snapshot is replaced in one assignment
		// after both days are scanned.
		ArrayList<InsightDataItem> data = new ArrayList<>();
		IMultiDayTimeLine multiDayTimeLine = mSincManager.getMultiDayTimeLine();
		// With no multi-day timeline the old snapshot stays and the listener is not notified.
		if(multiDayTimeLine != null){
			// Index 0 is scanned as today and index 1 as tomorrow, and either day can be absent on
			// its own.
			ITimeLine todayNewTimeLine = multiDayTimeLine.getTimeLine(0);

			//if today is null may still have tomorrow
			if (todayNewTimeLine != null) {
				addRoutines(data, todayNewTimeLine, "today");
			}

			ITimeLine tomorrowNewTimeLine = multiDayTimeLine.getTimeLine(1);
			if (tomorrowNewTimeLine != null) {
				addRoutines(data,tomorrowNewTimeLine, "tomorrow");
			}

			mData = data;
			// Fires even when no conflicts were found, so listeners also learn that earlier cards
			// were cleared.
			mListener.onProviderUpdated(getSourceType());
		}
	}

	private void addRoutines(ArrayList<InsightDataItem> data, ITimeLine timeLine, String days) {
		mLogger.d(TAG, "addRoutines() called");

		// Each routine in the day's ordered task list is handled in turn by
		// addRoutineTaskConflicts.
		List<ITask> listOfRoutineTasks = timeLine.getOrderedTasks();
		addRoutineTaskConflicts(data, listOfRoutineTasks, timeLine, days);
	}

	private void addRoutineTaskConflicts(ArrayList<InsightDataItem> data, List<ITask> listOfRoutineTasks, ITimeLine timeLine, String day) {
		mLogger.d(TAG, "addRoutineTaskConflicts() called");
		if(timeLine != null) {
			// The tasks are read again from the timeline here, in the timeline's order, so items
			// come out in that order.
			List<ITask> tasks = timeLine.getOrderedTasks();
			//iterate over full day iner Timeline
			for (ITask routineTask : tasks) {
				// The cast below relies on every task of type ROUTINE being a RoutineTask.
				if (routineTask.getType() == TaskType.ROUTINE) {
					// for each routine task that is from type place
					// check if there is a conflict for this routine place(distruption)
					IRoutineObject routine = ((RoutineTask) routineTask).getRoutine();
					// Routines with no place are skipped.
					if (routine.getPlace() != null) {
						// Work-tagged places and routines whose arrival precision is a whole day
						// are never checked for conflicts.
						if (routine.getPlace().getSemanticTag() != SemanticTag.PLACE_SEMATIC_WORK && routine.getArriveRoutineTimePrecision() != RoutineTimePrecision.DAY) {
							// A null result means nothing clashes with this routine, and no card
							// is made.
							IEventTask eventConflictWithRoutine = mRoutineManager.getEventsTaskConflictedWithRoutineForTimeline(timeLine, routine);
							if (eventConflictWithRoutine != null) {
								// The key is the source type's string form, " @ ", then the
								// routine instance id, and the second id is the conflicting event
								// task's id; the card opens the timeline tab.
								data.add(new InsightDataItem(getSourceType() + " @ " + routine.getRoutineInstanceId(), eventConflictWithRoutine.getId(),
										new PlaceRoutineCollisionInsightDataObject(routine, eventConflictWithRoutine.getEvent()), getSourceType(),
										InsightActionType.ACTION_OPEN_TIMELINE_TAB));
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
		generateData();
	}
}
