/*
 * Produces "leave work early" insights for the timelines at indices 0 and 1 of the multi-day
 * timeline, with at most one item per timeline. addRoutineItems fetches the work routine for a
 * timeline and looks for a non-recurring calendar or BE event away from home and work that
 * overlaps the routine's work hours. When such an event is found, it prefers a leave-early routine
 * deviation item from addLeaveDeviations. Otherwise it falls back to a meeting item, but only if
 * the arrival was not late. generateData replaces mData and notifies the listener only when a
 * multi-day timeline exists; onSincTimelineCreatedMsg triggers it.
 */
package com.intel.wearable.platform.timeiq.insights.providers;

import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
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
import com.intel.wearable.platform.timeiq.api.timeline.TaskType;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.insights.IInsightsProviderListener;
import com.intel.wearable.platform.timeiq.insights.InsightActionType;
import com.intel.wearable.platform.timeiq.insights.InsightDataItem;
import com.intel.wearable.platform.timeiq.insights.InsightSourceType;
import com.intel.wearable.platform.timeiq.insights.dataObjects.WorkRoutineDeviationInsightDataObject;
import com.intel.wearable.platform.timeiq.insights.dataObjects.WorkRoutineDeviationInsightDataObjectType;
import com.intel.wearable.platform.timeiq.insights.providers.interfaces.ILeaveEarlyWorkRoutineInsightProvider;
import com.intel.wearable.platform.timeiq.sinc.timeline.IMultiDayTimeLine;

import java.util.ArrayList;

public class LeaveEarlyWorkRoutineInsightProvider implements ILeaveEarlyWorkRoutineInsightProvider {
	
    private final static String TAG = LeaveEarlyWorkRoutineInsightProvider.class.getSimpleName();
    /**
     * Replaced only by a successful generateData run. getLatestInsightsData returns this same list
     * object.
     */
    private ArrayList<InsightDataItem> mData = new ArrayList<>();
    private IInsightsProviderListener mListener;
    private final ITimeLineManager mSincManager = ClassFactory.getInstance().resolve(ITimeLineManager.class);
    private final ITSOLogger mLogger = ClassFactory.getInstance().resolve(ITSOLogger.class);
    private final IRoutinesManager mRoutineManager = ClassFactory.getInstance().resolve(IRoutinesManager.class);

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
    	// When there is no multi-day timeline, mData keeps its previous contents and no
    	// notification is sent, unlike a missing single-day timeline, which only contributes no
    	// item.
    	IMultiDayTimeLine multiDayTimeLine = mSincManager.getMultiDayTimeLine();
    	if (multiDayTimeLine != null) {
              InsightDataItem insightDataItem = addRoutineItems (multiDayTimeLine.getTimeLine(0));
              if (insightDataItem != null) {
            	  insightDataItems.add(insightDataItem);
              }
        	
              // The second timeline is handled the same way, so the published list holds zero, one
              // or two items.
              insightDataItem = addRoutineItems (multiDayTimeLine.getTimeLine(1));
              if (insightDataItem != null) {
            	  insightDataItems.add(insightDataItem);
              }
        	  mData = insightDataItems;
        	  
	        	//inform listeners
	            mListener.onProviderUpdated(getSourceType());
    	}
        else {
        	mLogger.d(TAG, "generateData() => no timeline, mSincManager.getMultiDayTimeLine() returned null");
        }
    }
    
    /**
     * Returns null when the timeline is null, the routine lookup fails or has no data, arrive or
     * leave time is missing, no located outside-work meeting exists, or the arrival was late and
     * there is no leave-early deviation.
     */
    private InsightDataItem addRoutineItems (ITimeLine timeLine) {
    	mLogger.d(TAG, "addRoutineItems() called");
    	InsightDataItem insightDataItem = null;
    	
    	if (timeLine != null) {
    		// The routine is derived from the timeline's start time together with its ordered
    		// tasks.
    		ResultData<IRoutineObject> resultData = mRoutineManager.getWorkRoutine(timeLine.getParams().getStartTime(), timeLine.getOrderedTasks() );
            if (resultData.isSuccess() && resultData.getData() != null) {
            	IRoutineObject routineObject = resultData.getData();

            	// Both times must be non-null, because they are unboxed into the long parameters
            	// of getMeetingOutsideWork.
            	if (routineObject.getArriveTime() != null && routineObject.getLeaveTime() != null) {
                	//check if calendar meeting not part of work routine between arrive and leave
                	IEvent firstMeeting = getMeetingOutsideWork(timeLine, routineObject.getArriveTime(), routineObject.getLeaveTime());
                	mLogger.d(TAG, "firstMeetingBeforeWork = " + firstMeeting );
                	// The meeting acts as a gate: without an overlapping outside-work meeting that
                	// has a location, no item is produced even if the deviation info reports an
                	// early leave.
                	if (firstMeeting != null && firstMeeting.getLocation() != null ) {
                        IRoutineDeviationInfo workRoutineDeviation = timeLine.getWorkRoutineDeviation();
                        boolean workRoutineInsightItemCreated = false;
                        boolean arrivedLate = false;
                        if (workRoutineDeviation != null) {
                    		// Late arrival is taken only from a non-null arrive deviation marked
                    		// LATE; without deviation info it stays false.
                    		arrivedLate = workRoutineDeviation.getArriveDeviation() != null && workRoutineDeviation.getArriveDeviation().getTimeDeviation() == TimeDeviation.LATE;
                    		InsightDataItem routineInsightDataItem = addLeaveDeviations (workRoutineDeviation);
                    		if (routineInsightDataItem != null) {
                        		workRoutineInsightItemCreated = true;
                    		}
                    		// Assigned even when null, so that the meeting fallback below can
                    		// still fill the result.
                    		insightDataItem = routineInsightDataItem;
                        }
                        
                        // no meeting item when arriving late to work
                        if (! workRoutineInsightItemCreated && ! arrivedLate) {
                    		// The key is the source type's string form, the meeting id and "Leave
                    		// @ Early". The data object carries the meeting and no deviation.
                    		insightDataItem = new InsightDataItem ( getSourceType() + " @ " + firstMeeting.getId() + " @ Leave @ Early", firstMeeting.getId(), new WorkRoutineDeviationInsightDataObject(null, firstMeeting, WorkRoutineDeviationInsightDataObjectType.MEETING_OUTSIDE_WORK), getSourceType(),InsightActionType.ACTION_OPEN_TIMELINE_AND_SCROLL_TO_ITEM);
                        	mLogger.d(TAG, "addLeaveDeviations() => Leave work early meeting outside work as insight item added! => " + insightDataItem.toString());
                        }
                            
                    }
            	}
            }
        }
        else {
              mLogger.d(TAG, "addRoutineItems() => no timeline => multiDayTimeLine.getTimeLine() returned null");
        }
    	
    	return insightDataItem;
    }
    
    /**
     * Yields an item only for an EARLY leave deviation. The deviation's routine and cause event
     * are dereferenced without checks, so both must be present in that case; the key uses the
     * routine instance id, and the cause event's id is the second argument.
     */
    private InsightDataItem addLeaveDeviations (IRoutineDeviationInfo workRoutineDeviation){
    	InsightDataItem insightDataItem = null;
		
		IRoutineDeviation leaveDeviation = workRoutineDeviation.getLeaveDeviation();
		if (leaveDeviation != null && leaveDeviation.getTimeDeviation() == TimeDeviation.EARLY) {
			insightDataItem = new InsightDataItem ( getSourceType() + " @ " + workRoutineDeviation.getRoutine().getRoutineInstanceId() + " @ Leave @ Early", leaveDeviation.getCauseEvent().getId(), new WorkRoutineDeviationInsightDataObject(leaveDeviation, null, WorkRoutineDeviationInsightDataObjectType.WORK_ROUTINE_DEVIATION), getSourceType(),InsightActionType.ACTION_OPEN_TIMELINE_AND_SCROLL_TO_ITEM);
			mLogger.d(TAG, "addLeaveDeviations() => Leave work early routine deviation as insight item added! => " + insightDataItem.toString());
		}
		return insightDataItem;
    }
    
    
    /**
     * Returns the first qualifying event in task order, or null. Only CALENDAR and BE tasks pass
     * the filter, and the cast relies on those tasks being IEventTask.
     */
    private IEvent getMeetingOutsideWork(ITimeLine timeLine, long arriveTime, long leaveTime) {
    	if (timeLine != null) {
    		for (ITask task  : timeLine.getOrderedTasks()) {
    			TSOPlace place = task.getPlace();
    			if (place != null && ! place.isWork() && ! place.isHome()
    				&& ! task.isTooFar()
    				&& (task.getType() == TaskType.CALENDAR || task.getType() == TaskType.BE) ) {
    				IEvent event = ((IEventTask)task).getEvent();
    				if (! event.isRecurrent()) {
    					long startTime = event.getArrivalTime();
    					long endTime = event.getArrivalTime() + event.getDuration();
    					// Overlap is strict at both ends. With work from 9:00 to 17:00, an event
    					// from 17:00 to 18:00 is rejected because its start equals the leave time,
    					// while one from 16:30 to 17:30 matches.
    					if (startTime < leaveTime && endTime > arriveTime) {
    						return event;
    					}
    				}
    			}
    		}
    	}
    	
    	return null;
    }

	@Override
	public InsightSourceType getSourceType() {
		return InsightSourceType.LeaveEarlyWorkRoutine;
	}

	@Override
	public void onSincTimelineCreatedMsg() {
		mLogger.d(TAG, "onSincTimelineCreatedMsg() called");
		generateData();
	}

}
