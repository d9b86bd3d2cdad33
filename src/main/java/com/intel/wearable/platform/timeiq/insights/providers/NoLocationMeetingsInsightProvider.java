/*
 * Builds an insight that lists calendar meetings in one day's timeline which have no place and are
 * neither online nor phone meetings. Generation runs only from 16:00 onward, on a direct
 * generateData call or on the timeline-created message. It reads the task list at index 1 of the
 * multi-day timeline and turns each matching event into an item. When three or more such items
 * result, they are merged into a single item that holds all the events. The result replaces mData,
 * and then the listener is told this source changed.
 */
package com.intel.wearable.platform.timeiq.insights.providers;

import com.intel.wearable.platform.timeiq.api.events.CalendarEvent;
import com.intel.wearable.platform.timeiq.api.timeline.ITask;
import com.intel.wearable.platform.timeiq.api.timeline.ITimeLine;
import com.intel.wearable.platform.timeiq.api.timeline.ITimeLineManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.insights.IInsightsProviderListener;
import com.intel.wearable.platform.timeiq.insights.InsightActionType;
import com.intel.wearable.platform.timeiq.insights.InsightDataItem;
import com.intel.wearable.platform.timeiq.insights.InsightSourceType;
import com.intel.wearable.platform.timeiq.insights.dataObjects.NoLocationMeetingsInsightDataItem;
import com.intel.wearable.platform.timeiq.insights.providers.interfaces.INoLocationMeetingsInsightProvider;
import com.intel.wearable.platform.timeiq.sinc.tasks.CalendarEventTask;
import com.intel.wearable.platform.timeiq.sinc.timeline.IMultiDayTimeLine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class NoLocationMeetingsInsightProvider implements INoLocationMeetingsInsightProvider {
    private static final String TAG = "NoLocationMeetingsInsightProvider";
    /**
     * Threshold used twice by the collapse step: first against the number of items, then against
     * the number of gathered events.
     */
    private static int MIN_INSIGHTS_TO_COLLAPSE = 3;

    private IInsightsProviderListener mListener;
    /**
     * Replaced by a new list on each successful run, so a list handed out earlier by
     * getLatestInsightsData keeps its old contents.
     */
    private ArrayList<InsightDataItem> mData = new ArrayList<>();
    private final ITSOTimeUtil mTsoTimeUtils;
    private final ITimeLineManager mSincManager;
    private final ITSOLogger mLogger;

    public NoLocationMeetingsInsightProvider(){
        mTsoTimeUtils = ClassFactory.getInstance().resolve(ITSOTimeUtil.class);
        mSincManager = ClassFactory.getInstance().resolve(ITimeLineManager.class);
        mLogger = ClassFactory.getInstance().resolve(ITSOLogger.class);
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
    public void generateData() {
        mLogger.d(TAG, "generateData() called");
        // Reads the hour from the system default calendar rather than from mTsoTimeUtils; before
        // 16:00 the call leaves mData unchanged and does not notify the listener.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (hour >= 16) { // after 16:00
            IMultiDayTimeLine mdtl = mSincManager.getMultiDayTimeLine();
            // A missing multi-day timeline or day timeline also leaves the previous data in place
            // and skips the notification.
            if(mdtl == null) {
                return;
            }
            ITimeLine timeLine = mdtl.getTimeLine(1);
            if(timeLine == null) {
                return;
            }
            mData = checkMeetings(timeLine);
            // Requires setListener to have been called first, because mListener is used without a
            // null check.
            mListener.onProviderUpdated(getSourceType());
        }
    }

    /**
     * Walks the ordered tasks and keeps only CalendarEventTask instances; other task kinds are
     * ignored.
     */
    private ArrayList<InsightDataItem> checkMeetings(ITimeLine timeLine) {
        mLogger.d(TAG, "checkMeetings() called");
        ArrayList<InsightDataItem> data = new ArrayList<>();
        List<ITask> tasks = timeLine.getOrderedTasks();
        NoLocationMeetingsInsightDataItem dataItem;
        for (ITask task : tasks) {
            if (task instanceof CalendarEventTask) {
                CalendarEventTask calendarTask = (CalendarEventTask) task;
                // A meeting counts as lacking a location only when it has no place and is flagged
                // as neither online nor phone.
                if (calendarTask.getPlace() != null || calendarTask.isOnlineMeeting() || calendarTask.isPhoneMeeting()) {
                    continue;
                }
                // Each item first wraps a one-event list, so the collapse step can read events
                // back the same way from single and merged items.
                dataItem = new NoLocationMeetingsInsightDataItem(Arrays.asList(new CalendarEvent[]{calendarTask.getEvent()}));
                // The event id fills both id arguments, so each meeting yields at most one
                // distinct item key per run.
                InsightDataItem item = new InsightDataItem(
                        calendarTask.getEvent().getId(), calendarTask.getEvent().getId(), dataItem,
                        getSourceType(), InsightActionType.ACTION_OPEN_TIMELINE_AND_SCROLL_TO_ITEM);
                data.add(item);
            }
        }
        // Mutates the fresh list in place before it is returned and stored.
        collapseInsightsIfNeeded(data);
        return data;
    }

    /**
     * With fewer than 3 items the list is left as is. For example, 4 uncollapsed items hold 4
     * events, so they are replaced by one item with all 4 events.
     */
    private void collapseInsightsIfNeeded(ArrayList<InsightDataItem> data){
        if(data!=null && data.size()>=MIN_INSIGHTS_TO_COLLAPSE ) {
            List<CalendarEvent> aggregatedEvents = new ArrayList<>();
            for (InsightDataItem item : data) {
                Object itemData = item.getObject();
                if (itemData instanceof NoLocationMeetingsInsightDataItem) {
                    List<CalendarEvent> events = ((NoLocationMeetingsInsightDataItem) itemData).getEvents();
                    if(events != null) {
                        aggregatedEvents.addAll(events);
                    }
                }
            }
            // Events are re-counted because an item's event list could be null or hold a different
            // number of events.
            if(aggregatedEvents !=null && aggregatedEvents.size()>=MIN_INSIGHTS_TO_COLLAPSE) {
                NoLocationMeetingsInsightDataItem itemData = new NoLocationMeetingsInsightDataItem(aggregatedEvents);
                // The merged item takes the id of the first gathered event, which is the earliest
                // matching task in the timeline's order.
                InsightDataItem item = new InsightDataItem(
                        aggregatedEvents.get(0).getId(), aggregatedEvents.get(0).getId(), itemData,
                        getSourceType(), InsightActionType.ACTION_OPEN_TIMELINE_AND_SCROLL_TO_ITEM);
                // Clearing and refilling the same list keeps the reference that checkMeetings
                // returns.
                data.clear();
                data.add(item);
            }
        }
    }

    private ArrayList<String> getIds(List<CalendarEvent> events) {
        ArrayList<String> ids = new ArrayList<>();
        for (CalendarEvent ev : events) {
            ids.add(ev.getId());
        }
        return ids;
    }


    @Override
    public InsightSourceType getSourceType() {
        return InsightSourceType.NoLocationMeeting;
    }

    @Override
    public void onSincTimelineCreatedMsg() {
        mLogger.d(TAG, "onSincTimelineCreatedMsg() called");
        // A newly created timeline triggers a full regeneration, subject to the same 16:00 gate.
        generateData();
    }
}
