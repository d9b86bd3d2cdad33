/*
 * Builds insight items for today's calendar meetings that are flagged as too far. It reads them
 * from the timeline held by the timeline manager resolved at construction. A timeline-created
 * message calls generateData, which takes the multi-day timeline's first day and collects matching
 * events through addTooFarMeetingItem. It then stores the result in mData and notifies the
 * listener with this provider's source type. getLatestInsightsData returns whatever list the last
 * successful run stored. setListener has to run before any generation, because the listener is
 * called without a null check.
 */
package com.intel.wearable.platform.timeiq.insights.providers;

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
import com.intel.wearable.platform.timeiq.insights.providers.interfaces.ITooFarMeetingsProvider;
import com.intel.wearable.platform.timeiq.sinc.tasks.CalendarEventTask;
import com.intel.wearable.platform.timeiq.sinc.timeline.IMultiDayTimeLine;

import java.util.ArrayList;
import java.util.List;

public class TooFarMeetingsProvider implements ITooFarMeetingsProvider {

	private static final String TAG = "TooFarMeetingsProvider";
	
	private final ITimeLineManager mSincManager;
	private IInsightsProviderListener mListener;
	/**
	 * Starts empty, so callers get an empty list before the first successful generation; each
	 * successful run replaces the reference rather than editing the old list.
	 */
	private ArrayList<InsightDataItem> mData = new ArrayList<InsightDataItem>();
	private final ITSOLogger mLogger;
	
	public TooFarMeetingsProvider(){
		// Both collaborators are looked up once from the shared class factory when the provider is
		// constructed.
		mSincManager = ClassFactory.getInstance().resolve(ITimeLineManager.class);
		mLogger = ClassFactory.getInstance().resolve(ITSOLogger.class);
	}
	
	@Override
	public void setListener(IInsightsProviderListener listener) {
		mListener = listener;
	}

	@Override
	public ArrayList<InsightDataItem> getLatestInsightsData() {
		mLogger.d(TAG,"getLatestInsightsData() called");
		return mData;
	}

	@Override
	public void generateData() {
		mLogger.d(TAG,"generateData() called");
		// Results go into a fresh list that is assigned to mData only after it is filled, so the
		// previously published list is left untouched while scanning.
		ArrayList<InsightDataItem> res = new ArrayList<InsightDataItem>();
		IMultiDayTimeLine multiDayTimeLine = mSincManager.getMultiDayTimeLine();
		if(multiDayTimeLine != null) {
			// Index 0 is the day the log messages call today; later days of the multi-day timeline
			// are not scanned.
			ITimeLine todyaTimeLine = multiDayTimeLine.getTimeLine(0);
			if(todyaTimeLine != null) {
				addTooFarMeetingItem(res,todyaTimeLine);
				// Reached even when no meeting matched, so an empty list replaces earlier items
				// and the listener is still notified; if either timeline is null, mData keeps its
				// previous contents and no notification is sent.
				mData = res;
				mListener.onProviderUpdated(getSourceType());
			} else {
				mLogger.d(TAG,"addTooFarMeetingItem() => no timeline for today, multiDayTimeLine.getTimeLine() returned null");
			}
		} else {
			mLogger.d(TAG,"generateData() => no timeline, mSincManager.getMultiDayTimeLine() returned null");
		}


	}

	@Override
	public void onSincTimelineCreatedMsg() {
		mLogger.d(TAG,"onSincTimelineCreatedMsg() called");
		generateData();
	}

	private void addTooFarMeetingItem( ArrayList<InsightDataItem> res, ITimeLine todyaTimeLine) {
		mLogger.d(TAG,"addTooFarMeetingItem() called");
		List<ITask> orderedTasks = todyaTimeLine.getOrderedTasks();
		if(orderedTasks != null) {
			for (ITask task : orderedTasks)  {
				if(task.getType() == TaskType.CALENDAR) {
					// The cast relies on tasks typed CALENDAR being CalendarEventTask instances.
					CalendarEventTask calendarTask = (CalendarEventTask)task;
					if(calendarTask.isTooFar() && calendarTask.getEvent() != null)  { // check if tooFar and has an event
						// The key joins the source type's text and the event id with " @ ", while
						// the event id alone is passed separately alongside the event itself.
						InsightDataItem item = new InsightDataItem(getSourceType()+" @ " + calendarTask.getEvent().getId(),calendarTask.getEvent().getId(),
								calendarTask.getEvent(),getSourceType(),InsightActionType.ACTION_RESOLVE_ONLINE_MEETING_AND_OPEN_TIMELINE_AND_SCROLL_TO_ITEM);
						res.add(item);
					}
				}
			}
		} else {
			mLogger.d(TAG,"addTooFarMeetingItem() => no orderedTasks in the timeline");
		}
	}
	
	@Override
	public InsightSourceType getSourceType() {
		return InsightSourceType.TooFarMeeting;
	}

}
