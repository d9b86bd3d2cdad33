/*
 * Produces at most one calendar-event insight per day, for today and, once the local hour reaches
 * 16, also for tomorrow. For each day it first looks for a non-recurring calendar event that
 * starts before the first stay at the work place, but only while that stay is still in the future.
 * Only if none is found does it look for the first calendar event placed away from work, on a day
 * that has a work stay. The collected items replace mData and the registered listener is told to
 * re-read them, so setListener must be called before any regeneration.
 */
package com.intel.wearable.platform.timeiq.insights.providers;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SemanticTag;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.events.CalendarEvent;
import com.intel.wearable.platform.timeiq.api.events.IEvent;
import com.intel.wearable.platform.timeiq.api.places.IPlaceRepo;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.routines.IRoutineObject;
import com.intel.wearable.platform.timeiq.api.routines.IRoutinesManager;
import com.intel.wearable.platform.timeiq.api.timeline.Criteria;
import com.intel.wearable.platform.timeiq.api.timeline.ICalendarEventTask;
import com.intel.wearable.platform.timeiq.api.timeline.ITask;
import com.intel.wearable.platform.timeiq.api.timeline.ITimeLine;
import com.intel.wearable.platform.timeiq.api.timeline.ITimeLineManager;
import com.intel.wearable.platform.timeiq.api.timeline.TaskType;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.insights.IInsightsProviderListener;
import com.intel.wearable.platform.timeiq.insights.InsightActionType;
import com.intel.wearable.platform.timeiq.insights.InsightDataItem;
import com.intel.wearable.platform.timeiq.insights.InsightSourceType;
import com.intel.wearable.platform.timeiq.insights.providers.interfaces.IMeetingsOutsideWorkInsightsProvider;
import com.intel.wearable.platform.timeiq.sinc.timeline.IMultiDayTimeLine;
import com.intel.wearable.platform.timeiq.sinc.timeline.Stay;
import com.intel.wearable.platform.timeiq.sinc.timeline.StayAtSamePlaceCriteria;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.List;

public class MeetingsOutsideWorkInsightsProvider implements IMeetingsOutsideWorkInsightsProvider {

    private static final String TAG = "MeetingsOutsideWorkInsightsProvider";
    private final ITimeLineManager mSincManager;
    private final IPlaceRepo mPlaceRepo;
    private final IRoutinesManager mRoutineManager;
    private final ITSOLogger mLogger;
    private IInsightsProviderListener mListener;
    /**
     * Each successful generateData run assigns a new list here and never mutates it afterwards, so
     * a list handed out earlier keeps its contents. An early return leaves the previous list in
     * place.
     */
    private ArrayList<InsightDataItem> mData = new ArrayList<>();
    private final ITSOTimeUtil mTimeUtil;

    public MeetingsOutsideWorkInsightsProvider() {
        mSincManager = ClassFactory.getInstance().resolve(ITimeLineManager.class);
        mLogger = ClassFactory.getInstance().resolve(ITSOLogger.class);
        mPlaceRepo = ClassFactory.getInstance().resolve(IPlaceRepo.class);
        mRoutineManager = ClassFactory.getInstance().resolve(IRoutinesManager.class);
        mTimeUtil = ClassFactory.getInstance().resolve(ITSOTimeUtil.class);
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
        return InsightSourceType.MeetingOutsideWork;
    }

    /**
     * Check the time line for today and tomorrow (if current time is after 16:00) for (Calendar)events that have location and are not in work
     */
    @Override
    public void generateData() {
        mLogger.d(TAG, "generateData() called");
        // Both the multi-day timeline and a successfully resolved work place are needed; without
        // either, the method returns before touching mData or the listener, so callers keep seeing
        // the previous insights.
        IMultiDayTimeLine multidayTimeline = mSincManager.getMultiDayTimeLine();
        ResultData<TSOPlace> resultData = mPlaceRepo.getPlaceBySemanticTag(SemanticTag.PLACE_SEMATIC_WORK);

        if (multidayTimeline == null || resultData == null || !resultData.isSuccess()) {
            mLogger.d(TAG, "generateData() => no timeline, mSincManager.getMultiDayTimeLine() returned null or no work place returned");
            return;
        }
        ArrayList<InsightDataItem> notificationsDataItem = new ArrayList<>();

        TSOPlace workPlace = resultData.getData();

        // Index 0 is read as today's timeline. The before-work check wins over the outside-work
        // search, so each day contributes at most one item.
        InsightDataItem insightDataItemForTimeline = addFirstMeetingAtWorkInsight(multidayTimeline.getTimeLine(0), workPlace);
        if (insightDataItemForTimeline == null) {
            insightDataItemForTimeline = getMeetingOutsideWorkInsightForTimeline(multidayTimeline.getTimeLine(0), resultData.getData());
        }
        if (insightDataItemForTimeline != null) {
            notificationsDataItem.add(insightDataItemForTimeline);
        }

        // The hour comes from java.util.Calendar's default clock and time zone, not from
        // mTimeUtil, which the rest of the class uses for the current time. Example: at 15:59 only
        // today is scanned; at 16:00 the timeline at index 1 is scanned as well.
        if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 16) {
            insightDataItemForTimeline = addFirstMeetingAtWorkInsight(multidayTimeline.getTimeLine(1), workPlace);
            if (insightDataItemForTimeline == null) {
                insightDataItemForTimeline = getMeetingOutsideWorkInsightForTimeline(multidayTimeline.getTimeLine(1), resultData.getData());
            }
            if (insightDataItemForTimeline != null) {
                notificationsDataItem.add(insightDataItemForTimeline);
            }
        }
        mData = notificationsDataItem;
        // mListener is dereferenced without a null check.
        mListener.onProviderUpdated(getSourceType());
    }

    /**
     * Returns an insight for the first non-recurring calendar task that starts before the first
     * returned work stay. Returns null for a null timeline, for no work stays, once that stay has
     * begun, or when no such task exists. The event's location is not checked on this path.
     */
    private InsightDataItem addFirstMeetingAtWorkInsight(ITimeLine timeLineForDay, TSOPlace workPlace) {
        mLogger.d(TAG, "addFirstMeetingAtWorkInsight() called");
        if (timeLineForDay != null) {
            List<Stay> staysInWorkForTimeline = timeLineForDay.findStays(new StayAtSamePlaceCriteria(workPlace));
            // there is a stay at work in this timeline
            if (staysInWorkForTimeline != null && !staysInWorkForTimeline.isEmpty()) {
                Stay firstStayToWork = staysInWorkForTimeline.get(0);
                // Once the first work stay has started, this path gives up and generateData falls
                // back to the outside-work search for the day.
                if (mTimeUtil.getCurrentTimeMillis() < firstStayToWork.getTimeInterval().getStart()) {

                    Long firstWorkStartTime = firstStayToWork.getTimeInterval().getStart();
                    if (firstStayToWork.getTimeInterval() != null) {
                        // The criteria compares strictly. With work starting at 09:00, an event at
                        // 08:30 matches and one at 09:00 does not.
                        ITask beforeWorkTask = timeLineForDay.findFirstTask(new
                                TypeBeforeStartTimeCriteria(firstWorkStartTime, EnumSet.of(TaskType.CALENDAR)));
                        // The type is checked again before the cast to ICalendarEventTask.
                        if (beforeWorkTask != null && beforeWorkTask.getType() == TaskType.CALENDAR) {
                            ICalendarEventTask calendarTask = (ICalendarEventTask) beforeWorkTask;
                            CalendarEvent event = calendarTask.getEvent();
                            //remove recurring events
                            if (event != null && !event.isRecurrent()) {
                                // The same id format as getInsightDataItem, so an event yields the
                                // same id from either path.
                                String insightItemId = getSourceType() + " @ " + event.getId();
                                InsightDataItem insightDataItem = new InsightDataItem(insightItemId, event.getId(), event,
                                        getSourceType(), InsightActionType.ACTION_OPEN_TIMELINE_AND_SCROLL_TO_ITEM);

                                mLogger.d(TAG, "getInsightDataItem() => Adding insight: " + insightItemId);

                                return insightDataItem;
                            }
                        }

                    }
                }
            }
        }
        return null;
    }

    /**
     * Only days with at least one stay at the work place are considered. It takes the first
     * calendar task whose place is not the work place and rejects recurring or too-far events. An
     * event with a location qualifies directly; one without a location qualifies only if it lies
     * wholly outside the routine work hours.
     */
    private InsightDataItem getMeetingOutsideWorkInsightForTimeline(ITimeLine timeLineForDay, TSOPlace workPlace) {
        mLogger.d(TAG, "getMeetingOutsideWorkInsightForTimeline() called");
        InsightDataItem resultInsightItem = null;
        if (timeLineForDay == null) {
            return null;
        }
        // Without any stay at work on this day, the method returns null even if non-work events
        // exist.
        List<Stay> staysInWorkForTimeline = timeLineForDay.findStays(new StayAtSamePlaceCriteria(workPlace));
        // there is a stay at work in this timeline
        if (staysInWorkForTimeline != null && !staysInWorkForTimeline.isEmpty()) {

            // first calendar task that is not at work
            ITask calendarTask = timeLineForDay.findFirstTask(new
                    TypeAndNonPlaceCriteria(workPlace, EnumSet.of(TaskType.CALENDAR)));
            if (calendarTask != null && calendarTask.getType() == TaskType.CALENDAR) {
                ICalendarEventTask calendarTaskImplementation = (ICalendarEventTask) calendarTask;
                CalendarEvent event = calendarTaskImplementation.getEvent();
                //remove recurring events and too farOff events
                if (event != null && !event.isRecurrent() && !calendarTaskImplementation.isTooFar()) {
                    //no location on event then use routine work time
                    if (event.getLocation() != null) {
                        resultInsightItem = getInsightDataItem(event);
                    } else {
                        //try to use work time from routine
                        ResultData<IRoutineObject> workRoutineResult = mRoutineManager.getWorkRoutine(timeLineForDay.getParams().getStartTime(),
                                timeLineForDay.getOrderedTasks());
                        // A failed routine lookup drops the insight for this day. A successful
                        // lookup with null data also yields none, through the null check below.
                        if (!workRoutineResult.isSuccess()) {
                            return null;
                        }
                        IRoutineObject workRoutine = workRoutineResult.getData();
                        if (workRoutine != null) {
                            Long workArrivalTime = workRoutine.getArriveTime();
                            Long workLeaveTime = workRoutine.getLeaveTime();
                            // Example: with arrival 09:00 and leave 17:00, an event at 08:00 whose
                            // duration ends it at 09:00 qualifies, because the bound is inclusive.
                            // One at 08:30 running past 09:00 does not, and one starting at 17:00
                            // does. A null arrival or leave time disables only its own half of the
                            // test.
                            if ((workArrivalTime != null && event.getArrivalTime() + event.getDuration() <= workArrivalTime) ||
                                    (workLeaveTime != null && event.getArrivalTime() >= workLeaveTime)) {
                                resultInsightItem = getInsightDataItem(event);
                            }
                        }
                    }
                }
            }
        }
        return resultInsightItem;
    }

    /**
     * The id joins the source type and the event id with " @ "; the event id becomes the object id
     * and the event itself the payload.
     */
    private InsightDataItem getInsightDataItem(final IEvent event) {

        String insightItemId = getSourceType() + " @ " + event.getId();
        InsightDataItem insightDataItem = new InsightDataItem(insightItemId, event.getId(), event,
                getSourceType(), InsightActionType.ACTION_OPEN_TIMELINE_AND_SCROLL_TO_ITEM);

        mLogger.d(TAG, "getInsightDataItem() => Adding insight: " + insightItemId);

        return insightDataItem;
    }

    @Override
    public void onSincTimelineCreatedMsg() {
        mLogger.d(TAG, "onSincTimelineCreatedMsg() called");
        // Regenerates synchronously on the calling thread each time a timeline-created message
        // arrives.
        generateData();
    }

    /**
     * Matches tasks of the given types (any type when types is null) whose time interval starts
     * strictly before time. Tasks without an interval never match.
     */
    private static class TypeBeforeStartTimeCriteria implements Criteria<ITask> {
        private final long time;
        private final EnumSet<TaskType> types;

        public TypeBeforeStartTimeCriteria(long time, EnumSet<TaskType> types) {
            this.time = time;
            this.types = types;
        }

        @Override
        public boolean matches(ITask obj) {
            return ((types == null || types.contains(obj.getType())) &&
                    obj.getTimeInterval() != null &&
                    time > obj.getTimeInterval().getStart());
        }
    }

    /**
     * Matches tasks of the given types (any type when types is null) whose place is not the same
     * as place according to isSamePlace. Place must be non-null, since it is dereferenced on every
     * call.
     */
    private static class TypeAndNonPlaceCriteria implements Criteria<ITask> {
        private final TSOPlace place;
        private final EnumSet<TaskType> types;

        public TypeAndNonPlaceCriteria(TSOPlace place, EnumSet<TaskType> types) {
            this.place = place;
            this.types = types;
        }

        @Override
        public boolean matches(ITask obj) {
            return ((types == null || types.contains(obj.getType())) && !place.isSamePlace(obj.getPlace()));
        }
    }
}
